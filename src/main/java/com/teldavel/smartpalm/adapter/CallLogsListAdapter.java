/*
 * Binds each row of a call-log cursor to a list item: caller name with a default when empty,
 * formatted date, a missed or outgoing icon from the status column, and an avatar unless the
 * adapter was built for a single member. The cursor must expose the columns name, date, status,
 * duration and number. The avatar comes first from a bitmap stored by ApiContactDb for the number,
 * then from a URL loaded through ImageLoader, and otherwise from a default drawable.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.utils.TimeUtils;

public class CallLogsListAdapter extends CursorAdapter {
	private RoundedBitmapDisplayer mDisplayer;
	private DisplayImageOptions mOptions;
	private ApiContactDb mApiContactDb;
	private boolean singleMember;

	public CallLogsListAdapter(Context context, Cursor c, boolean autoRequery, boolean sigleMember) {
		super(context, c, autoRequery);
		singleMember = sigleMember;
		// One displayer serves both avatar paths: bindView draws stored bitmaps with it directly,
		// and getImageOptions installs it for URL loads, so both paths render avatars the same
		// way.
		mDisplayer = new RoundedBitmapDisplayer(0xffffffff, 3,Color.WHITE);
		mOptions = getImageOptions(mDisplayer);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Only IllegalStateException is caught; the row is then left partly bound with whatever
		// the earlier steps had already set.
		try {
			ImageView memberAvatar = (ImageView) view.findViewById(R.id.iv_call_member_avatar);
			ImageView callStatus = (ImageView) view.findViewById(R.id.iv_call_status);
			TextView callName = (TextView) view.findViewById(R.id.tv_call_name);
			TextView callDate = (TextView) view.findViewById(R.id.tv_call_date);
			String name = cursor.getString(cursor.getColumnIndex("name")) ;
			if (TextUtils.isEmpty(name)) {
				name=context.getResources().getString(R.string.default_member_name);
			}
			callName.setText(name);
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			callDate.setText(TimeUtils.millionToStrings(date));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			// Only status 0 counts as missed; every other value, including unknown ones, shows the
			// outgoing icon.
			callStatus.setImageResource(status == 0 ? R.drawable.ic_call_missed : R.drawable.ic_call_out);
			long duration=cursor.getLong(cursor.getColumnIndex("duration"));
			Log.i("CallLog", "============ duration ============= "+duration);
			// In single-member mode the avatar is hidden and no contact lookup is made.
			if (singleMember) {
				memberAvatar.setVisibility(View.GONE);
			} else {
				memberAvatar.setVisibility(View.VISIBLE);
				// Cancelling first keeps a URL load started for an earlier row that used this
				// recycled view from landing later on top of the stored bitmap or default set
				// below.
				ImageLoader.getInstance().cancelDisplayTask(memberAvatar);
				mApiContactDb = new ApiContactDb(context);
				Bitmap photo = mApiContactDb.getContactAvatar(cursor.getString(cursor.getColumnIndex("number")));
				if (photo != null) {
					mDisplayer.display(photo, memberAvatar, null);
				} else {
					String avatarUrl = mApiContactDb.getAvatarUrl(cursor.getString(cursor.getColumnIndex("number")));
					if (TextUtils.isEmpty(avatarUrl)) {
						memberAvatar.setImageResource(R.drawable.ic_member_photo_default);
					}else {
						ImageLoader.getInstance().displayImage(avatarUrl, memberAvatar, mOptions);
					}
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return LayoutInflater.from(context).inflate(R.layout.call_logs_list_item, null);
	}

	private DisplayImageOptions getImageOptions(RoundedBitmapDisplayer displayer){
		DisplayImageOptions mOptionsPortrait = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_member_photo_default)
				.showImageForEmptyUri(R.drawable.ic_member_photo_default)
				.showImageOnFail(R.drawable.ic_member_photo_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(displayer).build();
		return mOptionsPortrait;
	}
}
