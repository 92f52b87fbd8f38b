/*
 * Binds member rows from a cursor into list items showing number and name, an id, purchase totals
 * and several dates, plus an avatar and buttons to text or call the member. setFilterParams stores
 * a search term that bindView highlights in light blue inside the number and in orange inside the
 * name. The send button opens SendMessageActivity with the member's server id, name and number,
 * and the call button goes through CallTools. The avatar prefers a blob stored in the cursor, then
 * an avatar URL loaded asynchronously, then the default photo.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.SendMessageActivity;
import com.teldavel.smartpalm.utils.CallTools;
import com.teldavel.smartpalm.utils.TimeUtils;

public class MyMembersListAdapter extends CursorAdapter {

    private DisplayImageOptions mOptions;
    private RoundedBitmapDisplayer mDisplayer;

    private Context mContext;
    /**
     * The current search term, used only for highlighting. Null or empty means no highlighting.
     */
    private String mParams;

    public MyMembersListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mContext = context;
        mDisplayer = new RoundedBitmapDisplayer(-1, 3, -1);
        mOptions = getImageOptions(mDisplayer);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // An IllegalStateException anywhere in binding is printed and swallowed. One bad row is
        // left partly filled instead of stopping the list.
        try {
            TextView tvId = (TextView) view.findViewById(R.id.member_id);
            ImageView sendSms = (ImageView) view.findViewById(R.id.send_sms);
            ImageView call = (ImageView) view.findViewById(R.id.call);
            TextView numberAndName = (TextView) view.findViewById(R.id.contact_number_name);
            TextView totalCode = (TextView) view.findViewById(R.id.contact_total_code);
            TextView babyBirthday = (TextView) view.findViewById(R.id.baby_birthday);
            TextView nextBuyDate = (TextView) view.findViewById(R.id.next_buy_date);
            TextView firstScoreDate = (TextView) view.findViewById(R.id.first_score_date);
            TextView lastScoreDate = (TextView) view.findViewById(R.id.last_score_date);
            TextView lastBuyProductName = (TextView) view.findViewById(R.id.last_buy_product_name);

            // These values are final so the click listeners created below can capture them for
            // this row.
            final int id = cursor.getInt(cursor.getColumnIndex("_id"));
            final int server_id = cursor.getInt(cursor.getColumnIndex("server_id"));
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            final String phoneNum = cursor.getString(cursor
                    .getColumnIndex("number"));

            // 号码高亮显示
            numberAndName.setText("");
            // The row text was just cleared because the name is appended rather than set. Without
            // that, an empty number would leave the previous row's text and the name would be
            // added after it.
            if (!TextUtils.isEmpty(phoneNum)) {
                if (!TextUtils.isEmpty(mParams) && phoneNum.contains(mParams)) {
                    SpannableStringBuilder fontStyleBuilderNumber = new SpannableStringBuilder(
                            phoneNum);
                    // Only the first occurrence is highlighted. For example, number 13800138000
                    // with filter 0013 gives firstIndex 3 and lastIndex 7, which colours
                    // characters 3 to 6.
                    final int firstIndex = phoneNum.indexOf(mParams);
                    final int lastIndex = firstIndex + mParams.length();
                    fontStyleBuilderNumber.setSpan(new ForegroundColorSpan(mContext.getResources()
                            .getColor(R.color.light_blue)), firstIndex, lastIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    numberAndName.setText(fontStyleBuilderNumber);
                } else {
                    numberAndName.setText(phoneNum);
                }
            }

            // 姓名高亮显示
            if (!TextUtils.isEmpty(name)) {
                // The name is appended in parentheses after the number, or stands alone when the
                // number is empty, with the same first-occurrence highlighting in orange.
                if (!TextUtils.isEmpty(mParams) && name.contains(mParams)) {
                    SpannableStringBuilder fontStyleBuilderName = new SpannableStringBuilder(name);
                    final int firstIndex = name.indexOf(mParams);
                    final int lastIndex = firstIndex + mParams.length();
                    fontStyleBuilderName.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange)), firstIndex,
                            lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    numberAndName.append(" ( ");
                    numberAndName.append(fontStyleBuilderName);
                    numberAndName.append(" ) ");
                } else {
                    numberAndName.append(" ( ");
                    numberAndName.append(name);
                    numberAndName.append(" ) ");
                }
            }

            // 设置id信息
            tvId.setText("" + id);

            // 短信按钮监听点击事件
            sendSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are replaced on every bind, so a recycled row always acts on the
                    // member it currently shows. A null number makes the button do nothing.
                    if (phoneNum != null) {
                        startSendMessageActivity(server_id, name, phoneNum);
                    }
                }
            });

            // 拨打电话按钮监听点击事件
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (phoneNum != null) {
                        CallTools.singleInstance().newOutGoingCall(mContext, phoneNum);
                    }
                }
            });

            // 消费金额
            Long totalCodeVal = cursor.getLong(cursor.getColumnIndex("cons_totalcode"));
            totalCodeVal = totalCodeVal == null ? 0 : totalCodeVal;
            // The total is passed as a long to String.format with the format_total_code resource,
            // so that resource's placeholder must accept a long.
            totalCode.setText(String.format(mContext.getString(R.string.format_total_code),
                    totalCodeVal));

            // 最近一次购买产品
            lastBuyProductName.setText(cursor.getString(cursor
                    .getColumnIndex("product_name")));

            // 宝宝生日
            babyBirthday.setText(TimeUtils.dateToString(cursor.getLong(cursor
                    .getColumnIndex("birthday"))));

            // 下一次购买时间
            nextBuyDate.setText(TimeUtils.dateToString(cursor.getLong(cursor
                    .getColumnIndex("cons_nextsalesdate"))));

            // 第一次交易时间
            firstScoreDate.setText(TimeUtils.dateToString(cursor.getLong(cursor
                    .getColumnIndex("cons_firtdate"))));

            // 最后一次交易时间
            lastScoreDate.setText(TimeUtils.dateToString(cursor.getLong(cursor
                    .getColumnIndex("cons_rsalesdate"))));

            ImageView imageView = (ImageView) view.findViewById(R.id.member_photo);
            byte[] thumb = cursor.getBlob(cursor.getColumnIndex("avatar"));
            // Cancelling any pending load for this recycled ImageView keeps a late download from
            // overwriting the bitmap set directly from the blob.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            if (thumb != null) {
                // The stored avatar bytes are decoded and drawn through the same rounded displayer
                // used in mOptions, so both avatar paths look alike.
                Bitmap photo = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
				mDisplayer.display(photo,imageView, null);
            } else {
				String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
				if(TextUtils.isEmpty(avatarUrl)){
					imageView.setImageResource(R.drawable.ic_member_photo_default);
				}else{
					ImageLoader.getInstance().displayImage(avatarUrl, imageView, mOptions);
				}
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with the parent for layout parameters but not attached, since the list attaches
        // the row itself.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.member_list_item, parent,
                false);
        return convertView;
    }

    /**
     * The int server id is boxed as a Long, so the extra is stored as a long value under
     * bundle_contact_server_id.
     */
    private void startSendMessageActivity(int id, String name, String phoneNum) {
        Intent intent = new Intent();
        intent.setClass(mContext, SendMessageActivity.class);
        intent.putExtra("bundle_contact_server_id", Long.valueOf(id));
        intent.putExtra("bundle_contact_name", name);
        intent.putExtra("bundle_contact_num", phoneNum);
        mContext.startActivity(intent);
    }

    /**
     * Does not refresh the list itself. Rows show the new highlighting only when they are next
     * bound, for example after a requery or notifyDataSetChanged.
     */
    public void setFilterParams(String params) {
        mParams = params;
    }

    private DisplayImageOptions getImageOptions(RoundedBitmapDisplayer displayer) {
        DisplayImageOptions mOptionsPortrait = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_member_photo_default)
                .showImageForEmptyUri(R.drawable.ic_member_photo_default)
                .showImageOnFail(R.drawable.ic_member_photo_default).cacheInMemory(true)
                .cacheOnDisc(true).displayer(displayer).build();
        return mOptionsPortrait;
    }
}
