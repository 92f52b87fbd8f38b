/*
 * Shows a list of contacts from the contact content provider, filtered by level according to the
 * tab index in the fragment arguments, and opens a detail screen for the tapped row. onCreateView
 * wires the list to a cursor adapter, picks the empty-state message, starts loader 0 and registers
 * a content observer on the contact URI; onDestroyView unregisters it and destroys the loader.
 * When contact data changes, the observer posts a message to the handler, which restarts the
 * loader and switches between the list and the empty-state panel using the count the hosting
 * activity reports for this tab. The host must be a MemberManageActivity for that cast to succeed.
 */
package com.teldavel.smartpalm.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.MemberDetailActivity;
import com.teldavel.smartpalm.activitys.MemberManageActivity;
import com.teldavel.smartpalm.adapter.MyMembersListAdapter;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

public class MyMembersFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String ARG_SELECTION_TAB = "select_tab";
	public static final int MSG_UPDATE_CONTACT_LIST = 1;

	private ListView mListView;
	private MyMembersListAdapter mAdapter;
	private LoaderManager mLoaderManager;
	private LinearLayout mLayoutResultError;
	private TextView mTextResultError;

	/**
	 * mSelectTab comes from the arguments and decides the loader query; mResultErrorResId is the
	 * message shown when this tab has no contacts.
	 */
	private int mSelectTab, mResultErrorResId;
	
	/**
	 * Built with the looper of the thread that constructs the fragment, so the observer's
	 * callbacks and the refresh below run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_CONTACT_LIST:
				if (mLoaderManager != null) {
					mLoaderManager.restartLoader(0, null, MyMembersFragment.this);
				}
				if (getActivity() != null) {
					// Visibility follows the count from the activity, not the cursor, so it can
					// change while the restarted loader is still running.
					if (((MemberManageActivity) getActivity()).getContactNum(mSelectTab) != 0) {
						mListView.setVisibility(View.VISIBLE);
						mLayoutResultError.setVisibility(View.GONE);
					} else {
						resultErrorView(mResultErrorResId);
					}
				}
				break;
			}
		}
	};

	/**
	 * Only forwards a message, so every data change goes through the single refresh path in
	 * mHandler.
	 */
	private ContentObserver mContactObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(MSG_UPDATE_CONTACT_LIST);
		}
	};

	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's item is read as a Cursor, and the three columns are taken from the row
			// it points at.
			Cursor cursor = (Cursor) mAdapter.getItem(position);
			if (cursor != null) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String number = cursor.getString(cursor.getColumnIndex("number"));
				Intent intent = new Intent(getActivity(), MemberDetailActivity.class);
				intent.putExtra("bundle_contact_id", _id);
				intent.putExtra("bundle_contact_name", name);
				intent.putExtra("bundle_contact_num", number);
				startActivity(intent);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's layout parameters are not resolved
		// against the container.
		View root = inflater.inflate(R.layout.fragment_my_members, null);
		mListView = (ListView) root.findViewById(R.id.list);
		// Starts with no cursor; onLoadFinished supplies one when the query completes.
		mAdapter = new MyMembersListAdapter(getActivity(), null, true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mListItemClickListener);

		// getArguments() returns null if no arguments were set, so the fragment must be created
		// with a Bundle. Tab 1 gives the potential-member message; 0 or any other value gives the
		// new-member message.
		mSelectTab = getArguments().getInt(ARG_SELECTION_TAB, 0);
		switch (mSelectTab) {
		case 0:
			mResultErrorResId = R.string.warn_no_new_member;
			break;
		case 1:
			mResultErrorResId = R.string.warn_no_potential_member;
			break;
		default:
			mResultErrorResId = R.string.warn_no_new_member;
			break;
		}

		mLoaderManager = getLoaderManager();
		// Must come after mSelectTab is set, because initLoader can call onCreateLoader right away
		// and that reads the tab.
		mLoaderManager.initLoader(0, null, this);
		
		mLayoutResultError = (LinearLayout) root.findViewById(R.id.layout_result_error);
		mTextResultError = (TextView) root.findViewById(R.id.tv_result_error);

		// Registered with descendants included, so changes to any URI under the contact URI also
		// trigger a refresh; it stays registered until onDestroyView.
		getActivity().getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, true, mContactObserver);

		return root;
	}

	/**
	 * Hides the list and shows the error panel with the given string resource.
	 */
	private void resultErrorView(int strId) {
		mListView.setVisibility(View.GONE);
		mLayoutResultError.setVisibility(View.VISIBLE);
		mTextResultError.setText(strId);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		// swapCursor does not close the previous cursor; the loader owns the cursors it delivers.
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference when the loader releases its data, so the list never reads
		// a closed cursor.
		mAdapter.swapCursor(null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		if (getActivity() == null) {
			return null;
		}

		// tab 0 shows contacts of level 1 or 2, any other tab those of level 0
		if (mSelectTab == 0) {
			// The null projection returns every column, which supplies the _id, name and number
			// read in the click listener; a null sort order leaves row order to the provider.
			return new CursorLoader(getActivity(), SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, null, "level=? OR level=?",
					new String[] { String.valueOf(1), String.valueOf(2) }, null);
		} else {
			return new CursorLoader(getActivity(), SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, null, "level=?", new String[] { String.valueOf(0) }, null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here pairs with the registration in onCreateView; destroying loader 0
		// makes the next initLoader build a fresh loader with the current tab.
		getActivity().getContentResolver().unregisterContentObserver(mContactObserver);
		mLoaderManager.destroyLoader(0);
	}
}
