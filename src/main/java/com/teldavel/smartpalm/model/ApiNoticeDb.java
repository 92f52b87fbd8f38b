/*
 * Keeps the local notices table in step with the server through the content resolver.
 * addNoticeList replaces every row, but first records which notice ids were read so the read flag
 * survives a refresh. getNoticeList and getUnReadNoticeCount read the table back, and updateNotice
 * overwrites one row by notice id. notice2ContentValue maps entity fields to column names for both
 * inserts and updates.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teldavel.smartpalm.entity.NoticeEntity;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通知公告的本地存储
 */
public class ApiNoticeDb {

	private Context mContext;

	public ApiNoticeDb(Context context) {
		mContext = context;
	}

	/**
	 * 用服务器返回的通知替换本地通知，已读过的通知保持已读
	 */
	public void addNoticeList(List<NoticeEntity> notices) {
		// A null list leaves the table untouched, whereas an empty list clears it, because the
		// delete below still runs.
		if (notices == null) {
			return;
		}
		Set<Long> readIds = new HashSet<Long>();
		// The read ids must be collected before the delete or the flags would be lost. Example:
		// locally 5 is read and 7 unread, and the server sends 5 and 8. Notice 5 comes back read,
		// 8 keeps the server's flag, and 7 disappears.
		Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.NoticesColumns.CONTENT_URI,
				new String[] { "notice_id" }, "notice_is_read = ? ",
				new String[] { String.valueOf(SmartPalmDatabaseHelper.NoticesColumns.READ) }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				readIds.add(cursor.getLong(0));
			}
			cursor.close();
		}
		// A null selection removes every row before the new list is inserted.
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.NoticesColumns.CONTENT_URI, null, null);
		ContentValues[] values = new ContentValues[notices.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = notice2ContentValue(notices.get(i));
			if (readIds.contains(notices.get(i).getNoticeId())) {
				// The flag is only ever raised to READ here, so a notice read on this device never
				// turns unread through a refresh.
				values[i].put("notice_is_read", SmartPalmDatabaseHelper.NoticesColumns.READ);
			}
		}
		mContext.getContentResolver().bulkInsert(SmartPalmDatabaseHelper.NoticesColumns.CONTENT_URI, values);
	}

	public List<NoticeEntity> getNoticeList() {
		// Stays null when the resolver returns no cursor or the query throws, so callers must tell
		// null apart from an empty list. If an exception happens mid-loop, the notices read so far
		// are still returned.
		List<NoticeEntity> notices = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.NoticesColumns.CONTENT_URI, null,
					null, null, null);
			if (cursor != null) {
				notices = new ArrayList<NoticeEntity>();
				while (cursor.moveToNext()) {
					NoticeEntity notice = new NoticeEntity();
					notice.setNoticeId(cursor.getLong(cursor.getColumnIndex("notice_id")));
					notice.setNoticeTitle(cursor.getString(cursor.getColumnIndex("notice_title")));
					notice.setNoticeSubTitle(cursor.getString(cursor.getColumnIndex("notice_sub_title")));
					notice.setNoticeType(cursor.getString(cursor.getColumnIndex("notice_type")));
					notice.setNoticeUrl(cursor.getString(cursor.getColumnIndex("notice_url")));
					notice.setIsRead(cursor.getInt(cursor.getColumnIndex("notice_is_read")));
					notices.add(notice);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return notices;
	}

	public int getUnReadNoticeCount() {
		int count = 0;
		// Only _id is fetched because just the row count of UNREAD notices is needed; without a
		// cursor the count stays 0.
		Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.NoticesColumns.CONTENT_URI, new String[] { "_id" },
				"notice_is_read = ? ", new String[] { String.valueOf(SmartPalmDatabaseHelper.NoticesColumns.UNREAD) }, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public void updateNotice(NoticeEntity notice) {
		// Every mapped column is rewritten, including notice_is_read, so the entity passed in must
		// carry the intended read state.
		mContext.getContentResolver().update(SmartPalmDatabaseHelper.NoticesColumns.CONTENT_URI, notice2ContentValue(notice),
				"notice_id = ? ", new String[] { String.valueOf(notice.getNoticeId()) });
	}

	private ContentValues notice2ContentValue(NoticeEntity notice) {
		ContentValues values = new ContentValues();
		values.put("notice_id", notice.getNoticeId());
		values.put("notice_title", notice.getNoticeTitle());
		values.put("notice_sub_title", notice.getNoticeSubTitle());
		values.put("notice_type", notice.getNoticeType());
		values.put("notice_url", notice.getNoticeUrl());
		values.put("notice_is_read", notice.getIsRead());
		return values;
	}
}
