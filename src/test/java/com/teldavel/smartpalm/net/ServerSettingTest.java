package com.teldavel.smartpalm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.activitys.DevelopDebugActivity;
import com.teldavel.smartpalm.activitys.LoginActivity;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.utils.Server;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The server setting (utils.Server), set on the debug screen the login screen's copyright opens; mail: MeFragmentTest. */
public class ServerSettingTest extends ServerTestBase {

	@Test
	public void debugScreenSetsTheAddressRequestsGoTo() {
		// Clearing the address first means the later equality can only come from the debug screen,
		// not from a value a base class or an earlier test stored.
		Server.getInstance().setmAddress(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int i = 0; i < 11; i++) { // ten quick taps after the first
			login.findViewById(R.id.tv_copy_right).performClick();
		}
		// The taps start the debug screen, and its intent is taken from the login activity's
		// queue.
		Intent debug = shadowOf(login).getNextStartedActivity();
		DevelopDebugActivity activity = Robolectric.buildActivity(DevelopDebugActivity.class, debug).setup().get();
		((EditText) activity.findViewById(R.id.edit_server_address)).setText(" " + server.getAddress() + " ");
		activity.findViewById(R.id.btn_update).performClick();

		assertEquals(server.getAddress(), Server.getInstance().getmAddress());
		assertTrue(activity.isFinishing());
		// A real request proves that the saved address is the one requests use. retCode 0 and
		// person id 1001 are what the test server answers for these credentials.
		ApiLogin.LoginResponse response = new ApiLogin(context, "10001", "123456").getHttpResponse();
		assertEquals(0, response.getRetCode());
		assertEquals(1001, response.getUser().getPersonId());
	}
}
