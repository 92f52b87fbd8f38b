/*
 * Keeps the dietitian–member reminder table behind the app's content provider in step with the
 * server and answers queries on it. syncReminds replaces a dietitian's stored reminders with a
 * fresh list, updateRemindStatus marks one type as read, and both then broadcast the unread total
 * from getRemindUnReadCount. Rows use status 0 for unread and 1 for read, while every row this
 * class inserts carries state 1. getRemindNumByType hands its cursor to the caller, who must close
 * it.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.teldavel.smartpalm.net.api.ApiRemindGet;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * 营养师与会员之间的提醒数据存储
 */
public class ApiRemindDb {

	private Context mContext;

	public ApiRemindDb(Context context) {
		mContext = context;
	}

	/**
	 * 同步营养师会员提醒
	 * 
	 * @param remindList
	 * @param dietitianUserId
	 */
	public void syncReminds(List<ApiRemindGet.Remind> remindList, long dietitianUserId) {
		// A null or empty list returns before the delete, so the reminders already stored stay in
		// place instead of being wiped.
		if (remindList == null || remindList.size() <= 0)
			return;
		// 删除提醒数据
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.RemindColumns.CONTENT_URI,
				"state = ? AND dietitian_user_id = ? ", new String[] { String.valueOf(1), String.valueOf(dietitianUserId) });
		// 新增提醒数据
		mContext.getContentResolver().bulkInsert(SmartPalmDatabaseHelper.RemindColumns.CONTENT_URI, remind2ContentValues(remindList));

		// 广播未读提醒个数
		Intent intent = new Intent("com.teldavel.smartpalm.REMIND");
		// The count is taken after the insert so receivers see the new total. It counts rows for
		// the user id stored in preferences, not for the dietitianUserId argument.
		intent.putExtra("extra_remind_count", getRemindUnReadCount());
		mContext.sendBroadcast(intent);
	}

	/**
	 * Maps one server reminder to a row. State is fixed at 1 so the next sync's delete, which
	 * matches state 1, removes it again.
	 */
	private ContentValues remind2ContentValue(ApiRemindGet.Remind remind) {
		ContentValues values = new ContentValues();
		values.put("psid", remind.getPsid());
		values.put("name", remind.getMemberName());
		values.put("number", remind.getMembertel());
		values.put("contact_id", remind.getMemberid());
		values.put("dietitian_user_id", remind.getPersonid());
		values.put("type", remind.getMtype());
		values.put("status", remind.getStatus());
		values.put("date", remind.getCreateddate());
		values.put("content", remind.getContent());
		values.put("state", 1);
		return values;
	}

	private ContentValues[] remind2ContentValues(List<ApiRemindGet.Remind> remindList) {
		ContentValues[] contentValues = new ContentValues[remindList.size()];
		for (int i = 0; i < contentValues.length; i++) {
			contentValues[i] = remind2ContentValue(remindList.get(i));
		}
		return contentValues;
	}

	/**
	 * 获取未读提醒个数
	 * 
	 * @return
	 */
	public int getRemindUnReadCount() {
		// With no stored user id this falls back to -1, and the query then matches only rows whose
		// dietitian_user_id is -1.
		long userId = SharedPreferencesUtils.getLongPreference(mContext, "user_id", -1L);
		Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.RemindColumns.CONTENT_URI, new String[] { "_id" }, "status = ? AND dietitian_user_id = ?",
				new String[] { String.valueOf(0), String.valueOf(userId) }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 按提醒类型统计提醒个数
	 * 
	 * @return
	 */
	public Cursor getRemindNumByType(long dietitianUserId) {
		// The per-type counting comes from the REMIND_COUNT_BY_TYPE uri; this method only adds the
		// dietitian filter, and the caller owns and must close the returned cursor.
		Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.RemindColumns.REMIND_COUNT_BY_TYPE, null,
				"dietitian_user_id = ?", new String[] { String.valueOf(dietitianUserId) }, null);
		return cursor;
	}

	/**
	 * 将该类型的未读提醒标记为已读
	 * 
	 * @param type
	 * @param dietitianUserId
	 */
	public void updateRemindStatus(int type, long dietitianUserId) {
		ContentValues values = new ContentValues();
		values.put("status", 1);
		// Only rows still at status 0 match, so a second call for the same type changes no rows
		// but still sends a broadcast.
		mContext.getContentResolver().update(SmartPalmDatabaseHelper.RemindColumns.CONTENT_URI, values, "type = ? AND status = ? AND dietitian_user_id = ?", 
				new String[] { String.valueOf(type), String.valueOf(0), String.valueOf(dietitianUserId) });
		Intent intent = new Intent("com.teldavel.smartpalm.REMIND");
		intent.putExtra("extra_remind_count", getRemindUnReadCount());
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * 获取未读的提醒信息的psid
	 * 
	 * @param type
	 * @param dietitianUserId
	 * @return
	 */
	public String[] getRemindReads(int type,long dietitianUserId) {
		Cursor cursor = null;
		try {
			// A type of -1 drops the type condition and returns the unread psids of every type for
			// the dietitian.
			if(type == -1){
				cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.RemindColumns.CONTENT_URI, new String[] { "psid" }, "status=? AND dietitian_user_id=?", new String[] { String.valueOf(0), String.valueOf(dietitianUserId) }, null);	
			}else{
				cursor= mContext.getContentResolver().query(SmartPalmDatabaseHelper.RemindColumns.CONTENT_URI, new String[] { "psid" }, "status=? AND type=? AND dietitian_user_id=?", new String[] { String.valueOf(0),String.valueOf(type), String.valueOf(dietitianUserId) }, null);
			}
			// A null or empty result and any exception all give null rather than an empty array,
			// so callers must check for null; the finally block closes any cursor that was opened.
			if (cursor != null && cursor.getCount() > 0) {
				String[] remindIds = new String[cursor.getCount()];
				for (int i = 0; cursor.moveToNext(); i++) {
					String psid = cursor.getString(0);
					remindIds[i] = psid;
				}
				return remindIds;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

}
