/*
 * Exercises ApiNoticeDb's unread count across storing, marking one notice read and re-adding a
 * list that overlaps the stored one. The expected counts run 2, then 1, then 2. So a repeat add
 * keeps a notice's read flag, and only the new third notice adds to the unread count.
 */
package com.teldavel.smartpalm.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.entity.NoticeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiNoticeDbTest {

	/**
	 * Gson fills the entity from JSON, so each key in the string must be one Gson maps onto a
	 * NoticeEntity field.
	 */
	private static NoticeEntity notice(long id) {
		return new Gson().fromJson("{\"noticeId\":" + id + ",\"noticeTitle\":\"通知" + id
				+ "\",\"noticeUrl\":\"http://127.0.0.1/n" + id + "\"}", NoticeEntity.class);
	}

	@Test
	public void storesNoticesAndCountsUnreadUntilOpened() {
		Context context = RuntimeEnvironment.getApplication();
		ApiNoticeDb noticeDb = new ApiNoticeDb(context);
		noticeDb.addNoticeList(Arrays.asList(notice(1), notice(2)));
		assertEquals(2, noticeDb.getUnReadNoticeCount());

		List<NoticeEntity> notices = noticeDb.getNoticeList();
		NoticeEntity opened = notices.get(0);
		assertEquals("通知1", opened.getNoticeTitle());
		opened.setIsRead(1);
		noticeDb.updateNotice(opened);
		assertEquals(1, noticeDb.getUnReadNoticeCount());

		// Notices 1 and 2 are already stored, and 1 is read. Only notice 3 is new.
		noticeDb.addNoticeList(Arrays.asList(notice(1), notice(2), notice(3)));
		assertEquals(2, noticeDb.getUnReadNoticeCount());
		// The first listed notice is still notice 1 and is still read, so both the order and the
		// flag survive the re-add.
		assertEquals(1, noticeDb.getNoticeList().get(0).getIsRead());
	}
}
