/*
 * Seeds follower and group messages from the test server through NetRequestControl and adds group
 * messages locally. It then opens the main screen's WeChat tab and checks each conversation row's
 * title, last message and unread count. The list must follow database changes while it is open: a
 * newer follower message becomes a new top row without reopening. In these tests, a group message
 * to member 1001 forms its own thread, while one to member 0 is counted in the group's row.
 */
package com.teldavel.smartpalm.wechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.SmartPalmApplication;
import com.teldavel.smartpalm.activitys.ChatMessageActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.utils.Constant;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.WXMessage;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;
import com.teldavel.smartpalm.weixin.model.ApiWeixinMsgDb;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMsgDb;

import org.junit.Test;

import java.util.List;

/** The WeChat notification opens the main screen's WeChat tab, listing followers, groups and @-threads. */
public class ChatListJobTest extends WeChatTestBase {

	@Test
	public void listsConversationsNewestFirstWithUnreadCountsAndFollowsNewMessages() throws Exception {
		fetchFollowerAndGroupMessages();
		new ApiWeixinWebGroupMsgDb(context).addWebGroupMsg(groupMsg(9, 2001, "张小宝妈妈", 1001, "王老师在吗", 90));

		SmartPalmActivity main = openChatList();
		// Opening the chat list records the WeChat tab as selected in the application's shared
		// state.
		assertEquals(Constant.SMART_PALM_TAB_WECHART, SmartPalmApplication.getApp().getSelectFragmentIndex());
		final ListView list = (ListView) main.findViewById(R.id.list);
		// The three rows are the follower thread, the group and the thread made by the message
		// just added.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertRow(list, 0, "小宝妈妈", "宝宝最近有点便秘。", "2");
		assertRow(list, 1, "宝妈交流群  301", "王营养:欢迎加入宝妈交流群。", "3");
		// The added message is dated 90 minutes back, so its thread sorts last.
		assertRow(list, 2, "张小宝妈妈", "张小宝妈妈:王老师在吗", "1");
		// The tab badge is the sum of the rows' unread counts: 2 + 3 + 1 = 6.
		assertEquals("6", ((TextView) main.findViewById(R.id.unread_msg)).getText().toString());

		// An image message from a second follower, dated a second ahead, becomes the newest row.
		// It shows the image placeholder text instead of its text field.
		new ApiWeixinMsgDb(context).addWexinFromMsgs(new Gson().fromJson("[{fromUserName:'oWX0000002',memberName:'萌萌妈',memberPhoneNum:'13800000002',msgType:'image',createTime:"
				+ (System.currentTimeMillis() + 1000) + ",text:'x'}]", new TypeToken<List<WXMessage>>() {}.getType()));
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertRow(list, 0, "萌萌妈", context.getString(R.string.image_msg), "1");

		// After the insert, row 1 is the first follower. Clicking it opens that follower's chat,
		// keyed by the openid.
		list.performItemClick(row(list, 1), 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("oWX0000001", open.getStringExtra("chat_openid"));
	}

	@Test
	public void keepsAPrivateGroupChatWhenANewerGroupMessageHasTheSameIdSum() throws Exception {
		fetchFollowerAndGroupMessages();
		ApiWeixinWebGroupMsgDb db = new ApiWeixinWebGroupMsgDb(context);
		// The message to member 1001 is dated 30 minutes back and the one to member 0 is dated 10
		// minutes back.
		db.addWebGroupMsg(groupMsg(9, 2001, "张小宝妈妈", 1001, "王老师在吗", 30));
		db.addWebGroupMsg(groupMsg(10, 3002, "李妈妈", 0, "我也想问问", 10));

		SmartPalmActivity main = openChatList();
		final ListView list = (ListView) main.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Waiting for any row and then requiring exactly three checks that the newer group message
		// neither adds a thread nor absorbs the private one.
		assertEquals(3, list.getAdapter().getCount());
		// The group row holds the newer message, so it leads, and its count rises from 3 to 4.
		assertRow(list, 0, "宝妈交流群  301", "李妈妈:我也想问问", "4");
		assertRow(list, 2, "张小宝妈妈", "张小宝妈妈:王老师在吗", "1");
	}

	/**
	 * Starts both fetches and waits until the shared counter, handed to both callbacks, reaches 2.
	 */
	private void fetchFollowerAndGroupMessages() throws Exception {
		final int[] fetched = new int[1];
		NetRequestControl control = new NetRequestControl();
		control.getWeixinMsgs(context, "1001", counting(fetched));
		control.getWeixinWebGroupMsgs(context, 301, -1, 20, 1001, 0, false, false, true, counting(fetched));
		waitUntil(() -> fetched[0] == 2);
	}

	/**
	 * Builds a delivered message in group 301. minutesAgo is turned into milliseconds before now,
	 * so 30 gives 1,800,000 ms earlier.
	 */
	private static WXWebGroupMessage groupMsg(long msgId, long from, String fromName, long to, String content, int minutesAgo) {
		WXWebGroupMessage msg = new WXWebGroupMessage();
		msg.setGroudId(301);
		msg.setGroupName("宝妈交流群");
		msg.setMsgId(msgId);
		msg.setMemberId(from);
		msg.setMemberName(fromName);
		msg.setToMemberId(to);
		msg.setMsgContent(content);
		msg.setReceiveTimes(System.currentTimeMillis() - minutesAgo * 60000L);
		msg.setChatStatus(ChatStatus.SUCESS.value());
		return msg;
	}

	/**
	 * Compares one row's displayed title, last-message text and unread count as strings.
	 */
	private static void assertRow(ListView list, int position, String title, String content, String count) {
		View row = row(list, position);
		assertEquals(title, text(row, R.id.user_name));
		assertEquals(content, text(row, R.id.msg_content));
		assertEquals(count, text(row, R.id.msg_count));
	}
}
