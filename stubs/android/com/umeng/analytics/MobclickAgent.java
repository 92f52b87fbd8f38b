package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent. Nothing is reported: every call is a
 * no-op.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
	}
}
