/*
 * Shows coin gifts in a grid that loads 20 at a time as the user pulls up, and opens a detail
 * screen for the tapped gift. onCreate sets up the views and sends the first request, and each
 * later pull-up calls loadGifts again. The two cursors, mSkipId and mCurId, carry over from one
 * request to the next. A successful page advances both cursors, while a short, empty or failed
 * page turns pulling off.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.renvetra.pull.lib.PullToRefreshBase;
import com.renvetra.pull.lib.PullToRefreshGridView;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.GiftGridAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.api.ApiCoinsGifts;

public class GiftGridActivity extends BaseFragmentActivity implements View.OnClickListener, 
		PullToRefreshBase.OnRefreshListener2<GridView>, AdapterView.OnItemClickListener {

	private PullToRefreshGridView mRefreshableListView;
	private GridView mGridView;
	private GiftGridAdapter mAdapter;
	/**
	 * ID of the last gift received, sent with the next request; it starts at 1 before any page
	 * arrives.
	 */
	private int mCurId;
	private String mPhoneNumber;
	private View mLoadingView;

	/**
	 * Page counter sent with each request; it starts at 1 and goes up by one for each non-empty
	 * page.
	 */
	private int mSkipId;
	// 获取礼物错误布局
	private LinearLayout mLayoutResultError;
	private TextView mTextResultError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.gift_list);

		findViewById(R.id.menu).setVisibility(View.GONE);
		ImageView ivBack = (ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(this);

		mRefreshableListView = (PullToRefreshGridView) findViewById(R.id.gridview);
		mAdapter = new GiftGridAdapter(this, getImageOptions());
		mGridView = mRefreshableListView.getRefreshableView();

		mGridView.setAdapter(mAdapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mRefreshableListView.setOnRefreshListener(this);
		// Only pull-up is enabled, because that gesture fetches the next page, while pull-down
		// loads nothing.
		mRefreshableListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mRefreshableListView.setRefreshing();
		mRefreshableListView.setShowIndicator(false);

		mLayoutResultError = (LinearLayout) findViewById(R.id.layout_result_error);
		mTextResultError = (TextView) findViewById(R.id.tv_result_error);
		mLoadingView = findViewById(R.id.loading_layout);
		// The full-screen loading view covers only the first request; the callback hides it on the
		// first result of any kind.
		mLoadingView.setVisibility(View.VISIBLE);

		mCurId = 1;
		mSkipId = 1;
		loadGifts();
		
		// Read only so it can be passed on to the detail screen when a gift is tapped.
		mPhoneNumber = getIntent().getStringExtra("bundle_contact_num");
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * Swaps the whole grid for a message layout, so the error text replaces any gifts already
	 * shown.
	 */
	private void resultErrorView(int strId) {
		mRefreshableListView.setVisibility(View.GONE);
		mLayoutResultError.setVisibility(View.VISIBLE);
		mTextResultError.setText(strId);
	}

	/**
	 * Requests one page of up to 20 gifts using the current cursors; the result arrives in the
	 * listener below.
	 */
	private void loadGifts() {
		NetRequestControl control = new NetRequestControl();
		control.coinGift(GiftGridActivity.this, mSkipId, 
				20, mCurId, new ApiResultListener<ApiCoinsGifts.GiftCoinResponse>() {

					@Override
					public void onResult(ApiCoinsGifts.GiftCoinResponse response,
							boolean isFinished) {
						mLoadingView.setVisibility(View.GONE);
						switch (response.getRetCode()) {
						case 0:
							if(mAdapter != null){
								if (response.getList().size() > 0) {
									mAdapter.addGifts(response.getList());
									mAdapter.notifyDataSetChanged();
									// The last gift's ID becomes the cursor for the next page: a
									// page ending in gift 57 sets mCurId to 57 and moves mSkipId
									// from 1 to 2.
									mCurId = ((ApiCoinsGifts.Gift) response.getList().get(response.getList().size() - 1)).getGiftID();
									mSkipId ++;
									// A page shorter than the 20 requested is treated as the last
									// one, so 12 gifts ends paging while 20 keeps it on.
									if (response.getList().size() < 20) {
										mRefreshableListView.setPullToRefreshEnabled(false);
									}
								}else{
									// An empty page stops paging and shows the no-gift message in
									// place of the grid.
									mRefreshableListView.setPullToRefreshEnabled(false);
									resultErrorView(R.string.warn_no_gift_list);
								}
								// Ends the refresh animation started by setRefreshing or by the
								// pull.
								mRefreshableListView.onRefreshComplete();
							}
							break;
						default:
							// Any nonzero code goes to the shared error handler first, then paging
							// stops and the failure message replaces the grid.
							onNetErrorResponse(response.getRetCode());
							mRefreshableListView.setPullToRefreshEnabled(false);
							mRefreshableListView.onRefreshComplete();
							resultErrorView(R.string.warn_load_gift_failure);
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private DisplayImageOptions getImageOptions() {
		DisplayImageOptions mOptionsPortrait = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gift_default)
				.showImageForEmptyUri(R.drawable.gift_default)
				.showImageOnFail(R.drawable.gift_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		return mOptionsPortrait;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Completes at once, so a pull-down gesture, if it is ever reached, loads nothing.
		refreshView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadGifts();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The adapter item at the tapped position is passed whole to the detail screen, together
		// with the contact number.
		ApiCoinsGifts.Gift gift = (ApiCoinsGifts.Gift)mAdapter.getItem(pos);
		
		Intent intent = new Intent(this, GiftDetailActivity.class);
		intent.putExtra("gift", gift);
		intent.putExtra("bundle_contact_num", mPhoneNumber);
		startActivity(intent);
	}

}
