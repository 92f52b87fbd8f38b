/*
 * Walks ApiOrderDb through storing orders, listing them and counting unread ones for the user id
 * kept in shared preferences. Orders are stored under user_id 7, so the counts for user 8 are
 * zero. Listing puts the newest createDate first, and products survive storage. updateOrder makes
 * an order no longer unread. After a second addOrderList holding orders 1 and 2, one unread
 * remains. Deleting order 1 then leaves none, which shows that order 1 is the remaining unread
 * one.
 */
package com.teldavel.smartpalm.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.api.Order;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiOrderDbTest {

	private static Order order(long id, long createDate) {
		return new Gson().fromJson("{\"orderId\":" + id + ",\"createDate\":" + createDate
				+ ",\"consumerName\":\"张三\",\"products\":[{\"name\":\"奶粉\",\"count\":2}]}", Order.class);
	}

	@Test
	public void storesPendingOrdersAndCountsUnreadUntilTheirDetailIsSeen() {
		Context context = RuntimeEnvironment.getApplication();
		// Stored orders take their owner from this preference, so it has to be set before
		// ApiOrderDb adds anything.
		SharedPreferencesUtils.setLongPreference(context, "user_id", 7);
		ApiOrderDb orderDb = new ApiOrderDb(context);
		orderDb.addOrderList(Arrays.asList(order(1, 1000), order(2, 2000)));
		orderDb.addOrder(order(3, 3000));

		List<Order> orders = orderDb.getOrderList(7L);
		assertEquals(3, orders.size());
		// Order 3 has createDate 3000, the newest, and comes first. Order 1, at 1000, comes last
		// at index 2.
		assertEquals(3, orders.get(0).getOrderId());
		assertEquals(2, orders.get(2).getProducts().get(0).getCount());
		assertEquals(3, orderDb.getUnReadOrderCount(7L));
		assertEquals(0, orderDb.getUnReadOrderCount(8L));

		// Updating order 2 takes the unread count from 3 to 2.
		orderDb.updateOrder(order(2, 2000));
		assertEquals(2, orderDb.getUnReadOrderCount(7L));
		orderDb.addOrderList(Arrays.asList(order(1, 1000), order(2, 2000)));
		assertEquals(1, orderDb.getUnReadOrderCount(7L));

		orderDb.deleteByOrderId(1);
		assertEquals(0, orderDb.getUnReadOrderCount(7L));
	}
}
