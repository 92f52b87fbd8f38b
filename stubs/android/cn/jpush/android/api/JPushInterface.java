package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush SDK's JPushInterface. There is no push service here: init, stopPush and
 * resumePush do nothing, and setting the alias and tags answers 0 (done) to the callback. A push
 * message is the broadcast the manifest gives PushMessageReceiver
 * (cn.jpush.android.intent.MESSAGE_RECEIVED), with the content type and the JSON extras under the
 * two extra keys.
 */
public class JPushInterface {
	public static final String EXTRA_EXTRA = "extra";
	public static final String EXTRA_CONTENT_TYPE = "content_type";

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
