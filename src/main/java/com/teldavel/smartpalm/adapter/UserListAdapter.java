/*
 * Supplies rows for a list of Dietitian accounts, kept in the adapter's own list. Each row loads
 * an avatar through ImageLoader and shows the name and login id. The row whose login id matches
 * the "login_id" preference gets the selected marker and never a delete icon. setEditStatus flips
 * edit mode and redraws; in edit mode the other rows show a delete icon, and a click on it only
 * reports the row position to the OnUserClickListener. A row leaves the list only when deleteUser
 * is called.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.entity.Dietitian;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter implements
		View.OnClickListener {
	
	private Context mContext;
	/**
	 * Holder of the row being bound. getView reassigns it on every call, so it means something
	 * only inside one getView call.
	 */
	private ViewHolder mHolder;
	private DisplayImageOptions mOptions;
	private List<Dietitian> mDietitians;
	/**
	 * Read once in the constructor, so a later change to the "login_id" preference is not seen by
	 * this adapter.
	 */
	private String currLoginId;
	private boolean isEdit;
	public interface OnUserClickListener{
		public void onDeleteUser(int position);
	}
	private OnUserClickListener mOnUserClickListener;
	
	private class ViewHolder{
		private ImageView userAvatar;
		private TextView userName;
		private TextView loginId;
		private ImageView selectedUser;
		private ImageView deleteUser;
	}
	
	public UserListAdapter(Context context,DisplayImageOptions options,List<Dietitian> dietitians){	
		mContext = context;
		mOptions = options;
		// deleteUser removes from this list and leaves the caller's list unchanged. A null
		// argument gives an empty adapter.
		mDietitians = new ArrayList<Dietitian>();
		if(dietitians != null){
			mDietitians.addAll(dietitians);
		}		
		currLoginId = SharedPreferencesUtils.getStringPreference(context, "login_id","");
		isEdit = false;
	}
	
	public void setOnUserClickListener(OnUserClickListener onUserClickListener){
		mOnUserClickListener = onUserClickListener;
	}
	
	/**
	 * Toggles rather than sets, so two calls return to the previous mode.
	 */
	public void setEditStatus(){
		isEdit = !isEdit;
		notifyDataSetChanged();
	}
	
	public void deleteUser(int position){
		// Positions at or past the end are ignored; with three items, deleteUser(3) does nothing.
		if(mDietitians.size() > position){
			mDietitians.remove(position);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mDietitians.size();
	}

	@Override
	public Object getItem(int position) {
		return mDietitians.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row: its views are looked up once and cached in a
		// ViewHolder on the view's tag.
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_list_item, null);
			mHolder.userAvatar = (ImageView)convertView.findViewById(R.id.user_avatar);
			mHolder.userName = (TextView)convertView.findViewById(R.id.user_name);
			mHolder.loginId = (TextView)convertView.findViewById(R.id.login_id);
			mHolder.selectedUser = (ImageView)convertView.findViewById(R.id.selected_user);
			mHolder.deleteUser = (ImageView)convertView.findViewById(R.id.delete_user);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		Dietitian dietitian = mDietitians.get(position);
		String headerUri = Utils.getUserHeader(mContext, dietitian.getLoginId());
		ImageLoader.getInstance().displayImage(headerUri, mHolder.userAvatar, mOptions);
		mHolder.userName.setText(dietitian.getUserName());
		mHolder.loginId.setText(dietitian.getLoginId());
		if(dietitian.getLoginId().equals(currLoginId)){
			mHolder.selectedUser.setVisibility(View.VISIBLE);
		}else{
			mHolder.selectedUser.setVisibility(View.GONE);
		}
		
		// The position is stored on the icon at every bind because recycled views move between
		// positions. After deleteUser redraws, the tags hold the new positions.
		if(isEdit && !dietitian.getLoginId().equals(currLoginId)){
			mHolder.deleteUser.setVisibility(View.VISIBLE);
			mHolder.deleteUser.setTag(position);
			mHolder.deleteUser.setOnClickListener(this);
		}else{
			// A GONE icon gets no clicks, so a listener set at an earlier bind is not reached.
			mHolder.deleteUser.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.delete_user:
			int position = (Integer)v.getTag();
			if(mOnUserClickListener != null){
				mOnUserClickListener.onDeleteUser(position);
			}
			break;
		}
	}

}
