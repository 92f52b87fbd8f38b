package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.SmartPalmApplication;
import com.teldavel.smartpalm.fragment.ChatListFragment;
import com.teldavel.smartpalm.fragment.MeFragment;
import com.teldavel.smartpalm.fragment.MemberServiceFragment;
import com.teldavel.smartpalm.fragment.TodoFragment;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinMsgs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The main screen that login opens: its four tabs, its title bar, and what it starts after login. */
public class SmartPalmActivityTest extends ServerTestBase {

	private SmartPalmActivity open(Intent intent) throws Exception {
		SmartPalmActivity main = Robolectric.buildActivity(SmartPalmActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Fragment shown(SmartPalmActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				return fragment;
			}
		}
		return null;
	}

	private static String title(SmartPalmActivity main) {
		return ((TextView) main.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void showsTheFourTabsAndSignsInToChatAfterLogin() throws Exception {
		login("10001", "123456");
		SmartPalmActivity main = open(new Intent());
		assertTrue(shown(main) instanceof MemberServiceFragment);
		assertEquals("王营养", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		int[] tabs = { R.id.layout_tab_work_remind, R.id.layout_tab_wechat, R.id.layout_tab_me };
		Class<?>[] fragments = { TodoFragment.class, ChatListFragment.class, MeFragment.class };
		String[] titles = { "工作提醒", "微信", "我的" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(fragments[i].isInstance(shown(main)));
			assertEquals(titles[i], title(main));
			assertEquals(i + 1, SmartPalmApplication.getApp().getSelectFragmentIndex());
		}
		final ApiDietitianDb dietitians = new ApiDietitianDb(context);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dietitians.isEMChatUser("1001");
			}
		});
	}

	@Test
	public void wechatNotificationOpensTheWechatTabWithItsBadge() throws Exception {
		login("10001", "123456");
		final boolean[] pulled = { false };
		new NetRequestControl().getWeixinMsgs(context, "1001",
				new ApiResultListener<ApiGetWeixinMsgs.MessagesResponse>() {
					@Override
					public void onResult(ApiGetWeixinMsgs.MessagesResponse result, boolean isCached) {
						pulled[0] = true;
					}
				});
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pulled[0];
			}
		});
		final SmartPalmActivity main = open(new Intent().putExtra("new_intent", "wx_msg_notify"));
		assertTrue(shown(main) instanceof ChatListFragment);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.unread_msg).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("2", ((TextView) main.findViewById(R.id.unread_msg)).getText().toString());
	}

	@Test
	public void remindBroadcastsCountOnTheRemindTab() throws Exception {
		login("10001", "123456");
		SmartPalmActivity main = open(new Intent());
		main.sendBroadcast(new Intent("com.teldavel.smartpalm.REMIND").putExtra("extra_remind_count", 2));
		main.sendBroadcast(new Intent("com.teldavel.smartpalm.communication").putExtra("extra_communication_count", 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", ((TextView) main.findViewById(R.id.remind_count)).getText().toString());
	}

	@Test
	public void titleUserOpensSwitchUser() throws Exception {
		login("10001", "123456");
		SmartPalmActivity main = open(new Intent());
		main.findViewById(R.id.layout_user).performClick();
		assertEquals(SwitchUserActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inventoryRowOpensTheInventoryOfThePickedCompany() throws Exception {
		login("10001", "123456");
		SmartPalmActivity main = open(new Intent());
		main.findViewById(R.id.menu_shortcut_menu).performClick();
		Intent menu = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ShortcutMenuActivity.class.getName(), menu.getComponent().getClassName());
		shadowOf(main).receiveResult(menu, Activity.RESULT_OK, null);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		Intent inventory = shadowOf(main).getNextStartedActivity();
		assertEquals(InventoryActivity.class.getName(), inventory.getComponent().getClassName());
		assertEquals(2L, inventory.getLongExtra(InventoryActivity.EXTRA_COMPANY_ID, -1));
		assertEquals("北京分公司", inventory.getStringExtra(InventoryActivity.EXTRA_COMPANY_NAME));
	}
}
