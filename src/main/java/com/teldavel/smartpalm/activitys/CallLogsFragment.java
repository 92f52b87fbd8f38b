/*
 * Lists call log rows from the app's content provider through a CursorLoader, newest first. Rows
 * are filtered by the hosting MemberInteractActivity's login id and, in single-interaction mode,
 * also by the current member number. Loader 0 starts in onCreateView and is destroyed in
 * onDestroyView. Its cursor goes into CallLogsListAdapter, and an empty result swaps the list for
 * a message panel.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.CallLogsListAdapter;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

public class CallLogsFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private CallLogsListAdapter mAdapter;
	private ListView mListCallLogs;
	private LinearLayout mLayoutResultError;
	private MemberInteractActivity mActivity;
	private TextView mTextResultError;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MemberInteractActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (MemberInteractActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_call_logs, null);
		mLayoutResultError = (LinearLayout) view
				.findViewById(R.id.layout_result_error);
		mTextResultError = (TextView) view.findViewById(R.id.tv_result_error);
		mListCallLogs = (ListView) view.findViewById(R.id.list_call_logs);
		// Starts with no cursor; onLoadFinished supplies it once loader 0 delivers.
		mAdapter = new CallLogsListAdapter(mActivity, null, true,
				mActivity.isSingleInteract());
		mListCallLogs.setAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
		return view;
	}

	private void resultErrorView(int strId) {
		mListCallLogs.setVisibility(View.GONE);
		mLayoutResultError.setVisibility(View.VISIBLE);
		mTextResultError.setText(strId);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// The selection arguments follow the placeholder order: member number first, then login
		// id.
		return mActivity.isSingleInteract() ? new CursorLoader(mActivity,
				SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI, null,
				"number = ?  AND dietitian_login_id = ?", new String[] {
						mActivity.getmMemberNum(), mActivity.getLoginId() },
				"date DESC") : new CursorLoader(mActivity,
				SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI, null,
				"dietitian_login_id = ?", new String[] { mActivity.getLoginId() },
				"date DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
		if (cursor.getCount() == 0) {
			resultErrorView(R.string.warn_no_call_logs);
		} else {
			// Restores both views, so a later non-empty load undoes the error panel left by an
			// earlier empty one.
			mLayoutResultError.setVisibility(View.GONE);
			mListCallLogs.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so the adapter no longer reads one the loader is about to
		// close.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onDestroyView() {
		// Destroying loader 0 here means a recreated view starts a fresh load through initLoader.
		getLoaderManager().destroyLoader(0);
		super.onDestroyView();
	}

}
