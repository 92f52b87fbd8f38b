/*
 * Stores one notice parsed from JSON in the local notice table and opens the list screen. Its row
 * must show the title and the unread mark. Clicking the row hides the mark and starts the detail
 * screen. That screen is built from the same intent and must show the notice title, load the
 * notice's URL in its web view and leave the unread count at zero. No replacement server is
 * involved; the data comes only from the table.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.entity.NoticeEntity;
import com.teldavel.smartpalm.model.ApiNoticeDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Company notices are listed, open their page and stop counting as unread. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

	@Test
	public void openingANoticeShowsItsPageAndMarksItRead() {
		Context context = RuntimeEnvironment.getApplication();
		ApiNoticeDb noticeDb = new ApiNoticeDb(context);
		// Gson fills only the id, title and URL named in the JSON; every other field keeps its
		// default.
		noticeDb.addNoticeList(Arrays.asList(new Gson().fromJson(
				"{\"noticeId\":1,\"noticeTitle\":\"新品上市通知\",\"noticeUrl\":\"http://127.0.0.1/n1.html\"}", NoticeEntity.class)));
		NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();

		ListView listView = (ListView) list.findViewById(R.id.list);
		// Robolectric does not lay out list rows by itself; populateItems creates the children, so
		// getChildAt(0) returns a row.
		shadowOf(listView).populateItems();
		View row = listView.getChildAt(0);
		assertEquals("新品上市通知", ((TextView) row.findViewById(R.id.tv_notice_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread).getVisibility());

		shadowOf(listView).performItemClick(0);
		// The rows are populated again after the click so the row is rebuilt with the read state.
		shadowOf(listView).populateItems();
		assertEquals(View.GONE, listView.getChildAt(0).findViewById(R.id.iv_unread).getVisibility());
		Intent detail = shadowOf(list).getNextStartedActivity();

		NoticeDetailActivity page = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
		assertEquals("公告详情", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals("http://127.0.0.1/n1.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The read state must reach the table, not just the row's view.
		assertEquals(0, noticeDb.getUnReadNoticeCount());
	}
}
