package com.teldavel.smartpalm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.server.ReplacementServer;
import com.teldavel.smartpalm.utils.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app against the replacement server: starts it on a free port,
 * points utils.Server at it, and stops the sync timer the main screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected final Context context = RuntimeEnvironment.getApplication();
	protected ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start(0);
		Server.getInstance().setmAddress(server.getAddress());
	}

	@After
	public void stopServer() throws Exception {
		SmartPalmSyncManager.getInstance(context).cacelFixTimerTask();
		Server.getInstance().setmAddress(null);
		server.stop();
	}

	/** Runs the main looper until the condition holds (network answers arrive from other threads). */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(10)) {
			assertTrue("not in time", System.currentTimeMillis() < end);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the next activity the given one starts. */
	protected Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for a toast with the given text. */
	protected void waitForToast(final int resId) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return context.getString(resId).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Logs in through NetRequestControl, as the login screen does. */
	protected void login(String loginId, String password) throws Exception {
		final boolean[] done = { false };
		new NetRequestControl().login(context, loginId, password, true,
				new ApiResultListener<ApiLogin.LoginResponse>() {
					@Override
					public void onResult(ApiLogin.LoginResponse result, boolean isCached) {
						done[0] = true;
					}
				});
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
	}
}
