package com.teldavel.smartpalm.weixin.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiWeixinWebGroupMsgDbTest {

	private static WXWebGroupMessage msg(long msgId, long groupId, long from, long to, String content) {
		WXWebGroupMessage msg = new WXWebGroupMessage();
		msg.setMsgId(msgId);
		msg.setGroudId(groupId);
		msg.setMemberId(from);
		msg.setMemberName("m" + from);
		msg.setToMemberId(to);
		msg.setMsgContent(content);
		msg.setReceiveTimes(msgId * 1000);
		return msg;
	}

	@Test
	public void storesGroupMessagesAndGroupsThemPerGroupAndPerAtConversation() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.setStringPreference(context, "login_id", "1001");
		ApiWeixinWebGroupMsgDb msgDb = new ApiWeixinWebGroupMsgDb(context);
		msgDb.addWebGroupMsgs(Arrays.asList(msg(1, 10, 5, 0, "大家好"), msg(2, 20, 6, 0, "hi"),
				msg(3, 10, 5, 7, "@营养师"), msg(4, 10, 8, 0, "收到")));

		List<WXWebGroupMessage> groups = msgDb.getWXWebGroupMessagesGroupByGroup("1001");
		assertEquals(2, groups.size());
		assertEquals("收到", groups.get(0).getMsgContent());
		assertEquals("收到", msgDb.getLastWXWebGroupMessage("1001", 10).getMsgContent());
		assertEquals(3, msgDb.getUnReadWebGroupMsgCount(10));

		List<WXWebGroupMessage> atChats = msgDb.getWXWebGroupMessagesGroupByToMember("1001", 7);
		assertEquals(1, atChats.size());
		assertEquals(1, msgDb.getUnReadGroupMsgAtCount(10, 5, 7));

		msgDb.updateWebGroupMsgReadStatus(10, true);
		assertEquals(0, msgDb.getUnReadWebGroupMsgCount(10));
		assertEquals(1, msgDb.getUnReadWebGroupMsgCount(20));
	}
}
