package com.teldavel.smartpalm.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetra.pull.lib.PullToRefreshListView;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.ChatMessageActivity;
import com.teldavel.smartpalm.activitys.ChatMessageWebGroupActivity;
import com.teldavel.smartpalm.activitys.GroupMemberMenuActivity;
import com.teldavel.smartpalm.adapter.ChatListAdapter;
import com.teldavel.smartpalm.adapter.ChatMessageAdapter;
import com.teldavel.smartpalm.adapter.ChatMessageWebGroupAdapter;
import com.teldavel.smartpalm.utils.Server;
import com.teldavel.smartpalm.weixin.entity.Chat;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.WXChatEntity;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules and error paths the WeChat screens rest on. */
public class WeChatRulesTest extends WeChatTestBase {

	private static WXChatEntity voice(long durationMillis, long date) {
		WXChatEntity e = new WXChatEntity();
		e.setChat_content_type("voice");
		e.setDuration(durationMillis);
		e.setChat_date(date);
		return e;
	}

	@Test
	public void voiceLengthRoundsUpUnderOneSecondAndHalfUpAboveAndTimeShowsAfterFiveMinutes() {
		long t = 1000000000000L;
		List<WXChatEntity> msgs = Arrays.asList(voice(300, t), voice(2500, t + 300000), voice(2400, t + 600001), voice(0, t + 600001));
		ListView parent = new ListView(context);
		ChatMessageAdapter adapter = new ChatMessageAdapter(context, msgs, "13800000001");
		String[] lengths = { " 1''", " 3''", " 2''", " 0''" };
		int[] times = { View.VISIBLE, View.GONE, View.VISIBLE, View.GONE };
		for (int i = 0; i < 4; i++) {
			View row = adapter.getView(i, null, parent);
			assertEquals(lengths[i], text(row, R.id.voice_duraion));
			assertEquals(times[i], row.findViewById(R.id.tv_sendtime).getVisibility());
		}
	}

	@Test
	public void groupRowsNameTheAddresseeOnlyInTheGroupViewAndTheSenderTypeForOthers() {
		WXWebGroupMessage m = new WXWebGroupMessage();
		m.setMemberId(2001);
		m.setMemberName("张小宝妈妈");
		m.setMemberTypeName("会员");
		m.setToMemberId(1001);
		m.setToMemberName("王营养");
		m.setMsgContent("在吗");
		List<WXWebGroupMessage> msgs = Arrays.asList(m);
		ListView parent = new ListView(context);
		View inGroup = new ChatMessageWebGroupAdapter(context, msgs, 1001, false).getView(0, null, parent);
		View inPrivate = new ChatMessageWebGroupAdapter(context, msgs, 1001, true).getView(0, null, parent);
		assertEquals("@ 王营养   在吗", bubble(inGroup));
		assertEquals("(会员)  张小宝妈妈", text(inGroup, R.id.tv_username));
		assertEquals("在吗", bubble(inPrivate));
	}

	private static String bubble(View row) {
		return ((TextView) ((ViewGroup) row.findViewById(R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void unreadBadgeIsCappedAt99AndHiddenAtZero() {
		ChatListAdapter adapter = new ChatListAdapter(context, "10001", "王营养");
		List<Chat> chats = new ArrayList<Chat>();
		for (int count : new int[] { 150, 0 }) {
			Chat c = new Chat();
			c.setChatCount(count);
			c.setChatType(0);
			chats.add(c);
		}
		adapter.addData(chats);
		ListView parent = new ListView(context);
		assertEquals("99+", text(adapter.getView(0, null, parent), R.id.msg_count));
		assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.msg_count).getVisibility());
	}

	@Test
	public void followerChatWithoutOpenIdClosesAtOnce() {
		ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class,
				new Intent(context, ChatMessageActivity.class).putExtra("chat_number", "13800000001")).create().get();
		assertTrue(chat.isFinishing());
	}

	/** Re-adding a muted member clears both flags; one who is only removed keeps the other flags. */
	@Test
	public void readdingARemovedMemberKeepsItsOtherFlags() {
		GroupMemberMenuActivity menu = Robolectric.buildActivity(GroupMemberMenuActivity.class,
				new Intent().putExtra("group_member_status", 5L)).setup().get();
		shadowOf(menu.mListView).populateItems();
		menu.mListView.performItemClick(menu.mListView.getChildAt(0), 0, 0);
		assertEquals(1, shadowOf(menu).getResultIntent().getIntExtra("group_member_status", -1));
	}

	@Test
	public void groupMessageThatFailedToSendIsResentFromItsFailedIcon() throws Exception {
		Server.getInstance().setmAddress("http://127.0.0.1:1");
		ChatMessageWebGroupActivity chat = Robolectric.buildActivity(ChatMessageWebGroupActivity.class,
				new Intent(context, ChatMessageWebGroupActivity.class).putExtra("extra_web_group_id", 301L)).setup().get();
		final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
		((EditText) chat.findViewById(R.id.et_msg)).setText("明天见");
		chat.findViewById(R.id.send_msg).performClick();
		final WXWebGroupMessage sent = (WXWebGroupMessage) list.getAdapter().getItem(0);
		waitUntil(() -> sent.getChatStatus() == ChatStatus.FAIL.value());
		Server.getInstance().setmAddress(server.getAddress());

		row(list, 0).findViewById(R.id.send_failure).performClick();
		choose(chat, "重发");
		waitUntil(() -> sent.getChatStatus() == ChatStatus.SUCESS.value());
		assertEquals(3, sent.getMsgId());
		assertEquals("明天见", table("groupMsgs").get(2).getAsJsonObject().get("msgContent").getAsString());
	}
}
