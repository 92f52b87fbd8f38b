/*
 * Shows an array of menu strings in a list, one per row, reusing recycled row views.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

/**
 * 菜单列表，每行的item_name显示一个菜单文字。
 */
public class MenuAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mMenus;

	public MenuAdapter(Context context, String[] menus) {
		mContext = context;
		mMenus = menus;
	}

	@Override
	public int getCount() {
		return mMenus.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the menu text itself, so a click handler can read the chosen label directly.
		return mMenus[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled view to reuse; the text is then set on every
			// call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_name)).setText(mMenus[position]);
		return convertView;
	}
}
