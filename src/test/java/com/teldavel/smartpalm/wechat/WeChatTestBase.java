package com.teldavel.smartpalm.wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.activitys.BaseMenuActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.net.BaseResponse;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Dietitian 10001 (personId 1001) logged in against the replacement server, and helpers to read
 * rows and answer the menu screens.
 */
abstract class WeChatTestBase extends ServerTestBase {

	@Before
	public void logIn() throws Exception {
		login("10001", "123456");
	}

	/** A listener that only counts the answers it gets. */
	static <T extends BaseResponse> ApiResultListener<T> counting(final int[] answers) {
		return new ApiResultListener<T>() {
			@Override
			public void onResult(T t, boolean isFinished) {
				answers[0]++;
			}
		};
	}

	/** Row view of a list position, bound by the list's own adapter. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Opens the menu screen the host started for a result, taps the item, and hands its answer back. */
	@SuppressWarnings("unchecked")
	static void choose(Activity host, String menuItem) throws Exception {
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
		BaseMenuActivity menu = (BaseMenuActivity) Robolectric.buildActivity(type, started.intent).setup().get();
		ListView list = menu.mListView;
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.item_name).equals(menuItem)) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		ShadowActivity answer = shadowOf(menu);
		shadowOf(host).receiveResult(started.intent, answer.getResultCode(), answer.getResultIntent());
	}

	int rows(Uri uri, String selection, String... args) {
		Cursor c = context.getContentResolver().query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The main screen as the WeChat notification opens it, on its WeChat tab. */
	protected SmartPalmActivity openChatList() {
		return Robolectric.buildActivity(SmartPalmActivity.class,
				new Intent(context, SmartPalmActivity.class).putExtra("new_intent", "wx_msg_notify")).setup().get();
	}
}
