/*
 * Keeps dietitian profiles in the dietitian table, one row per login_id, through the app's content
 * resolver. insertDietitian checks whether a row exists and either updates it or inserts a new
 * one, and both paths use dietitian2ContentValue. Separate methods change only the avatar or the
 * emchat_user flag, the getters rebuild Dietitian objects with parseCursor2Dietitian, and the
 * delete methods remove rows by login_id or all at once.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.teldavel.smartpalm.entity.Dietitian;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ApiDietitianDb {
	
	private Context mContext;
	
	public ApiDietitianDb(Context context) {
        this.mContext = context;
    }
	
	/**
	 * 没有营养师信息则插入数据库，已有则更新
	 */
	public void insertDietitian(Dietitian dietitian) {
		Cursor cursor = null;
        try {
            // Only _id is fetched because the query just tests for existence; any row with this
            // login_id sends the call to updateDietitian.
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI,
            		new String[] {"_id"},
                    "login_id = ?", new String[]{
                        dietitian.getLoginId()}, null);
            if (cursor != null && cursor.getCount() > 0) {
                updateDietitian(dietitian);
            } else {
                mContext.getContentResolver().insert(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI,
                        dietitian2ContentValue(dietitian));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
	}
	
	public void updateDietitian(Dietitian dietitian) {
		// Rewrites every column that dietitian2ContentValue puts, using whatever the object holds,
		// for all rows with this login_id; with no match nothing changes and nothing is inserted.
		mContext.getContentResolver().update(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI,
				dietitian2ContentValue(dietitian), 
				"login_id = ? ", 
				new String[] {dietitian.getLoginId()});
	}

	/**
	 * 更新营养师头像
	 */
	public void updateDietitianAvatar(String loginId, String avatar) {
		ContentValues values = new ContentValues();
		values.put("avatar", avatar);
		// Only the avatar column changes; the rest of the row is left as stored.
		mContext.getContentResolver().update(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI,
				values, "login_id = ? ", 
				new String[] {loginId});
	}
	
	/**
	 * 该营养师是否存在一个环信用户
	 */
	public boolean isEMChatUser(String personId) {
		// Returns false when no row matches or on an SQLException. Only the first matching row is
		// checked: a stored 1 means true, and any other value means false.
		boolean isEMChatUser = false;
		Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI, null,
                    "person_id = ?", new String[] {personId}, null);
            if (cursor != null && cursor.moveToFirst()) {
            	int flag = cursor.getInt(cursor.getColumnIndex("emchat_user"));
                if (1 == flag) {
                	isEMChatUser = true;
                } else {
                	isEMChatUser = false;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
		return isEMChatUser;
	}
	
	public void setEMChatUser(String personId) {
		ContentValues values = new ContentValues();
		// This is the only write of emchat_user in the class; it marks every row with this
		// person_id, and nothing here sets it back.
		values.put("emchat_user", 1);
		mContext.getContentResolver().update(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI,
				values, "person_id = ? ", 
				new String[] {personId});
	}
	
	/**
	 * Returns null when no row has this login_id; when several match, only the first is read.
	 */
	public Dietitian getDietitian(String loginId) {
		Dietitian dietitian = null;
		Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI, null,
                    "login_id = ?", new String[] {loginId}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                dietitian = new Dietitian();
                parseCursor2Dietitian(cursor, dietitian);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
		return dietitian;
	}

	/**
	 * 获取本地所有营养师
	 */
	public List<Dietitian> getAllDietitians() {
		// Returns null, not an empty list, when the table is empty, the cursor is null or an
		// SQLException occurs, so callers must check for null.
		List<Dietitian> l = null;
		Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI, null,
                    null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
            	l = new ArrayList<Dietitian>();
            	while (cursor.moveToNext()) {
            		Dietitian dietitian = new Dietitian();
            		parseCursor2Dietitian(cursor, dietitian);
            		l.add(dietitian);
            	}
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
		return l;
	}
	
	public void deleteDietitian(String loginId) {
		// Removes every row with this login_id.
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI, 
        		"login_id = ?", new String[]{loginId});
	}
	
	public void deleteAllDietitians() {
		// A null selection removes all dietitian rows.
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.DietitianColumns.CONTENT_URI, null, null);
	}

	private ContentValues dietitian2ContentValue(Dietitian d) {
		// _id and emchat_user are left out, so an update through insertDietitian keeps the row's
		// id and its emchat_user flag.
		ContentValues cv = new ContentValues();
		cv.put("login_id", d.getLoginId());
		cv.put("password", d.getPassword());
		cv.put("user_name", d.getUserName());
		cv.put("dietitian_id", d.getDietitianId());
		cv.put("person_id", d.getPersonId());
		cv.put("avatar", d.getAvatar());
		cv.put("save_psw", d.getSavePsw());
		cv.put("next_update", d.getNextUpdate());
		cv.put("last_login", d.getLastLogin());
		cv.put("post_tab", d.getPostTab());
		return cv;
	}
	
	private void parseCursor2Dietitian(Cursor cursor, Dietitian d) {
		// Every column is read by name, so the cursor must come from a query with a null
		// projection, as in getDietitian and getAllDietitians, and must already sit on a row.
		d.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		d.setLoginId(cursor.getString(cursor.getColumnIndex("login_id")));
		d.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		d.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
		d.setDietitianId(cursor.getString(cursor.getColumnIndex("dietitian_id")));
		d.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
		d.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
		d.setSavePsw(cursor.getInt(cursor.getColumnIndex("save_psw")));
		d.setNextUpdate(cursor.getLong(cursor.getColumnIndex("next_update")));
		d.setLastLogin(cursor.getLong(cursor.getColumnIndex("last_login")));
		d.setPostTab(cursor.getLong(cursor.getColumnIndex("post_tab")));
	}
}
