/*
 * Saves two accounts on the device by logging in as 10002 and then 10001. The switch screen is
 * opened from the main screen's user area, and rows are found by their login id text. One test
 * taps the row for 10002 and expects the main screen to be started with the extra "switch_user"
 * and login_id set to 10002. The other turns on edit mode, removes 10002 and leaves one dietitian
 * stored.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Switch to another account saved on this device, or remove it. */
public class SwitchUserActivityTest extends ServerTestBase {

	/** Opens the screen from the main screen's title bar user. */
	private SwitchUserActivity open() throws Exception {
		// Order matters: 10001 logs in last, so it is the current account and 10002 is the other
		// saved one.
		login("10002", "123456");
		login("10001", "123456");
		SmartPalmActivity main = Robolectric.buildActivity(SmartPalmActivity.class).setup().get();
		main.findViewById(R.id.layout_user).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SwitchUserActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SwitchUserActivity.class, intent).setup().get();
	}

	/**
	 * Searches only the rows currently laid out. It throws an AssertionError naming the id when no
	 * row matches, so a missing account fails with that id.
	 */
	private static View row(SwitchUserActivity activity, String loginId) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView id = (TextView) list.getChildAt(i).findViewById(R.id.login_id);
			if (id != null && loginId.equals(id.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + loginId);
	}

	@Test
	public void switchesToASavedAccount() throws Exception {
		SwitchUserActivity switchUser = open();
		ListView list = (ListView) switchUser.findViewById(R.id.list);
		View row = row(switchUser, "10002");
		// The position comes from the row's index among the list's children; 0 is passed as the
		// item id.
		list.performItemClick(row, list.indexOfChild(row), 0);

		Intent main = nextStarted(switchUser);
		assertEquals(SmartPalmActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("switch_user", main.getStringExtra("new_intent"));
		assertEquals("10002", SharedPreferencesUtils.getStringPreference(context, "login_id", null));
	}

	@Test
	public void removesAnotherSavedAccount() throws Exception {
		SwitchUserActivity switchUser = open();
		// The delete button stays hidden until edit mode is on.
		assertEquals(View.GONE, row(switchUser, "10002").findViewById(R.id.delete_user).getVisibility());
		switchUser.findViewById(R.id.edit).performClick();
		idle();
		// The row is looked up again after the idle, because edit mode may have rebuilt the list's
		// rows.
		row(switchUser, "10002").findViewById(R.id.delete_user).performClick();

		assertNull(new ApiDietitianDb(context).getDietitian("10002"));
		// Only 10001 remains among the stored dietitians.
		assertEquals(1, new ApiDietitianDb(context).getAllDietitians().size());
	}
}
