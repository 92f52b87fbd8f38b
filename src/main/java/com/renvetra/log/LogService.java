package com.renvetra.log;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.renvetra.utils.FileUtils;
import com.teldavel.smartpalm.utils.Constant;

import java.io.File;
import java.io.IOException;

/**
 * 把应用的logcat日志写入LOGFILE_PATH，收到ACTION_CLEAR时清空日志
 */
public class LogService extends Service {
	private static final String TAG = "LogService";

	public static final String LOGFILE_PATH = Constant.LOGCAT + "smartpalm_log.txt";
	public static final String ACTION_CLEAR = "com.renvetra.log.ACTION_CLEAR";

	private static boolean sRunning = false;

	private Process mLogcatProcess;

	private BroadcastReceiver mClearReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopLogcat();
			FileUtils.deleteFile(LOGFILE_PATH);
			startLogcat();
		}
	};

	public static boolean isRunning() {
		return sRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sRunning = true;
		registerReceiver(mClearReceiver, new IntentFilter(ACTION_CLEAR));
		startLogcat();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mClearReceiver);
		stopLogcat();
		sRunning = false;
		super.onDestroy();
	}

	private void startLogcat() {
		new File(LOGFILE_PATH).getParentFile().mkdirs();
		try {
			mLogcatProcess = Runtime.getRuntime().exec(
					new String[] { "logcat", "-v", "time", "-f", LOGFILE_PATH });
		} catch (IOException e) {
			Log.e(TAG, "logcat", e);
		}
	}

	private void stopLogcat() {
		if (mLogcatProcess != null) {
			mLogcatProcess.destroy();
			mLogcatProcess = null;
		}
	}
}
