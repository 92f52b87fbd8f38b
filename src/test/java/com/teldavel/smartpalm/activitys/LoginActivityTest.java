/*
 * Drives one login screen through an empty name, an empty password, a wrong password and then the
 * right one with remember-password checked. A fresh login screen must then show the saved name,
 * password and checkbox. Each click's outcome is read from the latest toast or the next started
 * activity. The steps must run in this order, because each relies on the fields typed before it.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in from the launcher screen against the replacement server. */
public class LoginActivityTest extends ServerTestBase {

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static EditText text(LoginActivity login, int id) {
		return (EditText) login.findViewById(id);
	}

	@Test
	public void warnsRefusesThenLogsInAndRemembersThePassword() throws Exception {
		LoginActivity login = open();
		// With both fields empty, the name check answers first, so the user-name toast appears
		// before the password one.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.warn_user_name_null), ShadowToast.getTextOfLatestToast());
		text(login, R.id.edit_user_name).setText("10001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.warn_user_psw_null), ShadowToast.getTextOfLatestToast());

		text(login, R.id.edit_user_psw).setText("000000");
		login.findViewById(R.id.btn_login).performClick();
		// The refusal comes back asynchronously, so the test waits for its toast; afterwards no
		// access token may be stored.
		waitForToast(R.string.psw_is_error);
		assertNull(SharedPreferencesUtils.getStringPreference(context, "user_accesstoken", null));

		// The box is checked before the click so this successful login saves the password.
		text(login, R.id.edit_user_psw).setText("123456");
		((CheckBox) login.findViewById(R.id.check_save_psw)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		Intent main = nextStarted(login);
		assertEquals(SmartPalmActivity.class.getName(), main.getComponent().getClassName());
		// Login finishes itself once it has started the main screen.
		assertTrue(login.isFinishing());

		// A new instance has nothing typed into it, so the filled fields can only come from what
		// the successful login stored.
		LoginActivity again = open();
		assertEquals("10001", text(again, R.id.edit_user_name).getText().toString());
		assertEquals("123456", text(again, R.id.edit_user_psw).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.check_save_psw)).isChecked());
	}
}
