/*
 * Drives the "Me" tab of the main screen against the test server after logging in as "10001". Each
 * test opens the tab with openMe(), clicks a row and then checks one of three things. It may check
 * the intent that was started, which is captured by the Robolectric shadow and sometimes used to
 * build the next activity. It may check the preferences and local tables that the click changed.
 * It may check what the server backend received, as with the sync test and the mailed log.
 * Background work is awaited with waitUntil, waitForToast or idle, never assumed finished.
 */
package com.teldavel.smartpalm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renvetra.log.LogService;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.activitys.AboutActivity;
import com.teldavel.smartpalm.activitys.CoinLogsActivity;
import com.teldavel.smartpalm.activitys.ContactSynutraActivity;
import com.teldavel.smartpalm.activitys.LoginActivity;
import com.teldavel.smartpalm.activitys.OrderListActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.activitys.UserInfoActivity;
import com.teldavel.smartpalm.entity.CallLog;
import com.teldavel.smartpalm.entity.Mms;
import com.teldavel.smartpalm.model.ApiCallLogDb;
import com.teldavel.smartpalm.model.ApiCoinLogDb;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.model.ApiMmsDb;
import com.teldavel.smartpalm.model.ApiNoticeDb;
import com.teldavel.smartpalm.model.ApiOrderDb;
import com.teldavel.smartpalm.model.ApiRemindDb;
import com.teldavel.smartpalm.net.api.ApiCoinRecordAdd;
import com.teldavel.smartpalm.net.api.Order;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/** The "Me" tab of the main screen. */
public class MeFragmentTest extends ServerTestBase {

	/**
	 * Set by openMe(), so every helper and test here must call openMe() before using it.
	 */
	private SmartPalmActivity main;

	/**
	 * Logs in first because the main screen and the tab read the logged-in dietitian; idle() lets
	 * the tab's fragment finish loading before any view is looked up.
	 */
	private void openMe() throws Exception {
		login("10001", "123456");
		main = Robolectric.buildActivity(SmartPalmActivity.class).setup().get();
		main.findViewById(R.id.layout_tab_me).performClick();
		idle();
	}

	/**
	 * Returns null when the click started no activity, so callers that use the result expect one
	 * to be started.
	 */
	private Intent click(int id) throws Exception {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void logsOutFromTheProfile() throws Exception {
		openMe();
		main.findViewById(R.id.rl_user_info).performClick();
		ShadowActivity.IntentForResult info = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserInfoActivity.class.getName(), info.intent.getComponent().getClassName());
		// Feeding back the logout result code, with no data, is what makes the main screen go to
		// login and finish.
		shadowOf(main).receiveResult(info.intent, UserInfoActivity.RESULT_CODE_LOGOUT, null);

		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The access token is cleared asynchronously, so the test polls until the preference reads
		// null.
		waitUntil(() -> SharedPreferencesUtils.getStringPreference(context, "user_accesstoken", null) == null);
	}

	@Test
	public void setsTheSyncFrequency() throws Exception {
		openMe();
		main.findViewById(R.id.ll_sync_hz).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog stores the item index itself, so item 2 saves 2 under "sync_frequency" and
		// its label "1小时" is shown in the row.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(2, SharedPreferencesUtils.getIntPreference(context, "sync_frequency", -1));
		assertEquals("1小时", text(main.getWindow().getDecorView(), R.id.tv_sync_hz));
	}

	private void syncNow() throws Exception {
		// Clears earlier toasts so waitForToast only matches the toast from this sync.
		ShadowToast.reset();
		main.findViewById(R.id.tv_sync_now).performClick();
		waitForToast(R.string.sync_sucess);
	}

	@Test
	public void syncsNowBringingTheServersDataAndSendingTheLogs() throws Exception {
		openMe();
		// A call log and an SMS that have not been synced yet; the sync must upload both and then
		// report no unsynced rows for "10001".
		CallLog call = new CallLog();
		call.setDietitianLoginId("10001");
		call.setNumber("13800000001");
		call.setDate(1000L);
		call.setContactId(2001);
		new ApiCallLogDb(context).addCallLog(call);
		Mms mms = new Mms();
		mms.setDietitianLoginId("10001");
		mms.setNumber("13800000001");
		mms.setContent("您好");
		mms.setContactId(2001);
		new ApiMmsDb(context).addMms(mms);

		syncNow();
		// These counts come from the server seed that the sync brings down: one contact, two
		// notices and one order for person 1001.
		assertEquals(1, new ApiContactDb(context).getAllContacts().size());
		assertEquals(2, new ApiNoticeDb(context).getNoticeList().size());
		assertEquals(1, new ApiOrderDb(context).getOrderList(1001L).size());
		assertTrue(new ApiCallLogDb(context).getNoSyncCallLogs("10001").isEmpty());
		assertTrue(new ApiMmsDb(context).getNoSyncMmses("10001").isEmpty());
		// the reminds stay unread until their list is opened
		assertEquals(2, new ApiRemindDb(context).getRemindUnReadCount());
		// A second sync must not reset or add to the unread count.
		syncNow();
		assertEquals(2, new ApiRemindDb(context).getRemindUnReadCount());
	}

	@Test
	public void turnsLoggingOnAndOff() throws Exception {
		// Logging depends on mounted external storage, so the shadow must report it as mounted
		// before the tab reads the state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMe();
		Switch log = (Switch) main.findViewById(R.id.switch_log);
		log.setChecked(true);
		// Checking the switch starts the log service, and unchecking it stops the same service.
		assertEquals(LogService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		log.setChecked(false);
		assertEquals(LogService.class.getName(),
				shadowOf(main).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void sendsTheLogToSupport() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A log file is written at the service's own path so that it goes out as an attachment.
		File log = new File(LogService.LOGFILE_PATH);
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "log line".getBytes("UTF-8"));
		openMe();
		main.findViewById(R.id.tv_send_db).performClick();
		waitForToast(R.string.info_send_db_success);
		assertEquals(1, server.backend().mails().size());
		// The backend keeps each mail as its raw text under "data"; reparsing it with JavaMail
		// gives the subject and the parts.
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(
				server.backend().mails().get(0).get("data").getAsString().getBytes(StandardCharsets.UTF_8)));
		assertTrue(mail.getSubject().startsWith("10001 "));
		Multipart parts = (Multipart) mail.getContent();
		assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith("appVersion = 1.0"));
		// There are three parts: a body that starts with the app version, the database named with
		// the login ID, and the log file under its own name.
		assertEquals(3, parts.getCount());
		assertTrue(parts.getBodyPart(1).getFileName().startsWith("10001_"));
		assertTrue(parts.getBodyPart(1).getFileName().endsWith("_smartpalm.db"));
		assertEquals(log.getName(), parts.getBodyPart(2).getFileName());
	}

	@Test
	public void callsTheServiceHotline() throws Exception {
		openMe();
		Intent dial = click(R.id.ll_service_number);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Dialling uses ACTION_DIAL with a "tel:" URI built from the service_number string, so
		// nothing is called without the user.
		assertEquals(Uri.parse("tel:" + main.getString(R.string.service_number)), dial.getData());
	}

	@Test
	public void showsTheAboutPages() throws Exception {
		openMe();
		// The about screen is built from the intent that the click captured, and its version label
		// must end in "1.0".
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(R.id.tv_about_palm)).setup().get();
		assertTrue(text(about.getWindow().getDecorView(), R.id.tv_app_version).endsWith("1.0"));

		ContactSynutraActivity company = Robolectric.buildActivity(ContactSynutraActivity.class, click(R.id.tv_about_teldavel))
				.setup().get();
		assertEquals("联系我们", text(company.getWindow().getDecorView(), R.id.title));
		company.findViewById(R.id.tv_to_official_website).performClick();
		Intent website = shadowOf(company).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals(company.getString(R.string.official_website_url), website.getDataString());
	}

	@Test
	public void showsCoinRecordsNotYetUploaded() throws Exception {
		// A coin record is stored only locally, before the tab opens, so the list shows a record
		// that has not reached the server.
		new ApiCoinLogDb(context).addCoinLog(new ApiCoinRecordAdd.CoinRecord("13800000001", "张小宝", 0L, "100000000001", "100",
				System.currentTimeMillis(), "0", "积分码已使用", "10001", -1L));
		openMe();
		CoinLogsActivity logs = Robolectric.buildActivity(CoinLogsActivity.class, click(R.id.tv_coin_recoder)).setup().get();
		ListView list = (ListView) logs.findViewById(R.id.list);
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("积分码已使用", text(list.getChildAt(0), R.id.tv_result_message));
		// The row shows the server's message together with the failure label for this record.
		assertEquals(logs.getString(R.string.warn_code_add_fail), text(list.getChildAt(0), R.id.tv_coin_result));
	}

	@Test
	public void showsFinishedAndCancelledOrders() throws Exception {
		openMe();
		Intent intent = click(R.id.tv_order_recoder);
		// The order record row asks the list for finished orders through the "order_done" tag.
		assertEquals("order_done", intent.getStringExtra("order_tag"));
		final ListView list = (ListView) Robolectric.buildActivity(OrderListActivity.class, intent).setup().get()
				.findViewById(R.id.list);
		// The list loads the finished orders from the server asynchronously, and the seed has one
		// of them.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// a change to the local orders keeps the server's finished orders on this list
		new ApiOrderDb(context).addOrder(new Gson().fromJson("{\"orderId\":7003,\"personId\":1001,\"createDate\":1000,"
				+ "\"consumerName\":\"张小宝妈妈\",\"consumerMobile\":\"13800000001\",\"orderStatusString\":\"新订单\"}",
				Order.class));
		// idle() lets the list react to the local change before its rows are rebuilt and counted.
		idle();
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("已完成", text(list.getChildAt(0), R.id.tv_order_status));
	}
}
