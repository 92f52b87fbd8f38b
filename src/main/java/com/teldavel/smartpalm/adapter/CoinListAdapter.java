/*
 * Shows coin records as rows of date and amount in a list view. setCoinRecords replaces the
 * adapter's own list with the given records but does not notify observers, so the caller refreshes
 * the view afterwards with notifyDataSetChanged. getView binds the record at each position through
 * a view holder kept in each row's tag.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.net.api.ApiCoinRecordGet;
import com.teldavel.smartpalm.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinListAdapter extends BaseAdapter
{
	private List<ApiCoinRecordGet.CoinRecord> mCoinRecords = new ArrayList<ApiCoinRecordGet.CoinRecord>();
	private Context mContext;
	/**
	 * Holds the holder of the row bound most recently; each getView call overwrites it before use.
	 */
	private ViewHolder mViewHolder;
	
	public CoinListAdapter(Context context)
	{
		this.mContext = context;
	}
	
	public void setCoinRecords(List<ApiCoinRecordGet.CoinRecord> list)
	{
		// Clear then addAll puts the entries into the internal list, so later changes to the
		// caller's list do not change the rows.
		this.mCoinRecords.clear();
		this.mCoinRecords.addAll(list);
	}
	
	@Override
	public int getCount() {
		return this.mCoinRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mCoinRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coin_item, null);
			this.mViewHolder = new ViewHolder();
			this.mViewHolder.mCoinDate = (TextView) convertView.findViewById(R.id.coin_date);
			this.mViewHolder.mCoinCount = (TextView) convertView.findViewById(R.id.coin_count);
			convertView.setTag(this.mViewHolder);
		}
		else
		{
			this.mViewHolder = ((ViewHolder)convertView.getTag());
		}
		ApiCoinRecordGet.CoinRecord coinRecord = mCoinRecords.get(position);
		// TimeUtils.dateToString turns the date value into text, and String.valueOf does the same
		// for the amount.
		this.mViewHolder.mCoinDate.setText(TimeUtils.dateToString(coinRecord.getIint_date()));
		this.mViewHolder.mCoinCount.setText(String.valueOf(coinRecord.getIint_glod()));
		return convertView;
	}
	
	private class ViewHolder
	{
		private TextView mCoinDate;
		private TextView mCoinCount;
	}
	
}
