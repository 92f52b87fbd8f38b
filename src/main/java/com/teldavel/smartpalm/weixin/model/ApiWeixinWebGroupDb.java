/*
 * Keeps each login's group list in the provider's web-group table. addWebGroups replaces the list
 * for the login held in the "login_id" preference. It saves the current rows, deletes them, and
 * inserts the new ones in batches of up to 401. When a batch fails, restoreWebGroups clears the
 * partly written rows and reinserts the saved ones. Reads turn rows back into WXWebGroup through
 * parserCursor2WXWebGroup, which fills only id, master id, name and avatar.
 */
package com.teldavel.smartpalm.weixin.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.entity.WXWebGroup;

import java.util.ArrayList;
import java.util.List;

public class ApiWeixinWebGroupDb {
	private Context mContext;

	public ApiWeixinWebGroupDb(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * 添加群信息
	 */
	public void addWebGroup(WXWebGroup wxWebGroup) {
		// The login id is null when the preference is unset, and it is stored as the row's owner.
		String loginId = SharedPreferencesUtils.getStringPreference(mContext,
				"login_id", null);
		mContext.getContentResolver().insert(
				SmartPalmDatabaseHelper.WebGroupColumns.CONTENT_URI,
				wxWebGroup2ContentValue(wxWebGroup, loginId));
	}

	/**
	 * 替换当前登录用户的所有群信息
	 */
	public void addWebGroups(List<WXWebGroup> webGroups) {
		// A null list keeps the existing groups, but an empty list clears them, because the delete
		// then runs with nothing inserted.
		if (webGroups == null) {
			return;
		}
		String loginId = SharedPreferencesUtils.getStringPreference(mContext,
				"login_id", null);
		
		// The delete runs on its own before the batches. If a batch then fails, the old groups are
		// put back.
		List<WXWebGroup> oldGroups = getWebGroups(loginId);
		deleteWebGroups(loginId);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int index = 0;
		for (WXWebGroup wxWebGroup : webGroups) {
			ContentProviderOperation build = ContentProviderOperation
					.newInsert(SmartPalmDatabaseHelper.WebGroupColumns.CONTENT_URI)
					.withValues(wxWebGroup2ContentValue(wxWebGroup, loginId))
					.build();
			ops.add(build);
			index++;
			// For example, 1000 groups go as 401, 401, then 198. ops is cleared only after a batch
			// succeeds; on failure the method restores and returns at once.
			if (index > 400) {
				try {
					mContext.getContentResolver().applyBatch(
							"com.teldavel.smartpalm", ops);
					ops.clear();
					index = 0;
				} catch (RemoteException e) {
					e.printStackTrace();
					// Batches already applied in this call are removed as well, since the restore
					// first deletes every row of the login.
					restoreWebGroups(loginId, oldGroups);
					return;
				} catch (OperationApplicationException e) {
					e.printStackTrace();
					restoreWebGroups(loginId, oldGroups);
					return;
				}
			}
		}
		try {
			mContext.getContentResolver().applyBatch(
					"com.teldavel.smartpalm", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
			restoreWebGroups(loginId, oldGroups);
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			restoreWebGroups(loginId, oldGroups);
		}
	}

	// Removes any rows partly written for this login and writes back the previous groups.
	private void restoreWebGroups(String loginId, List<WXWebGroup> oldGroups) {
		deleteWebGroups(loginId);
		// oldGroups is null when getWebGroups got no cursor; the login is then left with no
		// groups.
		if (oldGroups == null) {
			return;
		}
		// Reinserts the saved groups one insert at a time, under the same login id.
		for (WXWebGroup oldGroup : oldGroups) {
			mContext.getContentResolver().insert(
					SmartPalmDatabaseHelper.WebGroupColumns.CONTENT_URI,
					wxWebGroup2ContentValue(oldGroup, loginId));
		}
	}

	/**
	 * 列出所有群
	 */
	public List<WXWebGroup> getWebGroups(String dietitianLoginId) {
		// Returns null when there is no cursor; if parsing throws, the rows read so far are
		// returned.
		List<WXWebGroup> webGroups = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					SmartPalmDatabaseHelper.WebGroupColumns.CONTENT_URI, null, "web_group_dietitian_login_id = ?",
					new String[] { dietitianLoginId }, null);
			if (cursor != null) {
				webGroups = new ArrayList<WXWebGroup>();
				WXWebGroup webGroup = null;

				while (cursor.moveToNext()) {
					webGroup = new WXWebGroup();
					parserCursor2WXWebGroup(cursor, webGroup);
					webGroups.add(webGroup);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return webGroups;
	}
	
	

	/**
	 * Matches on web_group_id alone, across every login. With several matches the last row read
	 * wins, and with none the result is null.
	 */
	public WXWebGroup getWebGroup(long webGroupId) {
		WXWebGroup webGroup = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					SmartPalmDatabaseHelper.WebGroupColumns.CONTENT_URI, null,
					"web_group_id = ?",
					new String[] { String.valueOf(webGroupId) }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					webGroup = new WXWebGroup();
					parserCursor2WXWebGroup(cursor, webGroup);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return webGroup;
	}

	/**
	 * 删除群
	 */
	public void deleteWebGroups(String dietitainLoginId) {
		mContext.getContentResolver().delete(
				SmartPalmDatabaseHelper.WebGroupColumns.CONTENT_URI, "web_group_dietitian_login_id = ?",
				new String[] { dietitainLoginId});
	}
	
	/**
	 * Deletes the groups of every login, unlike deleteWebGroups, which deletes only one login's
	 * groups.
	 */
	public void clearWebGroups() {
		mContext.getContentResolver().delete(
				SmartPalmDatabaseHelper.WebGroupColumns.CONTENT_URI, null, null);
	}

	// 将WXWebGroup对象转成一个ContentValues。
	private ContentValues wxWebGroup2ContentValue(WXWebGroup wxWebGroup, String dietitianLoginId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("web_group_dietitian_login_id", dietitianLoginId);
		contentValues.put("web_group_id", wxWebGroup.getGroupId());
		contentValues
				.put("web_group_name", wxWebGroup.getGroupName());
		contentValues.put("web_group_master_id",
				wxWebGroup.getMasterId());
		contentValues.put("web_group_avatar",
				wxWebGroup.getAvatarURL());
		return contentValues;
	}

	// 从一个Cursor中对WXWebGroup赋值
	private void parserCursor2WXWebGroup(Cursor cursor, WXWebGroup wxWebGroup) {
		// The login column is not read back, so entities built here carry no owner.
		int index = cursor.getColumnIndex("web_group_id");
		long groupId = cursor.getLong(index);

		index = cursor.getColumnIndex("web_group_master_id");
		long masterId = cursor.getLong(index);

		index = cursor.getColumnIndex("web_group_name");
		String groupName = cursor.getString(index);

		index = cursor.getColumnIndex("web_group_avatar");
		String avatar = cursor.getString(index);

		wxWebGroup.setGroupId(groupId);
		wxWebGroup.setMasterId(masterId);
		wxWebGroup.setGroupName(groupName);
		wxWebGroup.setAvatarURL(avatar);
	}

}
