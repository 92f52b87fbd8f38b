/*
 * Shows a list of chat summaries, each with avatar, title, last content, date, an unread-count
 * badge and an icon for the chat type. addData replaces the whole list and triggers a redraw.
 * getView reuses row views through a ViewHolder kept in the view tag, so every field of a recycled
 * row has to be set again on each bind. Avatars load asynchronously through ImageLoader with one
 * shared set of display options.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.weixin.entity.Chat;
import com.teldavel.smartpalm.weixin.model.ApiWeixinMsgDb;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMsgDb;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Chat> mChats;
	private DisplayImageOptions mOptions;
	private String mLoginId;
	private ApiWeixinMsgDb mApiWeixinMsgDb;
	private ApiWeixinWebGroupMsgDb mApiWeixinWebGroupMsgDb;
	private String mUserName;

	public ChatListAdapter(Context context, String loginId, String userName) {
		mContext = context;
		mChats = new ArrayList<Chat>();
		mLoginId = loginId;
		mUserName = userName;
		mApiWeixinMsgDb = new ApiWeixinMsgDb(context);
		mApiWeixinWebGroupMsgDb = new ApiWeixinWebGroupMsgDb(context);
		// Built once and shared by every row, so all avatars get the same default drawable and the
		// same rounded displayer.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_member_photo_default)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_member_photo_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_member_photo_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(Color.WHITE, 0, Color.WHITE))
				.build();
	}

	/**
	 * Replaces rather than appends: the previous items are cleared before the new ones are copied
	 * in, so passing an empty list empties the view.
	 */
	public void addData(List<Chat> chats) {
		mChats.clear();
		mChats.addAll(chats);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChats.size();
	}

	@Override
	public Object getItem(int position) {
		return mChats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means a fresh row: the layout is inflated, and its views are looked
		// up once and cached in the tag for later reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mIvChatAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
			viewHolder.mTvChatTitle = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.mTvChatContent = (TextView) convertView.findViewById(R.id.msg_content);
			viewHolder.mTvChatDate = (TextView) convertView.findViewById(R.id.chat_time);
			viewHolder.mIvChatCount = (TextView) convertView.findViewById(R.id.msg_count);
			viewHolder.mIvChatType = (ImageView) convertView.findViewById(R.id.chat_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Chat chat = mChats.get(position);
		// Called on every bind, recycled rows included, so the view is pointed at this row's
		// avatar URL each time.
		ImageLoader.getInstance().displayImage(chat.getChatAvatar(), viewHolder.mIvChatAvatar, mOptions);
		viewHolder.mTvChatTitle.setText(chat.getChatTitle());
		viewHolder.mTvChatContent.setText(chat.getChatContent());
		viewHolder.mTvChatDate.setText(TimeUtils.formatDateTime(chat.getChatDate(), false));
		// Counts above 99 are capped in the text: 150 shows 99+ and 7 shows 7. A count of 0 hides
		// the badge on the next line.
		viewHolder.mIvChatCount.setText(chat.getChatCount() > 99 ? "99+" : String.valueOf(chat.getChatCount()));
		viewHolder.mIvChatCount.setVisibility(chat.getChatCount() == 0 ? View.GONE : View.VISIBLE);
		// Type 0 shows the ic_chat_type_wechat drawable, 1 shows the web-group drawable and 2
		// hides the icon; any other type leaves the icon as the recycled row had it.
		if (chat.getChatType() == 0) {
			viewHolder.mIvChatType.setVisibility(View.VISIBLE);
			viewHolder.mIvChatType.setBackgroundResource(R.drawable.ic_chat_type_wechat);
		} else if (chat.getChatType() == 1) {
			viewHolder.mIvChatType.setVisibility(View.VISIBLE);
			viewHolder.mIvChatType.setBackgroundResource(R.drawable.ic_chat_type_web_group);
		} else if (chat.getChatType() == 2) {
			viewHolder.mIvChatType.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mIvChatAvatar;
		TextView mTvChatTitle;
		TextView mTvChatContent;
		TextView mTvChatDate;
		TextView mIvChatCount;
		ImageView mIvChatType;
	}

}
