/*
 * Lists reminders of one type from the local content provider for the current person. Intent
 * extras choose the title's string resource and the type code, defaulting to
 * R.string.desc_todo_notice and 17. A CursorLoader selects rows matching that type and
 * dietitian_user_id and feeds RemindListAdapter. An empty result swaps the list for a message
 * layout.
 */
package com.teldavel.smartpalm.activitys;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.RemindListAdapter;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

public class RemindListActivity extends BaseFragmentActivity implements LoaderCallbacks<Cursor> {
	private int mRemindName;
	private int mRemindType;
	
	private ListView mListView;
	private LinearLayout mLayoutResultError;
	private TextView mTextResultError;
	
	private LoaderManager mLoaderManager;
	private RemindListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_list);
		
		// mRemindName is a string resource id, used for both the title and the empty-list message.
		mRemindName = getIntent().getIntExtra("remindName", R.string.desc_todo_notice);
		mRemindType = getIntent().getIntExtra("remindType", 17);
        ((TextView) findViewById(R.id.title)).setText(getString(mRemindName));
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mLayoutResultError = (LinearLayout) findViewById(R.id.layout_result_error);
		mTextResultError = (TextView) findViewById(R.id.tv_result_error);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new RemindListAdapter(this, null, true);
		mListView.setAdapter(mAdapter);
		mLoaderManager = getSupportLoaderManager();
		// Loader 0 is built in onCreateLoader from mRemindType, so the type must be read from the
		// intent before this call.
		mLoaderManager.initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The type and getPersonId() become string selection arguments, e.g. {"17", "<person id>"}
		// when no extra was given.
		return new CursorLoader(this, SmartPalmDatabaseHelper.RemindColumns.CONTENT_URI, null,
				"type=? AND dietitian_user_id=?",
				new String[] { String.valueOf(mRemindType), String.valueOf(getPersonId()) }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
		// Zero rows hide the list and show the reminder name prefixed with the fixed text "暂无".
		if (cursor.getCount() <= 0) {
			resultErrorView("暂无"+getString(mRemindName));
		} else {
			mListView.setVisibility(View.VISIBLE);
			mLayoutResultError.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
	
	
	
	private void resultErrorView(String errorStr) {
		mListView.setVisibility(View.GONE);
		mLayoutResultError.setVisibility(View.VISIBLE);
		mTextResultError.setText(errorStr);
	}

}
