/*
 * Shows a list of to-do entries, each with an icon, a name string resource and a badge count. The
 * adapter keeps a reference to the caller's list, so getCount, getItem and getView all read that
 * same list at call time. getView builds a row once and caches its three child views in a
 * ViewHolder stored as the view's tag. When a row is recycled, only its values are rebound.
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

import java.util.List;

/**
 * 待办列表。持有调用者传入的列表本身，调用者修改列表后调用notifyDataSetChanged即可刷新。
 */
public class TodoListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TodoItemEntity> mListData;

	public TodoListAdapter(Context context, List<TodoItemEntity> listData) {
		mContext = context;
		mListData = listData;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public TodoItemEntity getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id only stays with an entry while the list
		// order doesn't change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row; the new holder is attached as the
		// tag, so later calls with this view take the else branch.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.todo_list_item, null);
			holder.todoIcon = (ImageView) convertView.findViewById(R.id.iv_todo_icon);
			holder.todoName = (TextView) convertView.findViewById(R.id.tv_todo_name);
			holder.todoCount = (TextView) convertView.findViewById(R.id.tv_todo_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TodoItemEntity item = mListData.get(position);
		holder.todoIcon.setImageResource(item.getIconRes());
		holder.todoName.setText(item.getNameRes());
		// The count is a String, so setText shows it as text rather than treating it as a resource
		// id.
		holder.todoCount.setText(item.getNewCount());
		// 个数为0时不显示角标
		holder.todoCount.setVisibility("0".equals(item.getNewCount()) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private class ViewHolder {
		private ImageView todoIcon;
		private TextView todoName;
		private TextView todoCount;
	}

	/**
	 * 一条待办：图标、名称（字符串资源）、新消息个数和类型（Constant.REMIND_TYPE_*）
	 */
	public class TodoItemEntity {
		private int iconRes;
		private int nameRes;
		private String newCount;
		private int type;

		public TodoItemEntity(int iconRes, int nameRes, String newCount, int type) {
			this.iconRes = iconRes;
			this.nameRes = nameRes;
			this.newCount = newCount;
			this.type = type;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getNameRes() {
			return nameRes;
		}

		public String getNewCount() {
			return newCount;
		}

		/**
		 * Setting "0" hides the badge the next time this row is bound.
		 */
		public void setNewCount(String newCount) {
			this.newCount = newCount;
		}

		public int getType() {
			return type;
		}
	}
}
