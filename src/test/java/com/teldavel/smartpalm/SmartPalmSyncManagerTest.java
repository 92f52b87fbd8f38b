/*
 * Checks the sync manager's two failure answers. With no login it reports code 2 and leaves the
 * contact table empty. With the replacement server stopped after a login it reports code 1 with a
 * message. syncNow runs one task, stores the listener's code and message in the shared fields and
 * blocks until the callback has set them.
 */
package com.teldavel.smartpalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.teldavel.smartpalm.model.ApiContactDb;

import org.junit.Test;


/** The sync manager's answers when it cannot sync; what a sync brings and sends: MeFragmentTest. */
public class SmartPalmSyncManagerTest extends ServerTestBase {

	private Integer code;
	private String msg;

	private void syncNow() throws Exception {
		// Cleared first so the wait below cannot be met by a previous run's code.
		code = null;
		SmartPalmSyncManager.getInstance(context).execTask(new SmartPalmSyncManager.Task(1, 1,
				new SmartPalmSyncManager.OnSyncListener() {
					@Override
					public void onComplete(int c, String m) {
						// The completion callback is required to arrive on the main looper's
						// thread.
						assertTrue(Looper.getMainLooper().isCurrentThread());
						code = c;
						msg = m;
					}
				}));
		waitUntil(() -> code != null);
	}

	@Test
	public void syncWithoutLoginAnswersNotLoggedIn() throws Exception {
		syncNow();
		assertEquals(2, (int) code);
		assertTrue(new ApiContactDb(context).getAllContacts().isEmpty());
	}

	@Test
	public void syncWithTheServerDownGivesAMessage() throws Exception {
		login("10001", "123456");
		// Stopped after login, so a token is stored but the sync's request cannot reach the
		// server.
		server.stop();
		syncNow();
		assertEquals(1, (int) code);
		assertNotNull(msg);
	}
}
