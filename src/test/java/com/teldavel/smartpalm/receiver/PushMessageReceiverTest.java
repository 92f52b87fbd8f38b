/*
 * Sends the push library's MESSAGE_RECEIVED broadcast with a content type and optional JSON
 * extras, as a received push arrives. It then waits for what the receiver does in the background:
 * posting notifications, storing rows or starting an activity. Each test first logs in and drops
 * the notification manager's static instance, so notification counts start fresh. Chat and group
 * pushes share notification id 0, so the later one replaces the earlier. Order pushes use id 1 and
 * store the order as unread for the logged-in user.
 */
package com.teldavel.smartpalm.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.SmartpalmNotificationManager;
import com.teldavel.smartpalm.activitys.OffLineActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.model.ApiOrderDb;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupDb;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMemberDb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/** Pushed WeChat messages, group messages and orders are fetched and notified. */
public class PushMessageReceiverTest extends ServerTestBase {

	@Before
	public void loginAndForgetEarlierNotifications() throws Exception {
		login("10001", "123456");
		// the manager keeps the context and counts of its first caller, which an earlier test's
		// application may be, and has no public member that resets it
		Field instance = SmartpalmNotificationManager.class.getDeclaredField("mNotificationManager");
		instance.setAccessible(true);
		// With the field null, the next caller builds a new manager bound to this test's
		// application.
		instance.set(null, null);
	}

	private void push(String contentType, String extras) {
		Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
				.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, contentType);
		// Extras are optional, and the message, addgroup and offline pushes send none.
		if (extras != null) {
			intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * getNextStartedActivity removes the intent it returns. The one-element array keeps the intent
	 * the polling lambda took so that it is not lost.
	 */
	private Intent nextStarted() throws Exception {
		final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = application.getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * The callable is called again after the wait, so it must return the same notification both
	 * times.
	 */
	private Notification await(final Callable<Notification> notification) throws Exception {
		waitUntil(() -> notification.call() != null);
		return notification.call();
	}

	@Test
	public void pushesAreFetchedNotifiedAndOpenTheMainScreen() throws Exception {
		final ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE));

		push("message", null);
		Notification wx = await(() -> notifications.getNotification(0));
		assertEquals("小宝妈妈(2条新消息)", shadowOf(wx).getContentTitle().toString());
		assertEquals("宝宝最近有点便秘。", shadowOf(wx).getContentText().toString());
		// Tapping opens SmartPalmActivity, and new_intent names the WeChat message case so the
		// main screen knows what to show.
		Intent open = shadowOf(wx.contentIntent).getSavedIntent();
		assertEquals(SmartPalmActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("wx_msg_notify", open.getStringExtra("new_intent"));

		// swiping it away clears its count, so the group message starts a fresh single-sender notification
		wx.deleteIntent.send();
		// The groupid in the extras selects which group's messages are fetched, and it appears in
		// the title.
		push("groupmsg", "{\"groupid\":301}");
		// The group notification reuses id 0, so the test waits for a notification at 0 that is no
		// longer the earlier one.
		Notification group = await(() -> notifications.getNotification(0) != wx ? notifications.getNotification(0) : null);
		assertEquals("宝妈交流群  301(1条新消息)", shadowOf(group).getContentTitle().toString());
		assertEquals("张小宝妈妈 : 大家好！", shadowOf(group).getContentText().toString());

		push("order", "{\"orderid\":7001}");
		// Orders are posted under id 1, so they sit beside the chat notification instead of
		// replacing it.
		Notification order = await(() -> notifications.getNotification(1));
		assertEquals(context.getString(R.string.jpush_order_title), shadowOf(order).getContentTitle().toString());
		assertEquals("order_notify", shadowOf(order.contentIntent).getSavedIntent().getStringExtra("new_intent"));
		// The pushed order id is fetched and stored unread for person 1001, the logged-in user.
		assertEquals(1, new ApiOrderDb(context).getUnReadOrderCount(1001L));
	}

	@Test
	public void addedGroupIsFetchedWithItsMembers() throws Exception {
		push("addgroup", null);
		final ApiWeixinWebGroupDb groups = new ApiWeixinWebGroupDb(context);
		// An addgroup push fetches the groups and then their members in the background, so each is
		// awaited separately.
		waitUntil(() -> groups.getWebGroup(301) != null);
		assertEquals("宝妈交流群", groups.getWebGroups("10001").get(0).getGroupName());
		waitUntil(() -> new ApiWeixinWebGroupMemberDb(context).getWebGroupMember(2001, 301) != null);
	}

	@Test
	public void offlinePushLogsOutAndOpensTheOfflineScreen() throws Exception {
		push("offline", null);
		Intent offline = nextStarted();
		assertEquals(OffLineActivity.class.getName(), offline.getComponent().getClassName());
		// Going offline records the logged-out user's id under last_user_id.
		assertEquals(1001L, SharedPreferencesUtils.getLongPreference(context, "last_user_id", -1L));
	}
}
