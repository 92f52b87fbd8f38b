/*
 * Stores the logged-in dietitian's to-do orders in the orders table through the content resolver.
 * Every write tags rows with the user id kept in shared preferences under user_id. Reads filter by
 * the personId the caller passes, so the two must agree for rows to be found. addOrderList
 * replaces only the current user's rows and keeps their read flags, and updateOrder marks one
 * order read. Products and order logs are stored as JSON text through Gson and parsed back into
 * typed lists by parseCursor2Order.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teldavel.smartpalm.net.api.Order;
import com.teldavel.smartpalm.net.api.OrderLog;
import com.teldavel.smartpalm.net.api.OrderReadStatus;
import com.teldavel.smartpalm.net.api.Product;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 待办订单的本地存储，商品和订单日志以json保存
 */
public class ApiOrderDb {

	private Context mContext;

	public ApiOrderDb(Context context) {
		mContext = context;
	}

	/**
	 * 新增一个订单，已有同一订单号的先删除
	 */
	public void addOrder(Order order) {
		// Deleting first means this order id is left with a single row; the delete is not limited
		// to the current user.
		deleteByOrderId(order.getOrderId());
		mContext.getContentResolver().insert(SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI, order2ContentValue(order));
	}

	public void deleteByOrderId(long orderId) {
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI,
				"order_id = ? ", new String[] { String.valueOf(orderId) });
	}

	/**
	 * 查看订单详情后更新该订单，并标记为已读
	 */
	public void updateOrder(Order order) {
		if (order == null) {
			return;
		}
		// Every mapped column is rewritten, then the read flag is forced to IS_READ whatever
		// order.getIsRead() held.
		ContentValues values = order2ContentValue(order);
		values.put("order_isread", OrderReadStatus.IS_READ.value());
		mContext.getContentResolver().update(SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI, values,
				"order_id = ? ", new String[] { String.valueOf(order.getOrderId()) });
	}

	/**
	 * 用服务器返回的待办订单替换当前营养师的本地订单，已读过的订单保持已读
	 */
	public void addOrderList(List<Order> orders) {
		if (orders == null) {
			return;
		}
		// A one-element array used by both the query and the delete, so they match on the same
		// user id; it is -1 when no id is stored.
		String[] userArgs = new String[] { String.valueOf(getUserId()) };
		Set<Long> readIds = new HashSet<Long>();
		// Must run before the delete. Example: the user has order 11 read and 12 unread, and the
		// server sends 11 and 13. Order 11 comes back read, 13 keeps the server's flag and 12 is
		// dropped. Rows of other users are never touched.
		Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI,
				new String[] { "order_id" }, "order_isread = ? AND dietitian_user_id = ? ",
				new String[] { String.valueOf(OrderReadStatus.IS_READ.value()), userArgs[0] }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				readIds.add(cursor.getLong(0));
			}
			cursor.close();
		}
		// A null list already returned above, but an empty list still clears all of this user's
		// orders here.
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI,
				"dietitian_user_id = ? ", userArgs);
		ContentValues[] values = new ContentValues[orders.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = order2ContentValue(orders.get(i));
			if (readIds.contains(orders.get(i).getOrderId())) {
				values[i].put("order_isread", OrderReadStatus.IS_READ.value());
			}
		}
		mContext.getContentResolver().bulkInsert(SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI, values);
	}

	/**
	 * 获取营养师的订单，按创建时间倒序
	 */
	public List<Order> getOrderList(Long personId) {
		// Stays null when there is no cursor or the query throws. If parsing throws partway, for
		// example on bad JSON in products, the orders parsed before it are returned.
		List<Order> orders = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI, null,
					"dietitian_user_id = ? ", new String[] { String.valueOf(personId) }, null);
			if (cursor != null) {
				orders = new ArrayList<Order>();
				while (cursor.moveToNext()) {
					orders.add(parseCursor2Order(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return orders;
	}

	/**
	 * 获取营养师的未读订单数
	 */
	public int getUnReadOrderCount(Long personId) {
		int count = 0;
		// Counts this person's UN_READ rows by cursor size; the count stays 0 without a cursor.
		Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI, new String[] { "_id" },
				"order_isread = ? AND dietitian_user_id = ? ",
				new String[] { String.valueOf(OrderReadStatus.UN_READ.value()), String.valueOf(personId) }, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	private long getUserId() {
		// -1 when no user id has been saved.
		return SharedPreferencesUtils.getLongPreference(mContext, "user_id", -1L);
	}

	private ContentValues order2ContentValue(Order order) {
		Gson gson = new Gson();
		ContentValues values = new ContentValues();
		values.put("order_id", order.getOrderId());
		values.put("order_no", order.getOrderNo());
		values.put("contact_name", order.getConsumerName());
		values.put("contact_number", order.getConsumerMobile());
		// Taken from preferences, not from the order, so a written row always belongs to whoever
		// is logged in at that moment.
		values.put("dietitian_user_id", getUserId());
		values.put("create_date", order.getCreateDate());
		values.put("integral_date", order.getIntegralDate());
		values.put("order_status", order.getOrderStatus());
		values.put("order_status_string", order.getOrderStatusString());
		values.put("consignee_info", order.getConsigneeInfo());
		values.put("payment_method", order.getOrderPayment());
		values.put("order_isread", order.getIsRead());
		// Gson writes a null list as the text null, which reads back as a null list in
		// parseCursor2Order.
		values.put("products", gson.toJson(order.getProducts()));
		values.put("order_logs", gson.toJson(order.getOrderLogs()));
		return values;
	}

	private Order parseCursor2Order(Cursor cursor) {
		Gson gson = new Gson();
		Order order = new Order();
		order.setOrderId(cursor.getLong(cursor.getColumnIndex("order_id")));
		order.setOrderNo(cursor.getString(cursor.getColumnIndex("order_no")));
		order.setConsumerName(cursor.getString(cursor.getColumnIndex("contact_name")));
		order.setConsumerMobile(cursor.getString(cursor.getColumnIndex("contact_number")));
		order.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
		order.setIntegralDate(cursor.getLong(cursor.getColumnIndex("integral_date")));
		order.setOrderStatus(cursor.getInt(cursor.getColumnIndex("order_status")));
		order.setOrderStatusString(cursor.getString(cursor.getColumnIndex("order_status_string")));
		order.setConsigneeInfo(cursor.getString(cursor.getColumnIndex("consignee_info")));
		order.setOrderPayment(cursor.getString(cursor.getColumnIndex("payment_method")));
		order.setIsRead(cursor.getInt(cursor.getColumnIndex("order_isread")));
		// The TypeToken carries the generic element type, so Gson builds Product objects rather
		// than untyped maps.
		List<Product> products = gson.fromJson(cursor.getString(cursor.getColumnIndex("products")),
				new TypeToken<List<Product>>() {}.getType());
		order.setProducts(products);
		List<OrderLog> orderLogs = gson.fromJson(cursor.getString(cursor.getColumnIndex("order_logs")),
				new TypeToken<List<OrderLog>>() {}.getType());
		order.setOrderLogs(orderLogs);
		return order;
	}
}
