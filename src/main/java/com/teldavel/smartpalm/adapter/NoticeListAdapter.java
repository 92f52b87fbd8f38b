/*
 * Shows notice titles with an unread marker, using a ViewHolder stored in each row's tag so that
 * recycled rows skip findViewById. The adapter keeps the caller's list object itself, so after the
 * caller changes that list, notifyDataSetChanged is needed to redraw.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.entity.NoticeEntity;

import java.util.List;

/**
 * 通知公告列表。持有调用者传入的列表本身；未读的通知显示未读标记。
 */
public class NoticeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<NoticeEntity> mNotices;

	public NoticeListAdapter(Context context, List<NoticeEntity> notices) {
		mContext = context;
		// The list is kept, not copied, and getCount reads it directly each time.
		mNotices = notices;
	}

	@Override
	public int getCount() {
		return mNotices.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent the root's layout params in notice_list_item are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item, null);
			holder.noticeTitle = (TextView) convertView.findViewById(R.id.tv_notice_title);
			holder.unRead = (ImageView) convertView.findViewById(R.id.iv_unread);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries its holder from the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeEntity notice = mNotices.get(position);
		holder.noticeTitle.setText(notice.getNoticeTitle());
		// 0为未读，1为已读
		holder.unRead.setVisibility(notice.getIsRead() == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		private TextView noticeTitle;
		private ImageView unRead;
	}
}
