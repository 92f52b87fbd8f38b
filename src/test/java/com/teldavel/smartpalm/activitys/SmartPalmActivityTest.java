/*
 * Logs in and opens the main screen. The first test checks the visible fragment on each tab, the
 * title bar's user name and titles, and the selected index kept by the application. It then waits
 * for the chat sign-in to mark dietitian 1001 and for the first contact sync to fill the contact
 * table. The second test sends a remind broadcast and a communication broadcast and expects the
 * remind badge to show their sum.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.SmartPalmApplication;
import com.teldavel.smartpalm.fragment.ChatListFragment;
import com.teldavel.smartpalm.fragment.MeFragment;
import com.teldavel.smartpalm.fragment.MemberServiceFragment;
import com.teldavel.smartpalm.fragment.TodoFragment;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.model.ApiDietitianDb;

import org.junit.Test;
import org.robolectric.Robolectric;


/**
 * The main screen that login opens: its four tabs, its title bar, and what it starts after login.
 * Its shortcut menu's inventory row: MemberServiceTabTest; the WeChat notification: ChatListJobTest;
 * the title bar's user: SwitchUserActivityTest.
 */
public class SmartPalmActivityTest extends ServerTestBase {

	private SmartPalmActivity open() throws Exception {
		login("10001", "123456");
		SmartPalmActivity main = Robolectric.buildActivity(SmartPalmActivity.class).setup().get();
		idle();
		return main;
	}

	/**
	 * Returns the first non-null visible fragment, or null when none is visible; getFragments may
	 * hold null entries, hence the check.
	 */
	private static Fragment shown(SmartPalmActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				return fragment;
			}
		}
		return null;
	}

	@Test
	public void showsTheFourTabsAndSignsInToChatAfterLogin() throws Exception {
		SmartPalmActivity main = open();
		// Straight after login the member service tab is the one shown.
		assertTrue(shown(main) instanceof MemberServiceFragment);
		assertEquals("王营养", text(main.getWindow().getDecorView(), R.id.user_name));
		int[] tabs = { R.id.layout_tab_work_remind, R.id.layout_tab_wechat, R.id.layout_tab_me };
		Class<?>[] fragments = { TodoFragment.class, ChatListFragment.class, MeFragment.class };
		String[] titles = { "工作提醒", "微信", "我的" };
		// The three other tabs are clicked in order; the expected index is i + 1 because the
		// member service tab shown at start is not in these arrays.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertTrue(fragments[i].isInstance(shown(main)));
			assertEquals(titles[i], text(main.getWindow().getDecorView(), R.id.title));
			assertEquals(i + 1, SmartPalmApplication.getApp().getSelectFragmentIndex());
		}
		final ApiDietitianDb dietitians = new ApiDietitianDb(context);
		waitUntil(() -> dietitians.isEMChatUser("1001"));
		// the timed sync's first run is at login, not a period later
		waitUntil(() -> !new ApiContactDb(context).getAllContacts().isEmpty());
	}

	@Test
	public void remindBroadcastsCountOnTheRemindTab() throws Exception {
		SmartPalmActivity main = open();
		main.sendBroadcast(new Intent("com.teldavel.smartpalm.REMIND").putExtra("extra_remind_count", 2));
		main.sendBroadcast(new Intent("com.teldavel.smartpalm.communication").putExtra("extra_communication_count", 3));
		idle();
		// 2 reminders plus 3 communications give 5, so one badge counts both broadcast kinds.
		assertEquals("5", text(main.getWindow().getDecorView(), R.id.remind_count));
	}
}
