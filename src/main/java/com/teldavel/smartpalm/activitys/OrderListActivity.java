/*
 * Lists the current person's orders in one of two modes, chosen by the order_tag extra. With
 * order_unfinished, the list is read from the local order table. A ContentObserver posts to
 * mHandler whenever that table changes, so the list is read again. Any other tag loads finished
 * and canceled orders once from the server. Both paths either hand the orders to the adapter or
 * show a mode-specific empty message. Every tap opens the detail screen with the order id.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.OrderListAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.model.ApiOrderDb;
import com.teldavel.smartpalm.net.api.ApiOrderListGet;
import com.teldavel.smartpalm.net.api.Order;
import com.teldavel.smartpalm.net.api.OrderReadStatus;
import com.teldavel.smartpalm.net.api.OrderTag;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.List;

/**
 * 订单列表显示界面，包括待办订单和已办订单
 */
public class OrderListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private static final int MSG_ORDER_UPDATE = 1;
	private OrderListAdapter mAdapter;
	private ListView mListView;
	private LinearLayout mLayoutResultError;
	private TextView mTextResultError;

	/**
	 * Created during construction, so it runs on the main thread's looper. It reloads only in
	 * unfinished mode, which means table changes are ignored while server results are shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ORDER_UPDATE && "order_unfinished".equals(orderTag)) {
				getDataFromDb();
			}
		}
	};

	/**
	 * Built with mHandler, so onChange is delivered through it. onChange then sends one more
	 * message, and each change triggers one database reload.
	 */
	private ContentObserver mOrderObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(MSG_ORDER_UPDATE);
		}
	};

	/**
	 * Set in onCreate. It is null when the extra is absent, and that selects the server mode.
	 */
	private String orderTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		orderTag = getIntent().getStringExtra("order_tag");
		mLayoutResultError = (LinearLayout) findViewById(R.id.layout_result_error);
		mTextResultError = (TextView) findViewById(R.id.tv_result_error);

		mAdapter = new OrderListAdapter(this, orderTag);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.param_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderListActivity.this, ParamSelectOrderActivity.class));
			}
		});

		// 待办订单
		if ("order_unfinished".equals(orderTag)) {
			((TextView) findViewById(R.id.title))
					.setText(R.string.title_order_to_do);
			getDataFromDb();
		} else {
			// 已办订单
			((TextView) findViewById(R.id.title))
					.setText(R.string.title_order_done);
			getDataFromServer();
		}

		// Registered in both modes for the order URI and its descendants, with the handler
		// filtering out the server mode. The matching unregister in onDestroy stops callbacks
		// after the screen is gone.
		getContentResolver()
				.registerContentObserver(
						SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI,
						true, mOrderObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mOrderObserver);
	}

	private void getDataFromDb() {
		ApiOrderDb orderDb = new ApiOrderDb(this);
		List<Order> orderList = orderDb.getOrderList(getPersonId());
		if (orderList==null||orderList.size()==0) {
			String errorStr=getString(R.string.desc_unfinished_order_null);
			resultErrorView(errorStr);
		}
		else {
			// Visibility is reset here because a reload can follow an earlier empty result that
			// hid the list.
			mListView.setVisibility(View.VISIBLE);
			mLayoutResultError.setVisibility(View.GONE);
			mAdapter.setData(orderList);
		}
	}

	private void getDataFromServer() {
		showLoadingDialog(R.string.loading_get_order);
		NetRequestControl reqControl = new NetRequestControl();
		reqControl.getOrderList(this, getPersonId(),
				OrderTag.FINISHED_CANCELED.value(),
				new ApiResultListener<ApiOrderListGet.GetOrderListResponse>() {

					@Override
					public void onResult(ApiOrderListGet.GetOrderListResponse result,
							boolean isFinished) {
						hideLoadingDialog();
						// A nonzero code and an empty list both show the same empty message. No
						// network error handler is called.
						if (result.getRetCode() == 0 && result.getOrders() != null&&result.getOrders().size()!=0) {
							mAdapter.setData(result.getOrders());
						} 
						else{
							String errorStr=getString(R.string.desc_done_order_null);
							resultErrorView(errorStr);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The adapter data is cast to Order, the type both load paths pass to setData.
		Order order = (Order) mAdapter.getData().get(position);
		// Only an unread order in unfinished mode is flipped to read, and only on the object in
		// memory. Nothing here writes the change back to the table.
		if ("order_unfinished".equals(orderTag)
				&& order.getIsRead() == OrderReadStatus.UN_READ.value()) {
			((Order) mAdapter.getData().get(position))
					.setIsRead(OrderReadStatus.IS_READ.value());
			mAdapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("order_order_id", order.getOrderId());
		startActivity(intent);
	}
	
	private void resultErrorView(String errorStr){
		mListView.setVisibility(View.GONE);
		mLayoutResultError.setVisibility(View.VISIBLE);
		mTextResultError.setText(errorStr);
	}
}
