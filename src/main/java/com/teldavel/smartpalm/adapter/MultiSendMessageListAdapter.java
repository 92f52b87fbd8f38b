/*
 * Shows outgoing group messages, each row with the text, a status indicator and the current user's
 * avatar. The caller supplies the list of GroupMsg objects and changes their status. getView shows
 * a spinning loading view while sending, nothing on success and an exclamation image on failure.
 * The list is held by reference, so the caller's changes appear once the adapter is notified of a
 * data change.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;

import java.util.ArrayList;

public class MultiSendMessageListAdapter extends BaseAdapter {
    private Context mContext;
    private ViewHolder mViewHolder;
    private DisplayImageOptions mOptions;
    /**
     * One animation instance is loaded once and started on every row that is in the sending state.
     */
    private Animation mAnimation;
    private ArrayList<GroupMsg> mGroupMsgs = new  ArrayList<GroupMsg>();
    
    public MultiSendMessageListAdapter(Context context, ArrayList<GroupMsg> groupMsg){
        mContext = context;
        mAnimation = AnimationUtils.loadAnimation(context,
                R.anim.roraterepeat);
        // Keeps a reference to the caller's list rather than a copy, so status updates the caller
        // makes are read on the next getView.
        mGroupMsgs = groupMsg;
        initImageOptions();
    }
    
    @Override
    public int getCount() {
        return mGroupMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.send_sms_item_to, null);
            mViewHolder = new ViewHolder();
            mViewHolder.content = (TextView)convertView.findViewById(R.id.sms_content);
            mViewHolder.dateTime = (TextView)convertView.findViewById(R.id.sms_send_time);
            mViewHolder.loadingView = (ImageView)convertView.findViewById(R.id.send_loading);
            // The loading view's original background is saved once per inflated row. The sending
            // state can then restore it after a failed state replaced it with the exclamation
            // image.
            mViewHolder.loadingBackground = mViewHolder.loadingView.getBackground();
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        GroupMsg msg = mGroupMsgs.get(position);
        mViewHolder.content.setText(msg.getContent());
        switch (msg.getStatus()) {
            case GroupMsg.SENDING:
                // Restoring the saved background is needed because a recycled row may last have
                // shown FAIL. That background resource would otherwise remain behind the spinner.
                mViewHolder.loadingView.setBackgroundDrawable(mViewHolder.loadingBackground);
                mViewHolder.loadingView.setVisibility(View.VISIBLE);
                mViewHolder.loadingView.startAnimation(mAnimation);
                break;
                
            case GroupMsg.SUCESS:
                // Clearing the animation stops a spinner left running from a recycled sending row.
                mViewHolder.loadingView.clearAnimation();
                mViewHolder.loadingView.setVisibility(View.GONE);
                break;
                
            case GroupMsg.FAIL:
                mViewHolder.loadingView.clearAnimation();
                mViewHolder.loadingView.setBackgroundResource(R.drawable.companion_exclamation_normal);
                mViewHolder.loadingView.setVisibility(View.VISIBLE);
                break;
            // Any status outside the three constants leaves the loading view exactly as the
            // recycled row had it.
            default:
                break;
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.contact_photo);
        // The avatar belongs to the logged-in user and is derived from the stored login_id
        // preference, with an empty default, so every row shows the same picture.
        String headerUri = Utils.getUserHeader(mContext,
                SharedPreferencesUtils.getStringPreference(mContext, "login_id", ""));
        ImageLoader.getInstance().displayImage(headerUri, imageView, mOptions);
        return convertView;
    }
    
    private void initImageOptions() {
        mOptions = new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.ic_member_photo_default)
              .showImageForEmptyUri(R.drawable.ic_member_photo_default)
              .showImageOnFail(R.drawable.ic_member_photo_default)
              .cacheInMemory(true)
              .cacheOnDisc(true)
              .displayer(new RoundedBitmapDisplayer(-1, 3, -1))
              .build();
    }
    
    /**
     * A message entry whose status is one of SENDING, SUCESS or FAIL. A new instance starts at 0,
     * which is SENDING.
     */
    public static class GroupMsg{
        
        private String content;
        private long id;
        private int status;
        
        public static final int SENDING = 0;
        public static final int SUCESS = 1;
        public static final int FAIL = 2;
        
        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
        
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
        
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
    
    /**
     * Cached child views of a row plus the loading view's original background, stored in the row's
     * tag.
     */
    private class ViewHolder{
        private TextView content;
        private TextView dateTime;
        private ImageView loadingView;
        private Drawable loadingBackground;
    }

}
