package com.renvetra.cache.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "cache.db";

	/**
	 * Any version change drops and recreates the table (see onUpgrade), losing every cache row.
	 * Files on the SD card stay.
	 */
	private static final int DATABASE_VERSION = 3;

	public interface Tables {
		public static final String CACHE = "cache";
	}

	public CacheDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * URI fields for tables in the database
	 */
	public interface CacheColumns extends BaseColumns {

		/**
		 * The content:// style URL for the table
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "cache");

		public static final String CACHE_KEY = "cache_key";

		public static final String CACHE_MODE = "cache_mode";
		
		public static final String CACHE_URL = "cache_url";
		
		public static final String CACHE_USER = "cache_user";

		/**
		 * The Java name differs from the column name. The column is declared text but holds millis
		 * written as a long.
		 */
		public static final String LAST_MODIFIED = "cache_time";
	}

	public static final Uri AUTHORITY_URI = Uri
			.parse("content://com.renvetra.cache");

	private static CacheDatabaseHelper sSingleton = null;

	/**
	 * Process-wide instance. CacheProvider builds its own helper instead of using this one.
	 */
	public static synchronized CacheDatabaseHelper getInstance(Context context) {
		if (sSingleton == null) {
			sSingleton = new CacheDatabaseHelper(context);
		}
		return sSingleton;
	}

	private static final String TAG = "CacheDatabaseHelper";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + Tables.CACHE + " ("
				+ BaseColumns._ID + " integer primary key autoincrement,"
				+ CacheColumns.CACHE_KEY + " text, "
				+ CacheColumns.CACHE_MODE + " integer, "
				+ CacheColumns.LAST_MODIFIED + " text, "
				+ CacheColumns.CACHE_USER + " text, "
				+ CacheColumns.CACHE_URL + " text"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is done: an upgrade discards all cached rows.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CACHE + ";");
        onCreate(db);
	}
}
