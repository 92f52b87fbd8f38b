/*
 * Checks the member list screen's two tabs and the search screen's text and filter searches
 * against contacts inserted into the local database. Lists are read through rows(), which lays the
 * ListView out before counting, and are polled with waitUntil since they fill asynchronously. The
 * filter screen runs as its own activity, and its result is handed back to the search screen with
 * receiveResult, as the framework would on return.
 */
package com.teldavel.smartpalm.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.MemberDetailActivity;
import com.teldavel.smartpalm.activitys.MemberManageActivity;
import com.teldavel.smartpalm.activitys.ParamSelectMemberActivity;
import com.teldavel.smartpalm.activitys.SearchContactActivity;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Browsing my members, and searching them by text and by the filter screen. */
public class MemberListTest extends MemberTestBase {

	@Test
	public void browsesMembersInTwoTabsWithCounts() throws Exception {
		// Levels 1 and 2 are expected in the first tab's count of 2, and level 0 alone in the
		// potential count of 1.
		addContact("甲", "13811110001", 1, 0);
		addContact("乙", "13811110002", 2, 0);
		addContact("丙", "13811110003", 0, 0);
		MemberManageActivity a = Robolectric.buildActivity(MemberManageActivity.class).setup().get();
		assertEquals("2", ((TextView) a.findViewById(R.id.tab_senior_member_count)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.tab_potential_member_count)).getText().toString());

		idle();
		// Position 0 of the ViewPager, found by the tag FragmentPagerAdapter gives its pages.
		Fragment members = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		final ListView list = (ListView) members.getView().findViewById(R.id.list);
		waitUntil(() -> rows(list) == 2);
		clickRow(list, 0);
		Intent detail = next(a);
		assertEquals(MemberDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row order is not fixed by the test, so either number from the first tab is accepted.
		assertTrue(detail.getStringExtra("bundle_contact_num").matches("1381111000[12]"));

		// Switching tabs and then idling lets the second page's fragment create its view and load
		// its list.
		a.findViewById(R.id.layout_tab_potential_member).performClick();
		idle();
		Fragment potential = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		final ListView potentialList = (ListView) potential.getView().findViewById(R.id.list);
		waitUntil(() -> rows(potentialList) == 1);
	}

	@Test
	public void searchesByTextAndByTheFilterScreen() throws Exception {
		addContact("张三", "13811110001", 1, 0);
		// Inserted straight through ApiContactDb with no level or server id set; only its
		// description makes it match the filter search below.
		ContactEntity vip = new ContactEntity();
		vip.setName("李四");
		vip.setNumber("13922220002");
		vip.setDescribe("老客户VIP");
		new ApiContactDb(context).addContact(vip);

		SearchContactActivity s = Robolectric.buildActivity(SearchContactActivity.class).setup().get();
		final ListView list = (ListView) s.findViewById(R.id.list);
		((EditText) s.findViewById(R.id.search_edit)).setText("张三");
		waitUntil(() -> rows(list) == 1);
		// A text search for the name finds exactly one row, and that row shows the number.
		assertTrue(text(list.getChildAt(0), R.id.contact_number_name).contains("13811110001"));

		click(s, R.id.param_select);
		Intent filterIntent = next(s);
		ParamSelectMemberActivity p = Robolectric.buildActivity(ParamSelectMemberActivity.class, filterIntent).setup().get();
		((EditText) p.findViewById(R.id.edit_member_desc)).setText("VIP");
		click(p, R.id.ok);
		// The filter screen sets RESULT_OK and a result Intent; passing both to the search screen
		// takes the place of the activity return.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		shadowOf(s).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		// With the description filter "VIP" the list is expected to hold only the second contact.
		waitUntil(() -> rows(list) == 1 && text(list.getChildAt(0), R.id.contact_number_name).contains("13922220002"));
	}
}
