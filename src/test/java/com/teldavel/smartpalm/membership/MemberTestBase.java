package com.teldavel.smartpalm.membership;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.server.Backend;
import com.teldavel.smartpalm.server.ReplacementServer;
import com.teldavel.smartpalm.utils.Server;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Replacement server on a free local port, dietitian 10001 logged in, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class MemberTestBase {
	protected final Context ctx = RuntimeEnvironment.getApplication();
	protected ReplacementServer server;

	interface Cond {
		boolean ok() throws Exception;
	}

	@Before
	public void startServerAndLogIn() throws Exception {
		server = ReplacementServer.start(0);
		Server.getInstance().setmAddress(server.getAddress());
		if (ImageLoader.getInstance().isInited()) { // pictures are not what these tests check
			ImageLoader.getInstance().denyNetworkDownloads(true);
		}
		ApiLogin.LoginResponse login = new ApiLogin(ctx, "10001", "123456").getHttpResponse();
		SharedPreferencesUtils.setStringPreference(ctx, "user_accesstoken", login.getAccessToken());
		SharedPreferencesUtils.setStringPreference(ctx, "login_id", "10001");
		SharedPreferencesUtils.setLongPreference(ctx, "user_id", login.getUser().getPersonId());
		SharedPreferencesUtils.setStringPreference(ctx, "dietitian_id", login.getUser().getDietitianId());
		SharedPreferencesUtils.setStringPreference(ctx, "nick_name", login.getUser().getUsername());
	}

	/** Lets requests still running answer within this test, not in the next one. */
	@After
	public void stopServer() throws Exception {
		waitFor(() -> Requests.running() == 0);
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
			ImageLoader.getInstance().denyNetworkDownloads(false);
		}
		Server.getInstance().setmAddress(null);
		server.stop();
	}

	private static class Requests extends NetRequestControl {
		static int running() {
			return executor.getActiveCount();
		}
	}

	/** Runs the main looper until the condition holds (network replies and loaders arrive there). */
	protected static void waitFor(Cond cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.ok()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Lays the list out and returns its row count. */
	protected static int rows(ListView list) {
		shadowOf(list).populateItems();
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	protected static void clickRow(ListView list, int pos) {
		shadowOf(list).populateItems();
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	protected long addContact(String name, String number, int level, long serverId) {
		ContactEntity c = new ContactEntity();
		c.setName(name);
		c.setNumber(number);
		c.setLevel(level);
		c.setServer_id(serverId);
		c.setSync_state(1);
		c.setBirthday(System.currentTimeMillis() - 100L * 24 * 3600 * 1000);
		return new ApiContactDb(ctx).addContact(c);
	}

	/** The replacement server's state (seed data as changed by the calls). */
	protected JsonObject serverDb() throws Exception {
		Field f = Backend.class.getDeclaredField("db");
		f.setAccessible(true);
		return (JsonObject) f.get(server.backend());
	}

	protected JsonObject serverRow(String table, String key, String value) throws Exception {
		JsonArray rows = serverDb().getAsJsonArray(table);
		for (JsonElement e : rows) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
