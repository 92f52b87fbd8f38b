/*
 * Loads one order from the server, using the id passed in the order_order_id extra, and fills the
 * detail layout with it. onCreate checks the id. getOrder then shows a loading dialog and sends
 * the request, and a code 0 reply stores mOrder and calls initViewWithData. That method writes the
 * text fields, parses the consignee string, inflates one row per product and a timeline of order
 * logs, and only then enables the consumer line click. The lookup methods turn the order's code
 * strings into display text. onClick uses the consumer mobile number to find a local contact and
 * open its member screen.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.net.api.ApiOrderGet;
import com.teldavel.smartpalm.net.api.Order;
import com.teldavel.smartpalm.net.api.OrderClearanceStatus;
import com.teldavel.smartpalm.net.api.OrderLog;
import com.teldavel.smartpalm.net.api.OrderPayment;
import com.teldavel.smartpalm.net.api.OrderSource;
import com.teldavel.smartpalm.net.api.OrderStatus;
import com.teldavel.smartpalm.net.api.Product;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.utils.Utils;

import java.util.List;

public class OrderDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Stays null until a reply with code 0 arrives. initViewWithData and onClick both do nothing
	 * while it is null.
	 */
	private Order mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		((TextView) findViewById(R.id.title)).setText(R.string.title_order_detail);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// -1 serves as both the default and the reject value, so a missing extra closes the screen
		// before any request is sent.
		long orderId = getIntent().getLongExtra("order_order_id", -1);
		if (orderId == -1) {
			finish();
			return;
		}
		getOrder(orderId);
	}

	private void getOrder(long orderId) {
		showLoadingDialog(R.string.loading_get_order);
		NetRequestControl reqControl = new NetRequestControl();
		reqControl.getOrder(OrderDetailActivity.this, orderId, false,
				new ApiResultListener<ApiOrderGet.GetOrderResponse>() {
					@Override
					public void onResult(ApiOrderGet.GetOrderResponse result, boolean isFinished) {
						// The dialog is hidden on every callback. A nonzero code goes to the
						// shared error handler and leaves all the views unfilled.
						hideLoadingDialog();
						switch (result.getRetCode()) {
						case 0:
							mOrder = result.getOrder();
							initViewWithData();
							break;
						default:
							onNetErrorResponse(result.getRetCode());
							break;
						}
					}
				});
	}

	private void initViewWithData() {
		if (mOrder != null) {
			((TextView) findViewById(R.id.tv_order_status)).setText(mOrder
					.getOrderStatusString());

			((TextView) findViewById(R.id.tv_order_num)).setText(mOrder
					.getOrderNo());
			((TextView) findViewById(R.id.tv_order_source))
					.setText(getOrderSourceString(mOrder.getOrderSource()));
			((TextView) findViewById(R.id.tv_order_clearance_status))
					.setText(getOrderClearanceStatusString(mOrder
							.getOrderClearanceStatus()));
			((TextView) findViewById(R.id.tv_order_payment)).setText(
					getOrderPaymentString(mOrder.getOrderPayment()));
			((TextView) findViewById(R.id.tv_consumer_num_name)).setText(mOrder
					.getConsumerMobile()
					+ "("
					+ mOrder.getConsumerName()
					+ ")");
			// The consignee text is read as space-separated tokens, with the name and the number
			// expected as the last two.
			if(!TextUtils.isEmpty(mOrder.getConsigneeInfo())){
				// Runs of spaces collapse to a single space, so "A Road  Li   138" becomes "A Road
				// Li 138" and splitting it yields no empty inner tokens.
				String consigneeInfoStr = mOrder
						.getConsigneeInfo().replaceAll("( )+", " ");
				Log.d("OrderDetailActivity", "consigneeInfo = "+consigneeInfoStr);
				
				String[] consigneeInfoStrs = consigneeInfoStr.split(" ");
				int length = consigneeInfoStrs.length;
				if(consigneeInfoStrs!=null){
					// A name and a number are taken only when there are three or more tokens. With
					// fewer, both stay null and the address keeps the raw text. Example: "A Road
					// Li 138" gives the name Li and the number 138.
					String name = length >= 3 ? consigneeInfoStrs[length - 2] : null;
					String number = length >= 3 ? consigneeInfoStrs[length-1]: null;
					// The address starts from the uncollapsed text. With a name and number it is
					// the collapsed text before those two trailing tokens.
					String address = mOrder.getConsigneeInfo();
					if (name != null && number != null) {
						// lastIndexOf finds the final "Li 138", which starts at index 7, so the
						// address becomes "A Road " with its trailing space kept.
						address = consigneeInfoStr.substring(0,
								consigneeInfoStr.lastIndexOf(name + " " + number));
					}
					((TextView) findViewById(R.id.tv_order_consignee_name)).setText(name);
					((TextView) findViewById(R.id.tv_order_consignee_num)).setText(number);
					((TextView) findViewById(R.id.tv_order_consignee_address)).setText(address);
				}
			}
			
			LinearLayout layout_products = (LinearLayout) findViewById(R.id.ll_order_products);
			List<Product> products = mOrder.getProducts();
			View itemView = null;
			if (products != null) {
				// The container is emptied before filling, so rows already in the layout are not
				// doubled.
				layout_products.removeAllViews();
				for (int i = 0; i < products.size(); i++) {
					itemView = LayoutInflater.from(this).inflate(
							R.layout.order_detail_product_item, null);
					((TextView) itemView.findViewById(R.id.tv_product_name))
							.setText(products.get(i).getName());
					((TextView) itemView.findViewById(R.id.tv_product_count))
							.setText(String
									.format(getString(R.string.format_order_product_count),
											products.get(i).getCount()));
					// Each row is inserted at index i, which keeps the products in the order the
					// server sent them.
					layout_products.addView(itemView, i);
				}
			}

			LinearLayout layout_logs = (LinearLayout) findViewById(R.id.ll_order_logs);
			View view_divider = findViewById(R.id.view_order_logs_divider);
			List<OrderLog> orderLogs = mOrder.getOrderLogs();
			// If the log list is null or empty, both the log block and its divider are hidden. In
			// that case the integral date row is never added, even when a date is set.
			if (orderLogs != null && orderLogs.size() != 0) {
				layout_logs.removeAllViews();
				View log_itemView = null;
				for (int i = 0; i < orderLogs.size(); i++) {
					log_itemView = LayoutInflater.from(this).inflate(
							R.layout.order_detail_order_log_item, null);
					((TextView) log_itemView
							.findViewById(R.id.tv_order_log_name))
							.setText(getOrderLogName(orderLogs.get(i)
									.getPocd_code()));
					((TextView) log_itemView
							.findViewById(R.id.tv_order_log_time))
							.setText(TimeUtils.millionToStrings(orderLogs.get(i)
									.getPocd_date()));
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The first log row gets no top margin and every later row gets 10.
					// LayoutParams margins are raw pixels, not dp.
					layoutParams.topMargin = i == 0 ? 0 : 10;
					layout_logs.addView(log_itemView, i, layoutParams);
				}

				// Zero means there is no integral date. Any other value appends one extra row
				// after all the logs, always with the 10 pixel margin.
				if (mOrder.getIntegralDate() != 0) {
					log_itemView = LayoutInflater.from(this).inflate(
							R.layout.order_detail_order_log_item, null);
					((TextView) log_itemView
							.findViewById(R.id.tv_order_log_name))
							.setText(R.string.desc_order_coin_time);
					((TextView) log_itemView
							.findViewById(R.id.tv_order_log_time))
							.setText(TimeUtils.millionToStrings(mOrder.getIntegralDate()));
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = 10;
					layout_logs.addView(log_itemView, layoutParams);
				}
			} else {
				layout_logs.setVisibility(View.GONE);
				view_divider.setVisibility(View.GONE);
			}

			// The listener is attached only once data has been shown, so taps on the consumer line
			// before a successful load do nothing.
			findViewById(R.id.tv_consumer_num_name).setOnClickListener(this);
		}
	}

	/**
	 * Maps the source code to its display text. An unknown or null code returns null, which leaves
	 * the view empty.
	 */
	private String getOrderSourceString(String orderSource) {
		if (OrderSource.MUZHIMAMA.value().equals(orderSource))
			return getString(R.string.order_source_muzhimama);
		else if (OrderSource.JINTAO.value().equals(orderSource))
			return getString(R.string.order_source_jintao);

		return null;
	}

	private String getOrderPaymentString(String orderPayment) {
		if (OrderPayment.OFFLINE.value().equals(orderPayment))
			return getString(R.string.order_payment_offline);
		else if (OrderPayment.ONLINE.value().equals(orderPayment))
			return getString(R.string.order_payment_online);

		return null;
	}

	/**
	 * Unlike the other lookups, an unmatched or null status falls back to the not-beginning text
	 * instead of returning null.
	 */
	private String getOrderClearanceStatusString(String orderClearanceStatus) {
		if (OrderClearanceStatus.NOT_BEGINNING.value().equals(
				orderClearanceStatus))
			return getString(R.string.order_clearance_status_not_beginning);
		else if (OrderClearanceStatus.ING.value().equals(orderClearanceStatus))
			return getString(R.string.order_clearance_status_ing);
		else if (OrderClearanceStatus.SUCCESSED.value().equals(
				orderClearanceStatus))
			return getString(R.string.order_clearance_status_succeesed);
		else if (OrderClearanceStatus.FAILED.value().equals(
				orderClearanceStatus))
			return getString(R.string.order_clearance_status_failed);

		return getString(R.string.order_clearance_status_not_beginning);
	}

	/**
	 * Compares the log's integer code with each OrderStatus value. An unmatched code returns null,
	 * which gives a row that has a time but no label.
	 */
	private String getOrderLogName(int orderLogCode) {
		if (OrderStatus.ORDER_CREATE.value() == orderLogCode)
			return getString(R.string.desc_order_create_time);
		else if (OrderStatus.ORDER_CANCEL.value() == orderLogCode)
			return getString(R.string.desc_order_cancel_time);
		else if (OrderStatus.ORDER_DONE.value() == orderLogCode)
			return getString(R.string.desc_order_done_time);
		else if (OrderStatus.ORDER_ACCEPT.value() == orderLogCode)
			return getString(R.string.desc_order_accept_time);
		else if (OrderStatus.ORDER_RETURN.value() == orderLogCode)
			return getString(R.string.desc_order_return_time);
		else if (OrderStatus.ORDER_SHIPMENT.value() == orderLogCode)
			return getString(R.string.desc_order_shipment_time);

		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_consumer_num_name:
			if (mOrder != null) {
				ApiContactDb contactDb = new ApiContactDb(this);
				// The consumer mobile number is the lookup key into the local contacts. If no
				// contact matches, a toast is shown instead of opening the member screen.
				ContactEntity contact = contactDb.getContact(mOrder
						.getConsumerMobile());
				if (contact != null) {
					Intent intent = new Intent(this,
							MemberDetailActivity.class);
					// The contact id is narrowed to int before it is put in the extra.
					intent.putExtra("bundle_contact_id",
							(int) contact.getId());
					intent.putExtra("bundle_contact_name",
							contact.getName());
					intent.putExtra("bundle_contact_num",
							contact.getNumber());
					startActivity(intent);
				} else {
					Utils.toast(this, "本地无该会员详细信息");
				}
			}
			break;

		default:
			break;
		}
	}
}
