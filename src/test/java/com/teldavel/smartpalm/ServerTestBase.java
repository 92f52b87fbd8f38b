package com.teldavel.smartpalm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.server.Backend;
import com.teldavel.smartpalm.server.ReplacementServer;
import com.teldavel.smartpalm.utils.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app against the replacement server: starts it on a free port,
 * points utils.Server at it, and stops the sync timer the main screen starts. Each test has a
 * fresh application and database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected final Context context = RuntimeEnvironment.getApplication();
	protected ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start(0);
		Server.getInstance().setmAddress(server.getAddress());
		// the provider builds its contact search index on its worker thread
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("ContactsProviderWorker")) {
				shadowOf(looper).idle();
			}
		}
	}

	/** Lets requests and picture downloads still running end here, before the address is cleared. */
	@After
	public void stopServer() throws Exception {
		SmartPalmSyncManager.getInstance(context).cacelFixTimerTask();
		waitUntil(() -> Requests.running() == 0);
		ImageLoader.getInstance().stop();
		Server.getInstance().setmAddress(null);
		server.stop();
	}

	private static class Requests extends NetRequestControl {
		static int running() {
			return executor.getActiveCount();
		}
	}

	/** Runs the main looper until the condition holds (network answers arrive from other threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(10)) {
			assertTrue("not in time", System.currentTimeMillis() < end);
			idle();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A table of the replacement server's state (seed data as changed by the calls). */
	protected JsonArray table(String name) {
		return server.backend().table(name);
	}

	/** The replacement server's live state, for a test that changes what it answers. */
	protected JsonObject serverState() throws Exception {
		Field db = Backend.class.getDeclaredField("db");
		db.setAccessible(true);
		return (JsonObject) db.get(server.backend());
	}

	/** Waits for the next activity the given one starts. */
	protected Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a toast with the given text. */
	protected void waitForToast(final int resId) throws Exception {
		waitUntil(() -> context.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through NetRequestControl, as the login screen does, and returns the answer. */
	protected ApiLogin.LoginResponse login(String loginId, String password) throws Exception {
		final ApiLogin.LoginResponse[] answer = new ApiLogin.LoginResponse[1];
		new NetRequestControl().login(context, loginId, password, true,
				new ApiResultListener<ApiLogin.LoginResponse>() {
					@Override
					public void onResult(ApiLogin.LoginResponse result, boolean isCached) {
						answer[0] = result;
					}
				});
		waitUntil(() -> answer[0] != null);
		return answer[0];
	}
}
