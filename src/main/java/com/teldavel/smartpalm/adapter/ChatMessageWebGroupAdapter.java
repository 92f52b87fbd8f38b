/*
 * Binds a list of group-chat messages to list-view rows, choosing a left or right bubble layout by
 * whether the sender's member id equals the id passed to the constructor. getView asks
 * getItemViewType for the side, inflates or recycles a row through a ViewHolder, rebuilds the text
 * bubble, and sets the sender label and avatar. For its own messages it shows a spinner or a
 * failure icon based on the chat status. Each row's time header depends on the previous message in
 * the same list, through intervalTimeOverFiveMin. The list is kept by reference, so changes the
 * caller makes appear after the view is refreshed.
 */
package com.teldavel.smartpalm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.MessageMenuActivity1;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;

import java.util.List;

public class ChatMessageWebGroupAdapter extends BaseAdapter {
    private static final String TAG = ChatMessageWebGroupAdapter.class.getSimpleName();

    /**
     * Row type codes returned by getItemViewType. They must stay 0 and 1, because getViewTypeCount
     * reports two types and the list view uses the code as an index into its recycling pools.
     */
    public interface IMsgViewType {
        /** 对方发来的消息 */
        int IMVT_COM_MSG = 0;
        /** 自己发给对方的消息 */
        int IMVT_TO_MSG = 1;
    }

    private LayoutInflater mInflater;
    private Animation mAnimation;
    private List<WXWebGroupMessage> mMsgs;
    private Context mContext;
    /**
     * Member id of the local side; a message whose member id equals it is drawn on the right as an
     * own message.
     */
    private long mDietitianPersonId;
    /**
     * When true, the "@ name" prefix for messages addressed to one member is left off.
     */
    private boolean mIsAtMsg;
    private DisplayImageOptions mAvatarOptions;// 头像图片载入配置

    public ChatMessageWebGroupAdapter(Context context, List<WXWebGroupMessage> mMsgs, long dietitianPersonId, boolean isAtMsg) {
        this.mMsgs = mMsgs;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // One animation instance, started on the loading icon of every row whose message is still
        // sending.
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.roraterepeat);
        this.mAvatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_member_photo_default).showImageForEmptyUri(R.drawable.ic_member_photo_default).showImageOnFail(R.drawable.ic_member_photo_default)
                .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(-1, 0, -1)).build();
        this.mDietitianPersonId = dietitianPersonId;
        this.mIsAtMsg = isAtMsg;
    }

    @Override
    public int getCount() {
        return mMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        WXWebGroupMessage entity = mMsgs.get(position);
        // Example: with id 42, a message from member 42 gives type 1 (right layout), and any other
        // member gives type 0.
        if(mDietitianPersonId == entity.getMemberId()) {
            return IMsgViewType.IMVT_TO_MSG;
        } else {
            return IMsgViewType.IMVT_COM_MSG;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types give the list view separate recycling pools, so a recycled view passed to
        // getView already has the layout for its own type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        int type = getItemViewType(position);
        boolean isComMsg = type == IMsgViewType.IMVT_COM_MSG ? true : false;
        // The holder is built once per inflated row and stored as the view's tag; later binds of a
        // recycled row read it back instead of searching the layout again.
        if(convertView == null) {

            viewHolder = new ViewHolder();

            if(isComMsg) {
                convertView = mInflater.inflate(R.layout.chatting_item_group_msg_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.chatting_item_group_msg_right, null);
                // Only the right layout has the send-state views, so these holder fields stay null
                // for left rows and are used only when the message is not from the other side.
                viewHolder.layoutSendState = (FrameLayout)convertView.findViewById(R.id.layout_send_state);
                viewHolder.ivSendFailure = (ImageView)convertView.findViewById(R.id.send_failure);
                viewHolder.ivSendLoading = (ImageView)convertView.findViewById(R.id.send_loading);
            }
            viewHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);
            viewHolder.ivUserHeader = (ImageView)convertView.findViewById(R.id.iv_userhead);
            viewHolder.tvUserName = (TextView)convertView.findViewById(R.id.tv_username);

            viewHolder.layoutMsgContent = (LinearLayout)convertView.findViewById(R.id.content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final WXWebGroupMessage entity = mMsgs.get(position);

        String textMsg = entity.getMsgContent();

        // A non-zero target member id marks a message aimed at one member; for example, content
        // "hi" sent to "N" becomes "@ N   hi".
        if(entity.getToMemberId() != 0 && !mIsAtMsg){
            // 被@消息
            textMsg = "@ " + entity.getToMemberName() + "   "+ textMsg;
        }

        // Clears the bubble left from the row's previous message before a fresh text view is
        // added, so a recycled row never shows two bubbles.
        viewHolder.layoutMsgContent.removeAllViews();
        TextView textContentView = (TextView)mInflater.inflate(R.layout.msgview_text, null);
        textContentView.setBackgroundResource(isComMsg ? R.drawable.chat_from_bg_normal : R.drawable.chat_to_bg_normal);
        textContentView.setText(textMsg);

        viewHolder.layoutMsgContent.addView(textContentView);

        if(!isComMsg) {
            // 发送消息
            if(entity.getChatStatus() == ChatStatus.SUCESS.value()) {
                // INVISIBLE rather than GONE keeps the state area's space in the layout.
                viewHolder.layoutSendState.setVisibility(View.INVISIBLE);

                // Clearing the animation is needed because a recycled row may still be spinning
                // from an earlier message that was sending.
                viewHolder.ivSendLoading.clearAnimation();
                viewHolder.ivSendLoading.setVisibility(View.GONE);

                viewHolder.ivSendFailure.setVisibility(View.GONE);
            } else if(entity.getChatStatus() == ChatStatus.SENDING.value()) {
                // 发送中
                viewHolder.layoutSendState.setVisibility(View.VISIBLE);

                viewHolder.ivSendLoading.setVisibility(View.VISIBLE);
                viewHolder.ivSendLoading.startAnimation(mAnimation);

                viewHolder.ivSendFailure.setVisibility(View.GONE);
            } else {// 发送失败
                // Any status other than success or sending is treated as a failure here.
                viewHolder.layoutSendState.setVisibility(View.VISIBLE);

                viewHolder.ivSendLoading.clearAnimation();
                viewHolder.ivSendLoading.setVisibility(View.GONE);

                viewHolder.ivSendFailure.setVisibility(View.VISIBLE);
                // Tapping the failure icon opens MessageMenuActivity1 for this message's id with
                // request code 1; the constructor's context must be an Activity, because the
                // listener casts it to one.
                viewHolder.ivSendFailure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Activity activity = (Activity)mContext;
                        Intent intent = new Intent(mContext, MessageMenuActivity1.class);
                        intent.putExtra("msg_id", entity.getId());
                        activity.startActivityForResult(intent, 1);
                    }
                });
            }

            viewHolder.tvUserName.setText(entity.getMemberName());
        } else {
            // Messages from others show the member type in parentheses before the name, as "(T)
            // N"; own messages show the bare name.
            viewHolder.tvUserName.setText("(" + entity.getMemberTypeName() + ")  " + entity.getMemberName());
        }

        // The avatar loads through the shared image loader with the rounded options built in the
        // constructor; the default picture covers loading, an empty address and failure.
        ImageLoader.getInstance().displayImage(entity.getMemberAvatar(), viewHolder.ivUserHeader, mAvatarOptions);

        Log.d(TAG, "position = " + position);
        long lastTime = 0;
        // For the first row the previous time is 0, so its header shows whenever its receive time
        // is more than five minutes past zero.
        if(position == 0) {
            // 第一条消息都要显示时间
            lastTime = 0;
        } else {
            lastTime = mMsgs.get(position - 1).getReceiveTimes();
        }

        // Example: previous at 1,000,000 ms and this one at 1,250,000 gives a gap of 250,000, not
        // above 300,000, so the header is hidden; at 1,400,000 the gap of 400,000 shows it.
        boolean overInterval = intervalTimeOverFiveMin(lastTime, entity.getReceiveTimes());
        if(overInterval) {
            // 超过5分钟记录时间
            viewHolder.tvSendTime.setText(TimeUtils.formatDateTime(entity.getReceiveTimes(), true));
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            // 未超过不记录时间
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder
    {
        public TextView tvSendTime;
        public TextView tvUserName;
        public ImageView ivUserHeader;
        public FrameLayout layoutSendState;
        public ImageView ivSendFailure;
        public ImageView ivSendLoading;
        public LinearLayout layoutMsgContent;
    }
    /**
     * 两次发言是否超过5分钟
     * @param firstTime
     * @param secondTime
     * @return
     */
    public boolean intervalTimeOverFiveMin(long firstTime, long secondTime) {
        boolean result = false;
        // 目前按连续发言间隔超过5分钟视为超过指定时间
        long max = 5 * 60 * 1000;// 目前设置为5分钟
        // The test is strict, so a gap of exactly 300,000 ms gives false; a negative gap, where
        // the later message has the earlier time, also gives false.
        if(secondTime - firstTime > max) {
            result = true;
        }
        return result;
    }
}
