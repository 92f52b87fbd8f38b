package com.teldavel.smartpalm.wechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvetra.pull.lib.PullToRefreshListView;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.ChatMessageWebGroupActivity;
import com.teldavel.smartpalm.activitys.GroupMembersActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper.GroupMemberColumns;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper.WeChatWebGroupColumns;
import com.teldavel.smartpalm.weixin.api.WebGroupMemberStatus;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMemberDb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Group 301 "宝妈交流群" (ChatMessageWebGroupActivity, GroupMembersActivity). */
public class GroupChatJobTest extends WeChatTestBase {
	private ActivityController<ChatMessageWebGroupActivity> controller;
	private ChatMessageWebGroupActivity chat;
	private ListView list;

	/** The group, its members and its two messages come from the server as the push and sync paths fetch them. */
	@Before
	public void fetchGroup() throws Exception {
		final int[] done = new int[1];
		new NetRequestControl().getWeixinWebGroupMsgs(context, 301, -1, 20, 1001, 0, false, false, true, counting(done));
		waitUntil(() -> done[0] == 1);
	}

	private void open(long withMember, String memberName) throws Exception {
		Intent intent = new Intent(context, ChatMessageWebGroupActivity.class).putExtra("extra_web_group_id", 301L)
				.putExtra("extra_web_group_name", "宝妈交流群");
		if (withMember != 0) {
			intent.putExtra("extra_web_group_from_member_id", withMember).putExtra("extra_web_group_from_member_name", memberName);
		}
		controller = Robolectric.buildActivity(ChatMessageWebGroupActivity.class, intent).setup();
		chat = controller.get();
		list = ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
	}

	private void shows(final int count) throws Exception {
		waitUntil(() -> list.getAdapter().getCount() == count);
	}

	private void type(String text) {
		((EditText) chat.findViewById(R.id.et_msg)).setText(text);
		chat.findViewById(R.id.send_msg).performClick();
	}

	private WXWebGroupMessage shown(int position) {
		return (WXWebGroupMessage) list.getAdapter().getItem(position);
	}

	private JsonObject lastOnServer() {
		return table("groupMsgs").get(table("groupMsgs").size() - 1).getAsJsonObject();
	}

	private void menuItem(int id) {
		chat.findViewById(R.id.chat_menu).performClick();
		shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void chatsInTheGroup() throws Exception {
		open(0, null);
		shows(2);
		assertEquals("宝妈交流群  301", text(chat.findViewById(R.id.title_bar), R.id.title));
		assertEquals("大家好！", shown(0).getMsgContent());
		type("周六有育儿讲座");
		final WXWebGroupMessage mine = shown(2);
		waitUntil(() -> mine.getChatStatus() == ChatStatus.SUCESS.value());
		JsonObject sent = lastOnServer();
		assertEquals("周六有育儿讲座", sent.get("msgContent").getAsString());
		assertEquals(1001, sent.get("memberId").getAsLong());
		assertEquals(0, sent.get("toMemberId").getAsLong());
		assertEquals(sent.get("msgId").getAsLong(), mine.getMsgId());
		assertEquals(1, rows(WeChatWebGroupColumns.CONTENT_URI, "web_group_msg_id=? AND web_group_chat_status=?",
				String.valueOf(mine.getMsgId()), String.valueOf(ChatStatus.SUCESS.value())));
	}

	@Test
	public void aMessageSentJustBeforeLeavingDoesNotCountAsUnread() throws Exception {
		open(0, null);
		shows(2);
		type("明天见");
		final WXWebGroupMessage mine = shown(2);
		controller.pause().stop();
		waitUntil(() -> mine.getChatStatus() == ChatStatus.SUCESS.value());
		SmartPalmActivity main = openChatList();
		final ListView chats = (ListView) main.findViewById(R.id.list);
		waitUntil(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 0);
		View group = row(chats, 0);
		assertEquals("王营养:明天见", text(group, R.id.msg_content));
		assertEquals("0", text(group, R.id.msg_count));
	}

	@Test
	public void privateChatWithOneMemberIsRefusedOnceTheMemberLeft() throws Exception {
		open(2001, "张小宝妈妈");
		assertEquals("张小宝妈妈", text(chat.findViewById(R.id.title_bar), R.id.title));
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.chat_menu).getVisibility());
		type("宝宝便秘可以多喝水");
		waitUntil(() -> list.getAdapter().getCount() == 1 && shown(0).getChatStatus() == ChatStatus.SUCESS.value());
		assertEquals(2001, lastOnServer().get("toMemberId").getAsLong());

		new ApiWeixinWebGroupMemberDb(context).updateGroupMemberStatus(301, 2001, WebGroupMemberStatus.QUIT_GROUP.value()); // 移出群聊 keeps the row
		int onServer = table("groupMsgs").size();
		type("还在吗");
		assertEquals(context.getString(R.string.warn_group_member_quited_group), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(onServer, table("groupMsgs").size());
	}

	@Test
	public void copiesAndRecallsAGroupMessage() throws Exception {
		open(0, null);
		shows(2);
		long local = shown(1).getId();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		choose(chat, "复制");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("欢迎加入宝妈交流群。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		choose(chat, "删除");
		shows(1);
		assertEquals(0, rows(WeChatWebGroupColumns.CONTENT_URI, "_id=?", String.valueOf(local)));
		assertEquals(1, table("groupMsgs").size());
	}

	@Test
	public void clearsTheGroupHistoryButKeepsPrivateChats() throws Exception {
		open(2001, "张小宝妈妈");
		type("私聊一句");
		waitUntil(() -> list.getAdapter().getCount() == 1 && shown(0).getChatStatus() == ChatStatus.SUCESS.value());
		open(0, null);
		shows(3);
		menuItem(R.id.tv_clear_msg_item);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shows(0);
		assertEquals(1, rows(WeChatWebGroupColumns.CONTENT_URI, "web_group_group_id=301"));
		assertEquals(1, rows(WeChatWebGroupColumns.CONTENT_URI, "web_group_to_member_id=2001 AND web_group_is_clear=1"));
		assertEquals(3, table("groupMsgs").size());
	}

	@Test
	public void mutesRemovesAndReaddsAMember() throws Exception {
		open(0, null);
		menuItem(R.id.tv_group_members_item);
		Intent members = shadowOf(chat).getNextStartedActivity();
		assertEquals(301L, members.getLongExtra("extra_web_group_id", -1));
		GroupMembersActivity screen = Robolectric.buildActivity(GroupMembersActivity.class, members).setup().get();
		final ListView memberList = (ListView) screen.findViewById(R.id.list);
		waitUntil(() -> memberList.getAdapter().getCount() == 3);

		change(screen, memberList, 1, "禁言", 2);
		change(screen, memberList, 1, "移出群聊", 6);
		assertEquals(View.VISIBLE, row(memberList, 1).findViewById(R.id.iv_group_member_status).getVisibility());
		change(screen, memberList, 1, "加入群聊", 0);
		change(screen, memberList, 2, "解除禁言", 0);
		assertEquals(View.GONE, row(memberList, 2).findViewById(R.id.iv_group_member_status).getVisibility());
	}

	/** Taps a member, picks a menu item, and waits until the server and the stored member have the new status. */
	private void change(GroupMembersActivity screen, final ListView memberList, final int position, String item, final int status) throws Exception {
		Cursor member = (Cursor) memberList.getAdapter().getItem(position);
		final long memberId = member.getLong(member.getColumnIndex("member_id"));
		memberList.performItemClick(row(memberList, position), position, 0);
		choose(screen, item);
		waitUntil(() -> rows(GroupMemberColumns.CONTENT_URI, "member_id=? AND status=?", String.valueOf(memberId), String.valueOf(status)) == 1);
		waitUntil(() -> { Cursor c = (Cursor) memberList.getAdapter().getItem(position); return c.getInt(c.getColumnIndex("status")) == status; });
		JsonObject group = table("groups").get(0).getAsJsonObject();
		for (int i = 0; i < 3; i++) {
			JsonObject m = group.getAsJsonArray("members").get(i).getAsJsonObject();
			if (m.get("memberId").getAsLong() == memberId) {
				assertEquals(status, m.get("status").getAsInt());
			}
		}
	}
}
