/*
 * Lists SMS records for the host MemberInteractActivity, loaded through a CursorLoader into an
 * MmsListAdapter that starts without a cursor. The host's isSingleInteract flag decides both the
 * query and the click handling. In single mode the list shows one member's messages newest first
 * and ignores taps; otherwise it shows one row per number, and a tap opens SendMessageActivity for
 * that number. An empty result replaces the list with an error view. The loader starts in
 * onCreateView and is destroyed in onDestroyView.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.MmsListAdapter;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

/** 短信系列的Fragment */
public class MmsesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener  {
	/** 异常结果视图 */
	private LinearLayout mLayoutResultError;
	private TextView mTextResultError;

	private ListView mListView;
	
	/** 依附的Activity对象 */
	private MemberInteractActivity mActivity;
	
	private MmsListAdapter mAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MemberInteractActivity; any other activity throws
		// ClassCastException here.
		mActivity = (MemberInteractActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mms, null);
		mLayoutResultError = (LinearLayout) view.findViewById(R.id.layout_result_error);
		mTextResultError = (TextView) view.findViewById(R.id.tv_result_error);
		
		mListView = (ListView)view.findViewById(R.id.list);
		
		// Starts with no cursor, which onLoadFinished supplies later; the last flag follows the
		// same single-member mode as the query.
		mAdapter = new MmsListAdapter(getActivity(), null, true, mActivity.isSingleInteract());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// Loader ID 0 is the same one destroyed in onDestroyView.
		getLoaderManager().initLoader(0, null, this);
		return view;
	}

	/**
	 * 显示指定异常结果
	 * @param strId 要显示结果的描述
	 */
	private void resultErrorView(int strId) {
		mListView.setVisibility(View.GONE);
		mLayoutResultError.setVisibility(View.VISIBLE);
		mTextResultError.setText(strId);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		CursorLoader loader;
		if (mActivity.isSingleInteract()) {
			// Filters by the member's number and the logged-in ID taken from the host, newest
			// first.
			loader = new CursorLoader(mActivity, SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, null, 
					"number = ? AND dietitian_login_id = ?", new String[]{mActivity.getmMemberNum(), 
					mActivity.getLoginId()}, "date DESC");
		} else {
			// 通过闭合括号注入GROUP BY，按号码分组
			String selection = "dietitian_login_id = ? AND 0==0";
			selection += ") GROUP BY (number";
			loader = new CursorLoader(mActivity, SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI,
					null, selection, new String[] { mActivity
							.getLoginId() }, "date DESC");
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		// swapCursor replaces the cursor without closing the old one, leaving that to the loader.
		mAdapter.swapCursor(cursor);
		// Zero rows hide the list behind the no-messages text; any rows bring the list back.
		if (cursor.getCount() == 0) {
			resultErrorView(R.string.warn_no_mms);
		} else {
			mLayoutResultError.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference so the loader can release the cursor.
		mAdapter.swapCursor(null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
		if (mActivity.isSingleInteract()) {
			//直接点击消息时不做任何操作
		} else {
			long contactId = 0;
			String phoneNum = "";
			String contactName = "";
			// A CursorAdapter item is its cursor positioned at that row. The number and name come
			// from it, and the server ID is looked up by number; the ID stays 0 if the row cannot
			// be reached.
			Cursor cursor = (Cursor)((ListView)parent).getItemAtPosition(pos);
			if (cursor != null) {
				if (cursor.moveToPosition(pos)) {
					phoneNum = cursor.getString(cursor
							.getColumnIndex("number"));
					contactName = cursor.getString(cursor
							.getColumnIndex("name"));
					ApiContactDb apiContact = new ApiContactDb(getActivity());
					contactId = apiContact.getServerId(phoneNum);
				}
			}
			// 如果号码为空直接返回
			if (TextUtils.isEmpty(phoneNum)) {
				return;
			}
			startSendMessageActivity(contactId, contactName, phoneNum);
		}
	}
	
	/** 转到发送短信界面 */
	private void startSendMessageActivity(long id, String name, String phoneNum) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SendMessageActivity.class);
		intent.putExtra("bundle_contact_server_id", id);
		intent.putExtra("bundle_contact_name", name);
		intent.putExtra("bundle_contact_num", phoneNum);
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		// Matches initLoader in onCreateView, so a recreated view starts a fresh load.
		getLoaderManager().destroyLoader(0);
		super.onDestroyView();
	}
}
