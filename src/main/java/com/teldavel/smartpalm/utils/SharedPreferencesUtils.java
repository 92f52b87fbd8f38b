/*
 * Static typed getters and setters over one private preferences file named Constant.MY_PREFERENCE,
 * reopened through the given context on every call. Getters return the caller's default when the
 * key is absent, and setters use commit, so each write reaches storage before the call returns.
 * Reading a key with a getter of another type than it was stored with throws ClassCastException.
 */
package com.teldavel.smartpalm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写配置文件 Constant.MY_PREFERENCE
 */
public class SharedPreferencesUtils {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Constant.MY_PREFERENCE, Context.MODE_PRIVATE);
	}

	public static String getStringPreference(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void setStringPreference(Context context, String key, String value) {
		// The boolean from commit is dropped, so a failed write is not reported to the caller.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static long getLongPreference(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	public static void setLongPreference(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static int getIntPreference(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void setIntPreference(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void setBooleanPreference(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void clearPrefrenceForKey(Context context, String key) {
		// After removal every typed getter returns its default for this key.
		getPreferences(context).edit().remove(key).commit();
	}
}
