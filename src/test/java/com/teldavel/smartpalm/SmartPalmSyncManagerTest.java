package com.teldavel.smartpalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.teldavel.smartpalm.entity.CallLog;
import com.teldavel.smartpalm.entity.Mms;
import com.teldavel.smartpalm.model.ApiCallLogDb;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.model.ApiMmsDb;
import com.teldavel.smartpalm.model.ApiNoticeDb;
import com.teldavel.smartpalm.model.ApiOrderDb;
import com.teldavel.smartpalm.model.ApiRemindDb;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The sync manager against the replacement server: what a sync brings and sends, and its codes. */
public class SmartPalmSyncManagerTest extends ServerTestBase {

	private Integer code;
	private String msg;

	private void syncNow() throws Exception {
		code = null;
		SmartPalmSyncManager.getInstance(context).execTask(new SmartPalmSyncManager.Task(1, 1,
				new SmartPalmSyncManager.OnSyncListener() {
					@Override
					public void onComplete(int c, String m) {
						assertTrue(Looper.getMainLooper().isCurrentThread());
						code = c;
						msg = m;
					}
				}));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return code != null;
			}
		});
	}

	@Test
	public void syncWithoutLoginAnswersNotLoggedIn() throws Exception {
		syncNow();
		assertEquals(2, (int) code);
		assertTrue(new ApiContactDb(context).getAllContacts().isEmpty());
	}

	@Test
	public void syncBringsTheServersDataAndSendsTheLogs() throws Exception {
		login("10001", "123456");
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
		assertEquals(0, (int) code);
		assertEquals(1, new ApiContactDb(context).getAllContacts().size());
		assertEquals(2, new ApiNoticeDb(context).getNoticeList().size());
		assertEquals(1, new ApiOrderDb(context).getOrderList(1001L).size());
		assertTrue(new ApiCallLogDb(context).getNoSyncCallLogs("10001").isEmpty());
		assertTrue(new ApiMmsDb(context).getNoSyncMmses("10001").isEmpty());
		// the reminds come unread and are then marked read on the server
		assertEquals(2, new ApiRemindDb(context).getRemindUnReadCount());
		syncNow();
		assertEquals(0, new ApiRemindDb(context).getRemindUnReadCount());
	}
	@Test
	public void syncWithTheServerDownGivesAMessage() throws Exception {
		login("10001", "123456");
		server.stop();
		syncNow();
		assertEquals(1, (int) code);
		assertNotNull(msg);
	}
}
