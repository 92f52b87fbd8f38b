/*
 * Binds rows of a group-member cursor into list items. newView inflates a fresh row layout, and
 * bindView fills it from the columns member_name, avatar, role and status. Every view property is
 * set again on each bind, so recycled rows carry nothing over. Avatars load asynchronously through
 * the shared ImageLoader with one options object built in the constructor. The integer status
 * column is read as bit flags and turned into at most one status icon.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.weixin.api.WebGroupMemberStatus;

public class GroupMembersAdapter extends CursorAdapter {
    /**
     * Built once and reused for every row, so all avatars share the same placeholder, caching and
     * rounded display settings.
     */
    private DisplayImageOptions mOptions;

    public GroupMembersAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mOptions = new DisplayImageOptions.Builder()
                                          .showImageOnLoading(R.drawable.ic_member_photo_default)
                                          .showImageForEmptyUri(R.drawable.ic_member_photo_default)
                                          .showImageOnFail(R.drawable.ic_member_photo_default)
                                          .cacheInMemory(true)
                                          .cacheOnDisc(true)
                                          .displayer(new RoundedBitmapDisplayer(-1, 0 , -1))
                                          .build();
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView mIvGroupMemberAvatar = (ImageView) view.findViewById(R.id.iv_group_member_avatar);
        TextView mTextGroupMemberName = (TextView) view.findViewById(R.id.tv_group_member_name);
        TextView mTextGroupMemberType = (TextView) view.findViewById(R.id.tv_group_member_type);
        ImageView mIvGroupMemberStatus = (ImageView) view.findViewById(R.id.iv_group_member_status);
        String memberName = cursor.getString(cursor.getColumnIndex("member_name"));
        String memberAvatar = cursor.getString(cursor.getColumnIndex("avatar"));
        String memberTypeName = cursor.getString(cursor.getColumnIndex("role"));
        int memberStatus = cursor.getInt(cursor.getColumnIndex("status"));
        // A null or empty avatar value shows the default member photo, because mOptions sets that
        // drawable for empty URIs, while loading and on failure.
        ImageLoader.getInstance().displayImage(memberAvatar, mIvGroupMemberAvatar, mOptions); 
        mTextGroupMemberName.setText(memberName);
        mTextGroupMemberType.setText(memberTypeName);
        // A null or empty role hides the label rather than leaving a blank gap. Visibility is set
        // on both branches because the row view may be recycled.
        mTextGroupMemberType.setVisibility(TextUtils.isEmpty(memberTypeName) ? View.GONE : View.VISIBLE);
        // Quit is tested before shut-up. If status has both the QUIT_GROUP bit and the SHUTUP bit,
        // the first branch wins and only the quit icon is shown.
        if((memberStatus & WebGroupMemberStatus.QUIT_GROUP.value()) != 0) {
            mIvGroupMemberStatus.setImageResource(R.drawable.ic_member_status_quit_group);
            mIvGroupMemberStatus.setVisibility(View.VISIBLE);
        } else if((memberStatus & WebGroupMemberStatus.SHUTUP.value()) != 0) {
            mIvGroupMemberStatus.setImageResource(R.drawable.ic_member_status_shutup);
            mIvGroupMemberStatus.setVisibility(View.VISIBLE);
        } else {
            // Hiding is required because a recycled row may still show a previous member's icon.
            mIvGroupMemberStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView= LayoutInflater.from(context).inflate(R.layout.group_member_list_item, parent , false);
        return convertView;
    }

}
