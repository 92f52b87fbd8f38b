/*
 * Shows the outcome of adding a batch of coin codes, one row per response, next to the code it was
 * for. addCoinResponse replaces both internal lists and notifies the list view. Responses and
 * codes are paired by position. The number of responses sets the row count, so the codes list
 * needs at least as many entries.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.net.api.ApiCoinsAdd;

import java.util.ArrayList;
import java.util.List;

public class CoinResultListAdapter extends BaseAdapter 
{
	private List<ApiCoinsAdd.AddCoinResponse> mResponses = new ArrayList<ApiCoinsAdd.AddCoinResponse>();
	/**
	 * Codes in the same order as mResponses; entry i labels response i.
	 */
	private List<String> mCodes = new ArrayList<String>();
	private Context mContext;
	private ViewHolder mViewHolder;
	
	public CoinResultListAdapter(Context context) {
		this.mContext = context;
	}
	
	public void addCoinResponse(List<ApiCoinsAdd.AddCoinResponse> codeResults, List<String> codes)
	{
		this.mResponses.clear();
		this.mResponses.addAll(codeResults);
		this.mCodes.clear();
		this.mCodes.addAll(codes);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mResponses.size();
	}

	@Override
	public Object getItem(int position) {
		return mResponses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coin_result_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mCoinCode = (TextView) convertView.findViewById(R.id.tv_coin_code);
			mViewHolder.mCoinResult = (TextView) convertView.findViewById(R.id.tv_coin_result);
			mViewHolder.mResultMessage = (TextView) convertView.findViewById(R.id.tv_result_message);
			mViewHolder.mCoinCount = (TextView) convertView.findViewById(R.id.tv_coin_count);
			convertView.setTag(mViewHolder);
		}
		else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		ApiCoinsAdd.AddCoinResponse addCodeResult = mResponses.get(position);
		// Reads the code at the same index as the response; a shorter codes list throws
		// IndexOutOfBoundsException here.
		mViewHolder.mCoinCode.setText(mCodes.get(position));
		mViewHolder.mCoinResult.setText(addCodeResult.isIsSucceed()?R.string.warn_code_add_success:R.string.warn_code_add_fail);
		mViewHolder.mCoinResult.setTextColor(addCodeResult.isIsSucceed()?Color.GREEN:Color.RED);
		// Logs the response and return codes under the tag "AddCoinActivity" each time a row is
		// bound.
		Log.d("AddCoinActivity", "responseCode = " + addCodeResult.getResponseCode() + " retcode = " + addCodeResult.getRetCode());
        // The message comes from the server when the add succeeded or the response code is
        // non-zero. Only a failure with response code 0 falls back to the local
        // warn_code_add_error text.
        if(addCodeResult.isIsSucceed()) {
            mViewHolder.mResultMessage.setText(addCodeResult.getErrorMsg());
        } else if(addCodeResult.getResponseCode() != 0) {
            mViewHolder.mResultMessage.setText(addCodeResult.getErrorMsg());
        } else {
        	mViewHolder.mResultMessage.setText(mContext.getString(R.string.warn_code_add_error));
        }
		// Appending an empty string turns the count into a String before it is shown.
		mViewHolder.mCoinCount.setText(addCodeResult.getGoldCount()+ "");
		return convertView;
	}

	private class ViewHolder {
		private TextView mCoinCode;
		private TextView mCoinResult;
		private TextView mResultMessage;
		private TextView mCoinCount;
	}
}
