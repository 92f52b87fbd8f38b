/*
 * Renders a list of orders as rows showing the consumer's mobile and name, the creation time, the
 * status text, an unread marker and one sub-row per product. setData copies new orders into the
 * adapter's own list and triggers a redraw. getView reuses rows through a ViewHolder stored as the
 * view tag. The order tag given at construction affects only the unread marker: with "order_done"
 * the marker is always hidden.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.net.api.Order;
import com.teldavel.smartpalm.net.api.OrderReadStatus;
import com.teldavel.smartpalm.net.api.Product;
import com.teldavel.smartpalm.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * The adapter owns this list; getData returns this same list object, not a copy.
	 */
	private List<Order> mDataList;
	private String mOrderTag;

	public OrderListAdapter(Context context, String orderTag) {
		mContext = context;
		mOrderTag = orderTag;
		mDataList = new ArrayList<Order>();
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Clears, then copies the given list, so later changes to the caller's list don't reach the
	 * adapter; a null argument makes addAll throw.
	 */
	public void setData(List<Order> orderList) {
		mDataList.clear();
		mDataList.addAll(orderList);
		notifyDataSetChanged();
	}

	public List<Order> getData() {
		return mDataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no row to recycle, and its child views are
		// looked up once and cached in the holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.order_list_item,
					null);
			viewHolder.tvNumAndName = (TextView) convertView
					.findViewById(R.id.tv_consumer_num_name);
			viewHolder.tvOrderTime = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			viewHolder.tvOrderStatus = (TextView) convertView
					.findViewById(R.id.tv_order_status);
			viewHolder.ivUnRead = (ImageView) convertView
					.findViewById(R.id.iv_unread);
			viewHolder.layoutProducts = (LinearLayout) convertView
					.findViewById(R.id.ll_order_products);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Order order = mDataList.get(position);
		// String.valueOf turns the mobile into text before the name is appended in parentheses, so
		// mobile 555 and name A give "555(A)".
		viewHolder.tvNumAndName.setText(new StringBuilder(String.valueOf(order
				.getConsumerMobile())).append("(").append(order.getConsumerName()).append(")").toString());
		viewHolder.tvOrderTime.setText(TimeUtils.formatDateTime(
				order.getCreateDate(), false));
		viewHolder.tvOrderStatus.setText(order.getOrderStatusString());
		// Both branches set the visibility, so a recycled row never keeps the previous order's
		// marker state.
		viewHolder.ivUnRead
				.setVisibility(!"order_done".equals(mOrderTag)
						&& order.getIsRead() != OrderReadStatus.IS_READ.value() ? View.VISIBLE
						: View.GONE);
		List<Product> products = order.getProducts();
		// A recycled row still holds the previous order's product views, so they are removed
		// before this order's products, if any, are added.
		viewHolder.layoutProducts.removeAllViews();
		if (products != null) {
			for (int i = 0; i < products.size(); i++) {
				// Each product gets a freshly inflated sub-row on every bind; nothing is reused
				// from earlier binds.
				View itemView = mLayoutInflater.inflate(
						R.layout.order_list_product_item, null);
				((TextView) itemView.findViewById(R.id.tv_product_name))
						.setText(products.get(i).getName());
				((TextView) itemView.findViewById(R.id.tv_product_count))
						.setText(String
								.format(mContext
										.getString(R.string.format_order_product_count),
										products.get(i).getCount()));
				// Inserting at index i keeps the sub-rows in the same order as the product list.
				viewHolder.layoutProducts.addView(itemView, i);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so that binding a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView tvNumAndName;
		TextView tvOrderTime;
		TextView tvOrderStatus;
		ImageView ivUnRead;
		LinearLayout layoutProducts;
	}

}
