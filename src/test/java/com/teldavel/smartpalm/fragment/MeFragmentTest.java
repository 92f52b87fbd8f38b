package com.teldavel.smartpalm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetra.log.LogService;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.activitys.AboutActivity;
import com.teldavel.smartpalm.activitys.CoinLogsActivity;
import com.teldavel.smartpalm.activitys.LoginActivity;
import com.teldavel.smartpalm.activitys.OrderListActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.activitys.UserInfoActivity;
import com.teldavel.smartpalm.model.ApiCoinLogDb;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.net.api.ApiCoinRecordAdd;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Jobs 6 and 9 to 17: the "Me" tab of the main screen. */
public class MeFragmentTest extends ServerTestBase {

	private SmartPalmActivity main;

	private void openMe() throws Exception {
		login("10001", "123456");
		main = Robolectric.buildActivity(SmartPalmActivity.class).setup().get();
		main.findViewById(R.id.layout_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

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
		shadowOf(main).receiveResult(info.intent, UserInfoActivity.RESULT_CODE_LOGOUT, null);

		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SharedPreferencesUtils.getStringPreference(context, "user_accesstoken", null) == null;
			}
		});
	}

	@Test
	public void setsTheSyncFrequency() throws Exception {
		openMe();
		main.findViewById(R.id.ll_sync_hz).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		assertEquals(2, SharedPreferencesUtils.getIntPreference(context, "sync_frequency", -1));
		assertEquals("1小时", ((TextView) main.findViewById(R.id.tv_sync_hz)).getText().toString());
	}

	@Test
	public void syncsNow() throws Exception {
		openMe();
		main.findViewById(R.id.tv_sync_now).performClick();
		waitForToast(R.string.sync_sucess);
		assertEquals(1, new ApiContactDb(context).getAllContacts().size());
	}

	@Test
	public void checksForAnUpdate() throws Exception {
		openMe();
		main.findViewById(R.id.ll_check_new_version).performClick();
		waitForToast(R.string.info_newest_version);
	}

	@Test
	public void turnsLoggingOnAndOff() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMe();
		Switch log = (Switch) main.findViewById(R.id.switch_log);
		log.setChecked(true);
		assertEquals(LogService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		log.setChecked(false);
		assertEquals(LogService.class.getName(),
				shadowOf(main).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void sendsTheLogToSupport() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File log = new File(LogService.LOGFILE_PATH);
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "log line".getBytes("UTF-8"));
		openMe();
		main.findViewById(R.id.tv_send_db).performClick();
		waitForToast(R.string.info_send_db_success);
		assertEquals(1, server.backend().mails().size());
		assertTrue(server.backend().mails().get(0).get("data").getAsString().contains("10001"));
	}

	@Test
	public void callsTheServiceHotline() throws Exception {
		openMe();
		Intent dial = click(R.id.ll_service_number);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:" + main.getString(R.string.service_number)), dial.getData());
	}

	@Test
	public void showsTheAboutPage() throws Exception {
		openMe();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(R.id.tv_about_palm)).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.tv_app_version)).getText().toString().endsWith("1.0"));
	}

	@Test
	public void showsCoinRecordsNotYetUploaded() throws Exception {
		ApiCoinRecordAdd.CoinRecord record = new ApiCoinRecordAdd.CoinRecord();
		record.setNumber("13800000001");
		record.setCode("100000000009");
		record.setFlg("0");
		new ApiCoinLogDb(context).addCoinLog(record);
		openMe();
		CoinLogsActivity logs = Robolectric.buildActivity(CoinLogsActivity.class, click(R.id.tv_coin_recoder)).setup().get();
		assertEquals(1, ((ListView) logs.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void showsFinishedAndCancelledOrders() throws Exception {
		openMe();
		Intent intent = click(R.id.tv_order_recoder);
		assertEquals("order_done", intent.getStringExtra("order_tag"));
		final OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ListView) orders.findViewById(R.id.list)).getAdapter().getCount() == 1;
			}
		});
	}
}
