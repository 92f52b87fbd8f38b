package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.entity.CommunicationEntity;
import com.teldavel.smartpalm.model.ApiCommunicationDb;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Members with no or too few calls are listed on two tabs and a row places the call. */
public class CommunicationActivityTest extends ServerTestBase {

	@Test
	public void tabsCountAndListMembersAndARowCallsTheMember() throws Exception {
		ApiCommunicationDb communicationDb = new ApiCommunicationDb(context);
		communicationDb.addCommunications(Arrays.asList(
				new CommunicationEntity(2001, "张小宝妈妈", "13800000001", 0),
				new CommunicationEntity(2002, "", "13800000002", 1),
				new CommunicationEntity(2003, "李小萌妈妈", "13800000003", 1)));
		CommunicationActivity activity = Robolectric.buildActivity(CommunicationActivity.class).setup().get();

		assertEquals("1", ((TextView) activity.findViewById(R.id.tab_no_communication_count)).getText().toString());
		assertEquals("2", ((TextView) activity.findViewById(R.id.tab_less_communication_count)).getText().toString());

		// the pager keeps the second tab's page ready beside the first
		final ListView list = (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView().findViewById(R.id.list);
		// the rows come from a loader thread
		waitUntil(() -> list.getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		View first = list.getChildAt(0);
		assertEquals(activity.getString(R.string.default_member_name),
				((TextView) first.findViewById(R.id.tv_communication_member_name)).getText().toString());
		assertEquals("13800000002", ((TextView) first.findViewById(R.id.tv_communication_member_number)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());

		// when the follow-up list is worked out again and comes back empty, both tabs say so
		communicationDb.deleteAll();
		idle();
		assertEquals("0", ((TextView) activity.findViewById(R.id.tab_less_communication_count)).getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(activity.getString(R.string.warn_no_communication_remind),
				((TextView) ((View) list.getParent()).findViewById(R.id.tv_result_error)).getText().toString());
	}
}
