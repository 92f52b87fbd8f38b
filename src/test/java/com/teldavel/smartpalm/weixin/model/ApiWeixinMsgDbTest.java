package com.teldavel.smartpalm.weixin.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teldavel.smartpalm.weixin.entity.WXChatEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiWeixinMsgDbTest {

	private static WXChatEntity chat(String number, String content, long date) {
		WXChatEntity chat = new WXChatEntity();
		chat.setChat_user_id("openid-" + number);
		chat.setChat_user_number(number);
		chat.setChat_content_type("text");
		chat.setChat_content(content);
		chat.setChat_dietitain_login_id("1001");
		chat.setChat_date(date);
		return chat;
	}

	@Test
	public void storesMessagesAndListsTheNewestPerUserWithUnreadCounts() {
		Context context = RuntimeEnvironment.getApplication();
		ApiWeixinMsgDb msgDb = new ApiWeixinMsgDb(context);
		msgDb.addWeixinToMsg(chat("13800000001", "早", 1000));
		msgDb.addWeixinToMsg(chat("13900000002", "你好", 2000));
		msgDb.addWeixinToMsg(chat("13800000001", "晚安", 3000));

		List<WXChatEntity> chats = msgDb.getWXChatEntitysGroupByUser("1001");
		assertEquals(2, chats.size());
		assertEquals("晚安", chats.get(0).getChat_content());
		assertEquals("你好", chats.get(1).getChat_content());
		assertEquals(2, msgDb.getUnReadMsgCountByUser("13800000001", "1001"));

		msgDb.updateMsgRead("13800000001", 1, "1001");
		assertEquals(0, msgDb.getUnReadMsgCountByUser("13800000001", "1001"));
		assertEquals(1, msgDb.getUnReadMsgCountByUser("13900000002", "1001"));
	}
}
