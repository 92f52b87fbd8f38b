package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent. The update service is not rebuilt, so a
 * check always answers "no update" (status 1) to the listener on the main thread, and no update
 * dialog is ever shown.
 */
public class UmengUpdateAgent {
	private static final int STATUS_NO = 1;

	private static UmengUpdateListener sUpdateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	/**
	 * The listener hears the update dialog's buttons; no dialog is shown here.
	 */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = sUpdateListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO, null);
				}
			}
		});
	}

	/**
	 * Only reached with an update available (status 0), which this stand-in never reports.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
