/*
 * Backs a list of places that shows one checked row at a time. setData copies the given places
 * into the adapter's own list and sets the checked position, and checkedItem moves the check. Both
 * call notifyDataSetChanged so the rows redraw.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.net.api.ApiPlaceGet.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区列表，同一时间只有一行被选中；-1表示没有选中的行。
 */
public class AddressListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Filled only by copying in setData, so later changes to the caller's list do not reach the
	 * adapter.
	 */
	private List<Place> mPlaces = new ArrayList<Place>();
	/**
	 * -1 means no row is checked; any value outside the list range also leaves every row
	 * unchecked.
	 */
	private int mCheckedPos = -1;

	public AddressListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<Place> places, int checkedPos) {
		mPlaces.clear();
		mPlaces.addAll(places);
		mCheckedPos = checkedPos;
		notifyDataSetChanged();
	}

	/**
	 * Only the position is stored; for example, moving from 2 to 5 clears row 2 and checks row 5
	 * on the next redraw.
	 */
	public void checkedItem(int position) {
		mCheckedPos = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable across calls to setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item, parent, false);
		}
		// The root of address_list_item must be a CheckedTextView for this cast to work.
		CheckedTextView placeView = (CheckedTextView) convertView;
		placeView.setText(mPlaces.get(position).getName());
		// Set on every bind, so a recycled view never keeps the checked state of the row it last
		// showed.
		placeView.setChecked(position == mCheckedPos);
		return convertView;
	}
}
