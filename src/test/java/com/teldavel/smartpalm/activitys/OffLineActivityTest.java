/*
 * Logs in, then overwrites the stored access token, so the server answers the next request with
 * 106. Opening an order's details with that token must start the offline screen, which shows the
 * offline text. Logging in again from there starts the main screen with the extra "off_line" and
 * stores a new token. A second offline screen's logout button starts the login screen as a fresh
 * task.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A request the server refuses as not logged in (106) opens the offline screen; from there log in
 * again with the stored password, or go to the login screen.
 */
public class OffLineActivityTest extends ServerTestBase {

	@Test
	public void logsInAgainOrLeavesForTheLoginScreen() throws Exception {
		login("10001", "123456");
		// The server does not know "dropped", which makes the order request the one that gets
		// refused.
		SharedPreferencesUtils.setStringPreference(context, "user_accesstoken", "dropped");

		Intent dropped = nextStarted(Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("order_order_id", 7001L)).setup().get());
		assertEquals(OffLineActivity.class.getName(), dropped.getComponent().getClassName());
		OffLineActivity offLine = Robolectric.buildActivity(OffLineActivity.class, dropped).setup().get();
		assertTrue(shadowOf(offLine.getWindow().getDecorView()).innerText().contains(
				offLine.getString(R.string.user_offline_content)));
		assertFalse(offLine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		offLine.findViewById(R.id.btn_login_again).performClick();
		Intent main = nextStarted(offLine);
		assertEquals(SmartPalmActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("off_line", main.getStringExtra("new_intent"));
		// Logging in again with the stored password must replace the dropped token.
		assertNotEquals("dropped", SharedPreferencesUtils.getStringPreference(context, "user_accesstoken", null));

		// Built without the failed request's intent, so logout is checked from a plain launch.
		OffLineActivity other = Robolectric.buildActivity(OffLineActivity.class).setup().get();
		other.findViewById(R.id.btn_login_out).performClick();
		Intent login = shadowOf(other).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Exactly these two flags are expected; together they start the login screen in a task
		// emptied of the earlier activities.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
	}
}
