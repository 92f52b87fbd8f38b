package com.teldavel.smartpalm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldavel.smartpalm.server.ReplacementServer;
import com.teldavel.smartpalm.utils.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command: {@code mvn test -Dtest=Start} (not a test; surefire runs it only by name).
 * Starts the replacement server, points utils.Server at it, and starts the manifest's launcher
 * intent in Robolectric as Android does. With {@code -Dstart.login=10001 -Dstart.password=123456}
 * it also types them into the login screen, taps login and follows the screen that opens. Each
 * screen is written to {build.dir}/start/ as a PNG (native graphics) and a .txt of its visible
 * texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	private final File outDir = new File(System.getProperty("build.dir", "target"), "start");
	private int screen;

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start(0);
		Server.getInstance().setmAddress(server.getAddress());
		System.out.println("replacement server: " + server.getAddress());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launcher = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			Activity activity = open(launcher);
			String login = System.getProperty("start.login", "");
			if (!login.isEmpty()) {
				((TextView) activity.findViewById(R.id.edit_user_name)).setText(login);
				((TextView) activity.findViewById(R.id.edit_user_psw))
						.setText(System.getProperty("start.password", ""));
				activity.findViewById(R.id.btn_login).performClick();
				Intent next = waitForStart(activity);
				if (next != null) {
					open(next);
				} else {
					write(activity);
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Creates, starts and resumes the activity the intent names, then writes what it shows. */
	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> target = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(target, intent).setup().get();
		settle();
		write(activity);
		return activity;
	}

	/** Lets the app's network threads answer and the main looper run what they post. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent waitForStart(Activity activity) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private void write(Activity activity) throws Exception {
		outDir.mkdirs();
		String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream(new File(outDir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		PrintWriter txt = new PrintWriter(new File(outDir, name + ".txt"), "UTF-8");
		texts(root, txt);
		if (ShadowToast.getTextOfLatestToast() != null) {
			txt.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		txt.close();
		System.out.println("screen written: " + new File(outDir, name + ".png"));
	}

	private void texts(View view, PrintWriter out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			// an empty field shows its hint
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
