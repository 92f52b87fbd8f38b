/*
 * Lists one tab of communication records, either type 0 or type 1 chosen by the ARG_SELECTION_TAB
 * argument, and tapping a row places an outgoing call to that record's member number. A
 * CursorLoader with id 0 queries the communication content URI filtered by communication_type, and
 * the loader callbacks swap its cursor into the adapter. An observer on the same URI restarts the
 * loader, asks the hosting CommunicationActivity to recount, and switches between the list and an
 * error panel using that count. The loader and the observer are created in onCreateView and
 * released in onDestroyView, so both live only as long as the view.
 */
package com.teldavel.smartpalm.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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
import com.teldavel.smartpalm.activitys.CommunicationActivity;
import com.teldavel.smartpalm.adapter.CommunicationListAdapter;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.CallTools;

public class CommunicationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String ARG_SELECTION_TAB = "select_tab";

    private ListView mListView;
    private LinearLayout mLayoutResultError;
    private TextView mTextResultError;
    private CommunicationListAdapter mAdapter;
    private LoaderManager mLoaderManager;

    private int mSelectTab;

    /**
     * The Handler is created without a Looper, so change callbacks run on the thread that
     * constructs the fragment.
     */
    private ContentObserver mCommunicationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Restarting the loader discards the old query and runs it again with the same filter.
            if (mLoaderManager != null) {
                mLoaderManager.restartLoader(0, null, CommunicationFragment.this);
            }

            ((CommunicationActivity)getActivity()).setCommunicationNum();

            // Visibility follows the activity's recount for the selected tab, not the size of the
            // reloaded cursor. For example, a count of 0 for tab 1 shows the no-communication
            // warning.
            if (((CommunicationActivity)getActivity()).getCommunicationNum(mSelectTab) != 0) {
                mListView.setVisibility(View.VISIBLE);
                mLayoutResultError.setVisibility(View.GONE);
            } else {
                resultErrorView(R.string.warn_no_communication_remind);
            }
        }
    };

    private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's item is a cursor for the tapped row. Its member_number column supplies
            // the number to call, and nothing happens when no cursor is returned.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            if (cursor != null) {
                String callNumber = cursor.getString(cursor.getColumnIndex("member_number"));
                CallTools.singleInstance().newOutGoingCall(getActivity(), callNumber);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View communicationView = inflater.inflate(R.layout.fragment_communication, null);

        mListView = (ListView) communicationView.findViewById(R.id.list);
        mAdapter = new CommunicationListAdapter(getActivity(), null, true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mListItemClickListener);

        // The fragment needs an arguments bundle; when the tab key is absent, tab 0 is used.
        mSelectTab = getArguments().getInt(ARG_SELECTION_TAB, 0);

        mLayoutResultError = (LinearLayout)communicationView.findViewById(R.id.layout_result_error);
        mTextResultError = (TextView)communicationView.findViewById(R.id.tv_result_error);

        mLoaderManager = getLoaderManager();
        // initLoader reuses an existing loader with id 0 if there is one; otherwise it creates one
        // through onCreateLoader.
        mLoaderManager.initLoader(0, null, this);
        getActivity().getContentResolver().registerContentObserver(
                SmartPalmDatabaseHelper.CommunicationColumns.CONTENT_URI, true, mCommunicationObserver);
        return communicationView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Tearing down here mirrors the setup in onCreateView, so a recreated view registers the
        // loader and observer again without leaving earlier ones behind.
        mLoaderManager.destroyLoader(0);
        getActivity().getContentResolver().unregisterContentObserver(mCommunicationObserver);
    }

    /**
     * 失败页面设置
     */
    private void resultErrorView(int id) {
        mListView.setVisibility(View.GONE);

        mLayoutResultError.setVisibility(View.VISIBLE);
        mTextResultError.setText(id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns no loader when the fragment is not attached to an activity.
        if (getActivity() == null) {
            return null;
        }

        // Tab 0 selects communication_type 0, and any other tab value selects type 1.
        if (mSelectTab == 0) {
            return new CursorLoader(getActivity(),
                    SmartPalmDatabaseHelper.CommunicationColumns.CONTENT_URI, null,
                    "communication_type = 0", null, null);
        } else {
            return new CursorLoader(getActivity(),
                    SmartPalmDatabaseHelper.CommunicationColumns.CONTENT_URI, null,
                    "communication_type = 1", null, null);
        }
    }
}
