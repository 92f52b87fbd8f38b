package com.teldavel.smartpalm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话
 */
public class CallTools {
	private static CallTools mCallTools;

	public static CallTools singleInstance() {
		if (mCallTools == null) {
			mCallTools = new CallTools();
		}
		return mCallTools;
	}

	public void newOutGoingCall(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
