/*
 * Exercises the to-do tab of the main screen, which is a list of rows with counts. Row 1 holds the
 * orders, row 2 holds the birthday reminders and row 7 holds the goods list that opens the WeMall
 * page. Each test logs in before it calls openTodoTab(), because that helper does not log in.
 * Clicking a row starts an activity, which is then built from the captured intent. Reminder state
 * is checked on both sides: the local unread count, and the "status" field of the server's reminds
 * table.
 */
package com.teldavel.smartpalm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.SmartPalmSyncManager;
import com.teldavel.smartpalm.activitys.OrderDetailActivity;
import com.teldavel.smartpalm.activitys.OrderListActivity;
import com.teldavel.smartpalm.activitys.RemindListActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.activitys.WeMallActivity;
import com.teldavel.smartpalm.model.ApiOrderDb;
import com.teldavel.smartpalm.model.ApiRemindDb;
import com.teldavel.smartpalm.net.api.Order;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.util.Scanner;

/** The main screen's to-do tab: orders, reminders and the WeMall page. */
public class TodoFragmentTest extends ServerTestBase {

	/**
	 * Set by openTodoTab(); tests read started intents from it.
	 */
	private SmartPalmActivity main;

	/**
	 * Takes the list from the fragment in content_view after idle(), and populateItems() makes its
	 * rows real views so getChildAt works.
	 */
	private ListView openTodoTab() throws Exception {
		main = Robolectric.buildActivity(SmartPalmActivity.class).setup().get();
		main.findViewById(R.id.layout_tab_work_remind).performClick();
		idle();
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_view)
				.getView().findViewById(R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void pendingOrderIsCountedListedAndMarkedReadWhenOpened() throws Exception {
		login("10001", "123456");
		new ApiOrderDb(context).addOrder(new Gson().fromJson("{\"orderId\":7001,\"personId\":1001,\"createDate\":1000,"
				+ "\"consumerName\":\"张小宝妈妈\",\"consumerMobile\":\"13800000001\",\"orderStatusString\":\"新订单\"}",
				Order.class));
		ListView todo = openTodoTab();
		// One pending local order makes the order row show a count of 1.
		assertEquals("1", text(todo.getChildAt(1), R.id.tv_todo_count));

		shadowOf(todo).performItemClick(1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.list);
		shadowOf(list).populateItems();
		assertEquals("13800000001(张小宝妈妈)", text(list.getChildAt(0), R.id.tv_consumer_num_name));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_unread).getVisibility());

		// Opening an order must hide its unread mark on the next population and pass the order ID
		// 7001 to the detail screen.
		shadowOf(list).performItemClick(0);
		shadowOf(list).populateItems();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_unread).getVisibility());
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7001L, detail.getLongExtra("order_order_id", -1));
	}

	@Test
	public void aRecycledOrderRowDropsTheProductsOfTheOrderBefore() throws Exception {
		// Adds a second new order, with no products field, to the server seed before login so that
		// the list gets two orders.
		serverState().getAsJsonArray("orders").add(new Gson().fromJson("{\"orderId\":7003,"
				+ "\"personId\":1001,\"createDate\":1000,\"orderStatus\":0,\"orderStatusString\":\"新订单\"}", JsonObject.class));
		login("10001", "123456");
		ListView todo = openTodoTab();
		shadowOf(todo).performItemClick(1);
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListAdapter adapter = ((ListView) orders.findViewById(R.id.list)).getAdapter();
		// Finds which of the two positions holds the order with products; if item 0 has none,
		// position 1 is used and position 0 is the other one.
		int withProducts = ((Order) adapter.getItem(0)).getProducts() == null ? 1 : 0;
		View row = adapter.getView(withProducts, null, null);
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.ll_order_products)).getChildCount());
		// The row view is handed back as convertView for the order without products, and the
		// product rows it had before must be cleared to 0.
		adapter.getView(1 - withProducts, row, null);
		assertEquals(0, ((ViewGroup) row.findViewById(R.id.ll_order_products)).getChildCount());
	}

	/**
	 * Reads the "status" of the given index in the server's reminds table; the test treats 0 as
	 * unread and 1 as read.
	 */
	private int serverStatus(int remind) {
		return table("reminds").get(remind).getAsJsonObject().get("status").getAsInt();
	}

	@Test
	public void reminderTypeIsListedAndMarkedDoneWhenOpened() throws Exception {
		login("10001", "123456");
		ListView todo = openTodoTab();
		// 立即同步 runs after the sync that login started: neither reports the seed's reminders read
		final boolean[] synced = new boolean[1];
		// The sync started by login may still be running, so another task is queued and the test
		// waits for its callback before checking the server.
		SmartPalmSyncManager.getInstance(context).execTask(
				new SmartPalmSyncManager.Task(1, 1, (code, msg) -> synced[0] = true));
		waitUntil(() -> synced[0]);
		// After both syncs the two seeded reminders are still unread on the server.
		assertEquals(0, serverStatus(0) + serverStatus(1));
		shadowOf(todo).populateItems();
		assertEquals("1", text(todo.getChildAt(2), R.id.tv_todo_count));

		shadowOf(todo).performItemClick(2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Opening the row marks its one reminder read locally, so the unread count falls by one,
		// while the other reminder stays unread.
		assertEquals(1, new ApiRemindDb(context).getRemindUnReadCount());
		// The server is updated asynchronously, and only for the reminder that was opened.
		waitUntil(() -> serverStatus(0) == 1);
		assertEquals(0, serverStatus(1));
		idle();
		shadowOf(todo).populateItems();
		// With nothing unread left in that type, the count label is hidden rather than showing 0.
		assertEquals(View.GONE, todo.getChildAt(2).findViewById(R.id.tv_todo_count).getVisibility());

		RemindListActivity remind = Robolectric.buildActivity(RemindListActivity.class, intent).setup().get();
		assertEquals(context.getString(R.string.desc_todo_birthday), text(remind.getWindow().getDecorView(), R.id.title));
		final ListView list = (ListView) remind.findViewById(R.id.list);
		// The list loads asynchronously and must end with the single birthday reminder.
		waitUntil(() -> list.getCount() > 0);
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertEquals("张小宝明天生日", text(list.getChildAt(0), R.id.remind_content));
	}

	@Test
	public void goodsListRowOpensTheWeMallPage() throws Exception {
		login("10001", "123456");
		ListView todo = openTodoTab();
		assertEquals(context.getString(R.string.desc_todo_good_list), text(todo.getChildAt(7), R.id.tv_todo_name));

		shadowOf(todo).performItemClick(7);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WeMallActivity.class.getName(), intent.getComponent().getClassName());
		WeMallActivity mall = Robolectric.buildActivity(WeMallActivity.class, intent).setup().get();
		assertEquals(context.getString(R.string.desc_wemall_title), text(mall.getWindow().getDecorView(), R.id.title));
		String url = shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page URL is the test server's address plus the shop path.
		assertEquals(server.getAddress() + "/mall.ifserver/ecommerce/shopView", url);
		// The "\\A" delimiter makes the Scanner return the whole response body as one token.
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("<li>婴儿湿巾 50金币</li>"));
	}
}
