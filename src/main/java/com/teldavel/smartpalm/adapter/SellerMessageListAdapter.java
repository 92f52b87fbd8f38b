/*
 * Shows seller messages as rows with a title, a summary, a formatted creation time and a
 * new-message marker. setData replaces the contents, and updateMsgStatus sets one message's flag
 * to 1 and redraws. When isNewMsg() returns 0, the title is black and the marker is shown; any
 * other value makes the title dark gray and hides the marker.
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
import com.teldavel.smartpalm.net.api.ApiGetSellerMessages.SellerMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SellerMessageListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SellerMessage> sellerMsgs;
	/**
	 * The holder is a single field, reassigned on every getView call, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder mHolder;
	/**
	 * Shared by all rows: a 24-hour date and time pattern with seconds.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SellerMessageListAdapter(Context context) {
		mContext = context;
		sellerMsgs = new ArrayList<SellerMessage>();
	}

	public void setData(List<SellerMessage> msgs) {
		sellerMsgs.clear();
		sellerMsgs.addAll(msgs);
		notifyDataSetChanged();
	}
	
	/**
	 * Positions at or past the end of the list are ignored. Setting the flag to 1 turns the row to
	 * its non-new look on the redraw.
	 */
	public void updateMsgStatus(int position){
		if(sellerMsgs.size() > position){
			sellerMsgs.get(position).setNewMsg(1);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return sellerMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return sellerMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates and caches the child views only when there is no row to recycle.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.seller_msg_list_item, null);
			mHolder.newMsg = (ImageView) convertView.findViewById(R.id.img_new_msg);
			mHolder.msgTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
			mHolder.msgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			mHolder.msgCreateTime = (TextView) convertView.findViewById(R.id.tv_msg_create_time);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		SellerMessage sellerMessage = sellerMsgs.get(position);
		
		// A null entry leaves the row's views untouched.
		if(sellerMessage != null){
			mHolder.msgTitle.setText(sellerMessage.getTitle());
			mHolder.msgCreateTime.setText(dateFormat.format(sellerMessage.getCreateTime()));
			mHolder.msgTitle.setTextColor(mContext.getResources().getColor(
					sellerMessage.isNewMsg() == 0 ? R.color.black : R.color.dark_gray));
			mHolder.msgContent.setText(sellerMessage.getProfile());
			// Uses the same flag test as the title colour, so the marker and the colour always
			// agree.
			mHolder.newMsg.setVisibility(sellerMessage.isNewMsg() == 0 ? View.VISIBLE : View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView newMsg;
		private TextView msgTitle;
		private TextView msgContent;
		private TextView msgCreateTime;
	}

}
