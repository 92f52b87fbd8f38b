/*
 * Drives the one-to-one SMS screen, the failed-message menu, the template picker and the
 * multi-recipient sender under Robolectric. It checks two things: what the shadow SmsManager
 * recorded as sent, and which rows the Mms content provider holds. Each activity is built on its
 * own, so the test carries results from one screen to the next itself with receiveResult. Delivery
 * reports are simulated by firing the sent PendingIntent the activity handed to SmsManager. A row
 * is stored at status 0 when sent and moves to status 1 after a successful report.
 */
package com.teldavel.smartpalm.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.MessageMenuActivity1;
import com.teldavel.smartpalm.activitys.MultiSendMessageActivity;
import com.teldavel.smartpalm.activitys.SelectContactsActivity;
import com.teldavel.smartpalm.activitys.SelectMMsCategoryActivity;
import com.teldavel.smartpalm.activitys.SendMessageActivity;
import com.teldavel.smartpalm.entity.Mms;
import com.teldavel.smartpalm.model.ApiMmsDb;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** Sending one SMS, resending or deleting a failed one, inserting a template, and sending to many. */
public class SmsTest extends MemberTestBase {

	/**
	 * Opens the send screen for one contact. The extras carry the server id, name and number that
	 * the later row selections (contact_id = 2001) and destination checks expect, and setup()
	 * takes the activity through create, start and resume so its views and list exist.
	 */
	private SendMessageActivity conversation() {
		Intent intent = new Intent().putExtra("bundle_contact_server_id", 2001L).putExtra("bundle_contact_name", "张小宝")
				.putExtra("bundle_contact_num", "13800000001");
		return Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
	}

	/**
	 * Re-reads the shadow's record on every call, so after a second send it returns the newer
	 * single-part message.
	 */
	private static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The carrier's report on an SMS, delivered as its sent-PendingIntent broadcast. */
	private void reportSent(PendingIntent sent, int resultCode) throws Exception {
		// This overload carries a result code, which is how the activity's receiver tells success
		// from failure. idle() then lets the main looper deliver the broadcast before the caller
		// reads the row status.
		sent.send(context, resultCode, null, (p, i, c, d, e) -> { }, null);
		idle();
	}

	/**
	 * A null selection counts every Mms row, which the tests use to prove that nothing was stored
	 * or that everything was removed.
	 */
	private int count(String selection) {
		Cursor c = context.getContentResolver().query(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void sendsAnSmsAndStoresItsSentState() throws Exception {
		SendMessageActivity a = conversation();
		EditText sms = (EditText) a.findViewById(R.id.et_sms);
		// Two bad inputs are refused before any valid send: an empty field, then a text holding a
		// surrogate-pair emoji. Each gets its own toast, and the zero count after both shows that
		// neither was stored.
		click(a, R.id.send_sms);
		assertEquals("请输入要发送的内容", toast());
		sms.setText("你好\uD83D\uDE00");
		click(a, R.id.send_sms);
		assertEquals("短信不能包含表情", toast());
		assertEquals(0, count(null));

		sms.setText("明天上午来店里领奶粉");
		click(a, R.id.send_sms);
		assertEquals("13800000001", lastSms().getDestinationAddress());
		assertEquals("明天上午来店里领奶粉", lastSms().getText());
		// One send stores one row at status 0, tagged with the contact's server id from the intent
		// and the login id '10001', before any report arrives.
		assertEquals(1, count("status = 0 AND contact_id = 2001 AND dietitian_login_id = '10001'"));
		final ListView list = (ListView) a.findViewById(R.id.list);
		// The list fills asynchronously, so the test waits for the row instead of reading at once.
		waitUntil(() -> rows(list) == 1);
		Cursor row = (Cursor) list.getItemAtPosition(0); // the bubble's time reads as MmsListAdapter's
		assertEquals(TimeUtils.millionToStrings(row.getLong(row.getColumnIndex("date"))), text(list.getChildAt(0), R.id.sms_send_time));
		// A successful report on this message's sent intent moves its row from status 0 to status
		// 1.
		reportSent(lastSms().getSentIntent(), Activity.RESULT_OK);
		assertEquals(1, count("status = 1"));
	}

	@Test
	public void sendsALongSmsAsOneMultipartMessage() throws Exception {
		// a device with an SMS service, which SmsManager asks for the subscription when dividing a text
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
		SendMessageActivity a = conversation();
		String content = "本周六上午九点在门店举办育儿讲座，主题是宝宝辅食添加与营养搭配，到场的会员可以领取试用装一份，"
				+ "另有金币兑换活动，名额有限，请提前回复报名，谢谢";
		// Above 70 characters, the single-part limit for UCS-2 text such as Chinese, SmsManager
		// has to divide the text.
		assertTrue(content.length() > 70);
		((EditText) a.findViewById(R.id.et_sms)).setText(content);
		click(a, R.id.send_sms);
		// The long text must go out as one multipart send, so it shows up in the multipart params
		// rather than as several single sends.
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13800000001", sent.getDestinationAddress());
		assertTrue(sent.getParts().size() > 1);
		// Joining the parts back must give exactly the original text, so no character is lost or
		// repeated at the split points.
		assertEquals(content, String.join("", sent.getParts()));
		// Firing only the last part's report is enough to move the message's row to status 1.
		reportSent(sent.getSentIntents().get(sent.getParts().size() - 1), Activity.RESULT_OK);
		assertEquals(1, count("status = 1"));
	}

	@Test
	public void resendsOrDeletesAFailedSms() throws Exception {
		// The failed message is stored directly, with send state 2 and the conversation's number
		// but no contact id, before the screen opens, so it is the list's only row.
		Mms failed = new Mms();
		failed.setDietitianLoginId("10001");
		failed.setNumber("13800000001");
		failed.setContent("没发出去的短信");
		failed.setDate(1000L);
		failed.setSendState(2);
		long id = new ApiMmsDb(context).addMms(failed);
		SendMessageActivity a = conversation();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitUntil(() -> rows(list) == 1);

		// Tapping the row's indicator opens the message menu and passes the stored row id as
		// msg_id, so the menu's choice names this message.
		list.getChildAt(0).findViewById(R.id.send_loading).performClick();
		Intent menuIntent = next(a);
		assertEquals(id, menuIntent.getLongExtra("msg_id", -1));
		MessageMenuActivity1 menu = Robolectric.buildActivity(MessageMenuActivity1.class, menuIntent).setup().get();
		assertTrue(menu.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// Menu row 0 is resend. Its result code and intent are handed back to the conversation as
		// if the menu had finished.
		clickRow(menu.mListView, 0);
		assertEquals(MessageMenuActivity1.RESULT_MSG_RESEND, shadowOf(menu).getResultCode());
		shadowOf(a).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals("没发出去的短信", lastSms().getText());
		// Resend sends the stored content again and resets that same row to state 0. The empty
		// table after deleting this one id shows that no second row was added.
		assertEquals(0, new ApiMmsDb(context).getMmsById(id).getSendState());

		// Delete is tested by building the menu's result directly: RESULT_MSG_DEL with this msg_id
		// removes the row and leaves the table empty.
		shadowOf(a).receiveResult(menuIntent, MessageMenuActivity1.RESULT_MSG_DEL, new Intent().putExtra("msg_id", id));
		assertEquals(0, count(null));
	}

	@Test
	public void insertsATemplateFromNestedCategories() throws Exception {
		// The top-level picker lists three entries. Row 0 is a category, so tapping it starts a
		// nested picker instead of returning text.
		final SelectMMsCategoryActivity top = Robolectric.buildActivity(SelectMMsCategoryActivity.class).setup().get();
		final ListView list = (ListView) top.findViewById(R.id.list);
		waitUntil(() -> rows(list) == 3);
		clickRow(list, 0); // "节日问候", a category
		Intent nestedIntent = next(top);
		SelectMMsCategoryActivity nested = Robolectric.buildActivity(SelectMMsCategoryActivity.class, nestedIntent).setup().get();
		final ListView nestedList = (ListView) nested.findViewById(R.id.list);
		waitUntil(() -> rows(nestedList) == 2);
		clickRow(nestedList, 0);
		// Picking a template in the nested picker sets RESULT_CODE_CHOOSE_SMS. Passing that result
		// up makes the top picker finish too, and the top picker carries the same result on to
		// whoever started it.
		assertEquals(SelectMMsCategoryActivity.RESULT_CODE_CHOOSE_SMS, shadowOf(nested).getResultCode());
		shadowOf(top).receiveResult(nestedIntent, shadowOf(nested).getResultCode(), shadowOf(nested).getResultIntent());
		assertTrue(top.isFinishing());

		SendMessageActivity a = conversation();
		// choose_sms starts the top picker. Its forwarded result is delivered against the intent
		// it was started with, which fills the text field with the chosen template.
		click(a, R.id.choose_sms);
		shadowOf(a).receiveResult(next(a), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		assertEquals("新春快乐！祝宝宝健康成长，全家幸福安康。", ((EditText) a.findViewById(R.id.et_sms)).getText().toString());
	}

	@Test
	public void sendsOneSmsToManyMembers() throws Exception {
		// The last argument is the server id (11 or 12) that the later intents and stored rows
		// must carry.
		addContact("甲", "13811110001", 1, 11);
		addContact("乙", "13811110002", 1, 12);
		// With menu_index 1, tapping a row opens a single conversation, while select-all followed
		// by OK opens the multi-send screen.
		SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class,
				new Intent().putExtra("menu_index", 1)).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.list);
		waitUntil(() -> rows(list) == 2);
		clickRow(list, 0); // a tapped member gets a one-to-one conversation
		Intent single = next(select);
		// The test does not fix the list order, so the expected server id is derived from the
		// tapped row's number: a number ending in 1 must come with 11, any other with 12.
		assertEquals(single.getStringExtra("bundle_contact_num").endsWith("1") ? 11 : 12,
				single.getLongExtra("bundle_contact_server_id", 0));
		((CheckBox) select.findViewById(R.id.contact_all)).performClick();
		click(select, R.id.select_ok);
		Intent multiIntent = next(select);
		assertEquals(MultiSendMessageActivity.class.getName(), multiIntent.getComponent().getClassName());

		MultiSendMessageActivity multi = Robolectric.buildActivity(MultiSendMessageActivity.class, multiIntent).setup().get();
		((EditText) multi.findViewById(R.id.et_sms)).setText("周末有育儿讲座");
		click(multi, R.id.send_sms);
		// One multi-send stores a separate row for each recipient, each holding its own number and
		// contact id.
		assertEquals(1, count("number = '13811110001' AND contact_id = 11 AND content = '周末有育儿讲座'"));
		assertEquals(1, count("number = '13811110002' AND contact_id = 12 AND content = '周末有育儿讲座'"));
		ListView sent = (ListView) multi.findViewById(R.id.list);
		// The multi-send screen's own list shows the message once, not once per recipient.
		assertEquals(1, rows(sent));
		PendingIntent report = lastSms().getSentIntent(); // messages sent after it keep their own reports
		((EditText) multi.findViewById(R.id.et_sms)).setText("讲座改到周日");
		click(multi, R.id.send_sms);
		// The report for the first message arrives only after a second send. This proves it
		// updates the message it belongs to. Re-populating the list then shows row 0 with its
		// sending indicator hidden.
		reportSent(report, Activity.RESULT_OK);
		shadowOf(sent).populateItems();
		assertEquals(View.GONE, sent.getChildAt(0).findViewById(R.id.send_loading).getVisibility());
	}
}
