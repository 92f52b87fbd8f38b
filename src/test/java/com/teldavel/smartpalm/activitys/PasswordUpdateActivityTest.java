/*
 * Tests two paths through the change-password screen. In the first, login as 10003 is answered
 * with 108, which starts the update screen. A wrong old password and a mismatched repeat are each
 * refused with a toast. A correct change returns RESULT_OK and clears the stored password, and the
 * new password then logs in. In the second, the server address points to a local JDK HttpServer
 * that answers every path with an HTML page. The change must end in the network-error toast, and
 * the stored password must stay as it was.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.utils.Server;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Change the password, here forced by login's answer 108 (password expired). */
public class PasswordUpdateActivityTest extends ServerTestBase {

	/**
	 * Types all three fields and then taps save, so each call is one save attempt.
	 */
	private static void fill(Activity activity, String old, String next, String again) {
		((EditText) activity.findViewById(R.id.edit_old_password)).setText(old);
		((EditText) activity.findViewById(R.id.edit_new_password)).setText(next);
		((EditText) activity.findViewById(R.id.edit_input_again)).setText(again);
		activity.findViewById(R.id.btn_save_password).performClick();
	}

	@Test
	public void expiredPasswordIsChangedAndTheNewOneLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_user_name)).setText("10003");
		((EditText) login.findViewById(R.id.edit_user_psw)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Intent update = nextStarted(login);
		assertEquals(PasswordUpdateActivity.class.getName(), update.getComponent().getClassName());

		PasswordUpdateActivity activity = Robolectric.buildActivity(PasswordUpdateActivity.class, update).setup().get();
		fill(activity, "111111", "654321", "654321");
		// Checked right after the click with no wait, so this refusal is shown before any reply is
		// awaited.
		assertEquals(activity.getString(R.string.warn_old_psw_is_error), ShadowToast.getTextOfLatestToast());
		fill(activity, "123456", "654321", "654320");
		assertEquals(activity.getString(R.string.warn_again_psw_is_error), ShadowToast.getTextOfLatestToast());
		fill(activity, "123456", "654321", "654321");
		// Only the accepted change waits, because its answer comes back asynchronously.
		waitForToast(R.string.info_psw_update_success);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// After the change, no password remains stored under "user_pwd".
		assertNull(SharedPreferencesUtils.getStringPreference(context, "user_pwd", null));

		// Logging in with 654321 shows the server now holds the new password.
		login("10003", "654321");
		assertNotNull(SharedPreferencesUtils.getStringPreference(context, "user_accesstoken", null));
	}

	@Test
	public void aPageThatIsNotTheServersAnswerDoesNotCountAsAChange() throws Exception {
		login("10001", "123456");
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", exchange -> {
			byte[] page = "<html>login to the network</html>".getBytes(StandardCharsets.UTF_8);
			// A 200 whose body is an HTML page rather than the server's reply.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		portal.start();
		try {
			Server.getInstance().setmAddress("127.0.0.1:" + portal.getAddress().getPort());
			PasswordUpdateActivity activity = Robolectric.buildActivity(PasswordUpdateActivity.class).setup().get();
			fill(activity, "123456", "654321", "654321");
			waitForToast(R.string.network_error);
			// The password saved by the login above is unchanged, because the page did not count
			// as success.
			assertEquals("123456", SharedPreferencesUtils.getStringPreference(context, "user_pwd", null));
		} finally {
			// Stops at once with no delay, and sits in finally so the port is released even when
			// an assertion fails.
			portal.stop(0);
		}
	}
}
