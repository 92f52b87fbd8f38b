/*
 * Reads the notices from the local notice database once, when the screen is created, and shows
 * them in a list. onCreate builds the views and binds the adapter to mNotices, then calls
 * getNoticesFromDb. That call either appends the stored notices to mNotices or, when there are
 * none, hides the list and shows a warning. Tapping a row changes the notice object held in
 * mNotices before the detail screen starts.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.NoticeListAdapter;
import com.teldavel.smartpalm.entity.NoticeEntity;
import com.teldavel.smartpalm.model.ApiNoticeDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows locally stored notices. Opening one marks it read and starts the detail screen, which
 * stores the read flag.
 */
public class NoticeListActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Created once in onCreate and handed to the adapter, so rows are shown by adding to this same
	 * list and calling notifyDataSetChanged, not by assigning a new list.
	 */
	private List<NoticeEntity> mNotices;
	private NoticeListAdapter mAdapter;
	private ListView mListView;

	private LinearLayout mLayoutResultError;
	private TextView mTextResultError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);

		ImageView mIvBack = (ImageView) findViewById(R.id.back);
		mIvBack.setOnClickListener(this);

		TextView mTilte = (TextView) findViewById(R.id.title);
		mTilte.setText(R.string.desc_notice_title);

		mNotices = new ArrayList<NoticeEntity>();
		mAdapter = new NoticeListAdapter(this, mNotices);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);


		mLayoutResultError = (LinearLayout) findViewById(R.id.layout_result_error);
		mTextResultError = (TextView) findViewById(R.id.tv_result_error);

		// 获取通知列表数据
		getNoticesFromDb();
	}

	private void getNoticesFromDb() {
		ApiNoticeDb noticeDb = new ApiNoticeDb(this);
		List<NoticeEntity> list = noticeDb.getNoticeList();
		// A null result and an empty result are handled the same way. The list view is hidden and
		// the warning string is shown in the error layout.
		if(list==null||list.size()==0){
			String errorStr = getString(R.string.warn_notice_list_null);
			resultErrorView(errorStr);
		}else {
			// Appends the rows of a second getNoticeList call to the shared list. The adapter is
			// then told to redraw.
			mNotices.addAll(noticeDb.getNoticeList());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mNotices directly, because that is the list the adapter was built
		// on.
		NoticeEntity noticeEntity = mNotices.get(position);
		if (noticeEntity != null) {
			// Marked read before it goes into the Intent, so the detail screen stores it as read.
			// The refresh redraws its row.
			noticeEntity.setIsRead(1);
			Intent intent = new Intent(this, NoticeDetailActivity.class);
			intent.putExtra("notice_detail",
					noticeEntity);
			startActivity(intent);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void resultErrorView(String errorStr) {
		mListView.setVisibility(View.GONE);
		mLayoutResultError.setVisibility(View.VISIBLE);
		mTextResultError.setText(errorStr);
	}
}
