/*
 * Posts a Runnable to run on a view's next animation frame, using the API 16 call.
 */
package com.renvetra.pull.lib;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
