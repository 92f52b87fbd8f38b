package com.renvetra.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renvetra.cache.provider.CacheDatabaseHelper.CacheColumns;
import com.renvetra.log.LogService;
import com.renvetra.utils.FileUtils;
import com.teldavel.smartpalm.SmartPalmSyncManager;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.utils.Constant;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

/**
 * 获取配置到本地缓存.
 * 
 */
public class ConfigCache {

	private CacheMode mCacheMode;//cache mode
	private String mCacheKey;//cache key
	private String mCacheUrl;//cache path
	private String mCacheUser;//cache for user
	private String mCacheContent;//cache content
	
	//8 hours in milliseconds
	public static final int CACHE_TIME_DURATION = 1000*60*60*8;
	
	/**
	 * The file path is Constant.CACHE + user + "/" + key, joined as given: user "u1" and key "k"
	 * give Constant.CACHE + "u1/k".
	 */
	public ConfigCache(CacheMode cacheMode, String cacheKey,String cacheUser){
		mCacheMode = cacheMode;
		mCacheKey = cacheKey;
		mCacheUser = cacheUser;
		String user_path = cacheUser+"/";
		mCacheUrl = Constant.CACHE+user_path+cacheKey;
	}
	
	public ConfigCache(CacheMode cacheMode, String cacheKey,String cacheUser,String cacheContent) {
		mCacheMode = cacheMode;
		mCacheKey = cacheKey;
		mCacheUser = cacheUser;
		mCacheContent = cacheContent;
		String user_path = cacheUser+"/";
		mCacheUrl = Constant.CACHE+user_path+cacheKey;
	}
	
	public CacheMode getmCacheMode() {
		return mCacheMode;
	}

	public void setmCacheMode(CacheMode mCacheMode) {
		this.mCacheMode = mCacheMode;
	}

	public String getmCacheKey() {
		return mCacheKey;
	}

	public void setmCacheKey(String mCacheKey) {
		this.mCacheKey = mCacheKey;
	}

	public String getmCacheUrl() {
		return mCacheUrl;
	}

	public String getmCacheUser() {
		return mCacheUser;
	}

	public void setmCacheUser(String mCacheUser) {
		this.mCacheUser = mCacheUser;
	}

	public String getmCacheContent() {
		return mCacheContent;
	}

	public void setmCacheContent(String mCacheContent) {
		this.mCacheContent = mCacheContent;
	}

	/**
	 * Returns null when there is no SD card or the file can't be read. The content is decoded as
	 * UTF-8.
	 */
	public String getCache() {
		String result = null;
		if (Utils.existSDCard()) {
			StringBuilder stringBuilder = FileUtils.readFile(mCacheUrl, "UTF-8");
			if (stringBuilder != null) {
				result = stringBuilder.toString();
			}
		}
		return result;
	}
	
	/**
	 * Uses the same path rule as the constructor, so it reads what setSyncCache wrote for this
	 * user and key.
	 */
	public static String getCache(String userId,String cacheKey){
		String result = null;
		if (Utils.existSDCard()) {
			StringBuilder stringBuilder = FileUtils.readFile(Constant.CACHE+userId+"/"+cacheKey, "UTF-8");
			if (stringBuilder != null) {
				result = stringBuilder.toString();
			}
		}
		return result;
	}
	
	/**
	 * Writes nothing when the content is null or empty, or when there is no SD card. The file is
	 * written first and the row second. An encoding failure returns before the row is touched.
	 */
	public void setSyncCache(Context context) {
		if (!TextUtils.isEmpty(mCacheContent) && Utils.existSDCard()) {//1.save to SD Card
			try {
				FileUtils.writeFile(mCacheUrl, new ByteArrayInputStream(
						mCacheContent.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			//2.save to database
			ContentValues values = new ContentValues();
			values.put(CacheColumns.CACHE_KEY, mCacheKey);
			values.put(CacheColumns.CACHE_MODE, mCacheMode.value());
			values.put(CacheColumns.CACHE_URL, mCacheUrl);
			// Wall-clock millis; bNeedSync measures age against the current time.
			values.put(CacheColumns.LAST_MODIFIED, System.currentTimeMillis());
			values.put(CacheColumns.CACHE_USER, mCacheUser);
			Cursor cursor = null;
			try {
				// Rows are matched by cache_key alone, not by user. An existing row is updated and
				// the method returns. If no row matches, or the query or update throws (the
				// exception is swallowed), a new row is inserted.
				cursor = context.getContentResolver().query(
						CacheColumns.CONTENT_URI, null, CacheColumns.CACHE_KEY + "=?",
						new String[] { mCacheKey }, null);
				if (cursor != null && cursor.getCount() > 0) {
					context.getContentResolver().update(CacheColumns.CONTENT_URI, values,
							CacheColumns.CACHE_KEY + "=?", new String[] { mCacheKey });
					return;
				}
			} catch (Exception e) {
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
			context.getContentResolver().insert(CacheColumns.CONTENT_URI, values);
		}
	}

	/**
	 * returns the cached entry for the key if it is younger than 8 hours, otherwise null
	 */
	public static ConfigCache bNeedSync(Context context,
			String cacheKey) {
		return bNeedSync(context, cacheKey, CACHE_TIME_DURATION);
	}
	
	/**
	 * Returns null for a null key, a missing row, or a row older than duration ms. Otherwise it
	 * returns a ConfigCache with no content, whose path is rebuilt from the stored user and key;
	 * read the content with getCache().
	 */
	public static ConfigCache bNeedSync(Context context, String cacheKey,long duration) {
		if (cacheKey == null) {
			return null;
		}
		Cursor cursor = null;
		ConfigCache config = null;
		try {
			cursor = context.getContentResolver().query(
					CacheColumns.CONTENT_URI, null, CacheColumns.CACHE_KEY + "=?",
					new String[] { cacheKey }, null);
			if (cursor != null) {
				// With no matching row the reads below throw, and the empty catch leaves the
				// result null.
				cursor.moveToFirst();
				long lastModified = cursor.getLong(cursor
						.getColumnIndex(CacheColumns.LAST_MODIFIED));
				long delta = System.currentTimeMillis() - lastModified;
				// A negative delta, meaning the stored time is ahead of the clock, also counts as
				// stale. With the 8-hour default of 28,800,000 ms, a row written 9 hours ago gives
				// a delta of 32,400,000 and returns null.
				if(delta > duration || delta < 0){
					return null;
				}else{
					String user_name = cursor.getString(cursor
							.getColumnIndex(CacheColumns.CACHE_USER));
					int cacheMode = cursor
							.getInt(cursor
									.getColumnIndex(CacheColumns.CACHE_MODE));
					// Any stored mode other than FILE's value maps to DATABASE.
					CacheMode mode = CacheMode.FILE;
					if(cacheMode != CacheMode.FILE.value()){
						mode = CacheMode.DATABASE;
					}
					config = new ConfigCache(mode, cacheKey,user_name);
				}
			}
		} catch (Exception e) {
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return config;
	}
	
	/**
	 * clear cache for one cache key, both file and database.
	 * @param context
	 * @param user_name
	 * @param cacheKey
	 */
	public static void clearCacheForCacheKey(Context context,String user_name,String cacheKey){
		// Removes only this user's file, but the row delete matches the key for any user. Failures
		// are ignored.
		if (cacheKey == null || user_name == null) {
			return;
		}
		try {	
			String cache_path = Constant.CACHE+user_name+"/"+cacheKey;
			FileUtils.deleteFile(cache_path);
			context.getContentResolver().delete(CacheColumns.CONTENT_URI, CacheColumns.CACHE_KEY + "=?",
					new String[] { cacheKey });
		} catch (Exception e) {
		}
	}
	
	/**
	 * clear cache for some account such as cache file directory user/file and database
	 * @param context
	 * @param user_name
	 */
	public static void clearCacheForUser(Context context,String user_name){
		if (user_name == null) {
			return;
		}
		try {	
			// Deletes the user's whole directory and every row whose cache_user matches. Failures
			// are ignored.
			String cache_path = Constant.CACHE+user_name+"/";
			FileUtils.deleteFile(cache_path);
			context.getContentResolver().delete(CacheColumns.CONTENT_URI, CacheColumns.CACHE_USER + "=?",
					new String[] { user_name });
		} catch (Exception e) {
		}
	}
	
	/**
	 * 全部清楚cache，包括文件和数据库.
	 */
	public static void clearAllCache(Context context){
		try {	
			// Removes the whole cache root and every row.
			FileUtils.deleteFile(Constant.CACHE);
			context.getContentResolver().delete(CacheColumns.CONTENT_URI, null, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Does nothing on a null context. Keeps the current user_id as last_user_id (-1 if unset) and
	 * resets sync_contact. It then stops the timer task, replaces the push alias and tags with
	 * empty ones, stops push, asks a running LogService to clear, and sends the network logout.
	 * Cached data is not cleared here.
	 */
	public static void logout(final Context context,boolean auto){
		if(context!=null){
			long jobNumber = SharedPreferencesUtils.getLongPreference(context, "user_id", -1);
			SharedPreferencesUtils.setLongPreference(context, "last_user_id", jobNumber);
			SharedPreferencesUtils.setLongPreference(context,"sync_contact", -1);
			SmartPalmSyncManager.getInstance(context).cacelFixTimerTask();
			JPushInterface.setAliasAndTags(context, "", new HashSet(), new TagAliasCallback() {	
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					Log.d("ConfigCache", "[TagAliasCallback], code: " + code);
					Log.d("ConfigCache", "[TagAliasCallback], code: " + alias);
					Log.d("ConfigCache", "[TagAliasCallback], code: " + tags);
				}
			});
			JPushInterface.stopPush(context.getApplicationContext());
			if(LogService.isRunning()){
				Intent intent = new Intent("com.renvetra.log.ACTION_CLEAR");
				context.sendBroadcast(intent);
			}
			new NetRequestControl().logout(context,true, null);
		}
	}
	
}
