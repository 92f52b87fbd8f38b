/*
 * Lists coin-code redemption records: member name, time, code, a success or failure label, the
 * server message and the coin amount. setData copies the records into the adapter's own list and
 * calls notifyDataSetChanged, so the list view redraws at once. getView reuses rows through a
 * holder stored in each view's tag.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.net.api.ApiCoinRecordAdd;
import com.teldavel.smartpalm.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinLogsAdapter extends BaseAdapter 
{
	private List<ApiCoinRecordAdd.CoinRecord> mCoinRecords;
	private Context mContext;
	/**
	 * Holds the holder of the row being bound; each getView call replaces it.
	 */
	private ViewHolder mViewHolder;
	
	public CoinLogsAdapter(Context context) {
		mContext = context;
		mCoinRecords = new ArrayList<ApiCoinRecordAdd.CoinRecord>();
		
	}
	
	public void setData(List<ApiCoinRecordAdd.CoinRecord> coinRecords) {
		mCoinRecords.clear();
		mCoinRecords.addAll(coinRecords);
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return mCoinRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mCoinRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coin_log_list_item, null);
			mViewHolder = new ViewHolder();
			
			mViewHolder.mCoinMemberName = (TextView) convertView.findViewById(R.id.tv_coin_member_name);
			mViewHolder.mCoinTime = (TextView) convertView.findViewById(R.id.tv_coin_time);
			mViewHolder.mCoinCode = (TextView) convertView.findViewById(R.id.tv_coin_code);
			mViewHolder.mCoinResult = (TextView) convertView.findViewById(R.id.tv_coin_result);
			mViewHolder.mResultMessage = (TextView) convertView.findViewById(R.id.tv_result_message);
			mViewHolder.mCoinCount = (TextView) convertView.findViewById(R.id.tv_coin_count);
			
			convertView.setTag(mViewHolder);
		}
		else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		ApiCoinRecordAdd.CoinRecord coinRecord = mCoinRecords.get(position);
		// A null entry leaves the recycled row showing whatever it held before.
		if (coinRecord != null)
		{
			mViewHolder.mCoinMemberName.setText(coinRecord.getConname());
			// The time text comes from TimeUtils.millionToStrings on the record's datetime. A flag
			// of "1" gives the success text in green; any other flag gives the failure text in
			// red.
			mViewHolder.mCoinTime.setText(TimeUtils.millionToStrings(coinRecord.getDatetime()));			mViewHolder.mCoinCode.setText(coinRecord.getCode());			mViewHolder.mCoinResult.setText(coinRecord.getFlg().equals("1")?R.string.warn_code_add_success:R.string.warn_code_add_fail);			mViewHolder.mCoinResult.setTextColor(coinRecord.getFlg().equals("1")?Color.GREEN:Color.RED);
			mViewHolder.mResultMessage.setText(coinRecord.getMessage());
			mViewHolder.mCoinCount.setText(coinRecord.getGold());
		}
		return convertView;
	}
	
	private class ViewHolder {
		private TextView mCoinMemberName;
		private TextView mCoinTime;
		private TextView mCoinCode;
		private TextView mCoinResult;
		private TextView mResultMessage;
		private TextView mCoinCount;
	}

}
