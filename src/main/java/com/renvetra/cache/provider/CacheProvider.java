package com.renvetra.cache.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class CacheProvider extends ContentProvider {

	public static final String AUTHORITY = "com.renvetra.cache";
	private CacheDatabaseHelper mDbHelper;
	private static final int CACHE = 1001;

	private static final UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "cache", CACHE);
	}

	/**
	 * The projection map limits queries to these six columns. SQLiteQueryBuilder rejects any other
	 * requested column, and a null projection returns all six.
	 */
	private static HashMap<String, String> sCachesProjectionMap;
	static {
		sCachesProjectionMap = new HashMap<String, String>();
		sCachesProjectionMap.put(CacheDatabaseHelper.CacheColumns._ID,
				CacheDatabaseHelper.CacheColumns._ID);
		sCachesProjectionMap.put(CacheDatabaseHelper.CacheColumns.CACHE_KEY,
				CacheDatabaseHelper.CacheColumns.CACHE_KEY);
		sCachesProjectionMap.put(CacheDatabaseHelper.CacheColumns.LAST_MODIFIED,
				CacheDatabaseHelper.CacheColumns.LAST_MODIFIED);
		sCachesProjectionMap.put(CacheDatabaseHelper.CacheColumns.CACHE_MODE,
				CacheDatabaseHelper.CacheColumns.CACHE_MODE);
		sCachesProjectionMap.put(CacheDatabaseHelper.CacheColumns.CACHE_URL,
				CacheDatabaseHelper.CacheColumns.CACHE_URL);
		sCachesProjectionMap.put(CacheDatabaseHelper.CacheColumns.CACHE_USER,
				CacheDatabaseHelper.CacheColumns.CACHE_USER);
	}

	static final String CACHE_DB_TAG = "contacts";

	private static final String TAG = "CacheProvider";

	/**
	 * Always returns true. The database is opened lazily, on the first query or write.
	 */
	public boolean onCreate() {
		mDbHelper = new CacheDatabaseHelper(getContext());
		return true;
	}

	public SQLiteOpenHelper getDatabaseHelper() {
		return mDbHelper;
	}

	public String getType(Uri uri) {
		return null;
	}

	/**
	 * A failed insert (id -1) or an unmatched URI throws SQLException rather than returning null.
	 * ConfigCache.setSyncCache does not catch it.
	 */
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		long id = -1;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case CACHE:
			id = db.insert(CacheDatabaseHelper.Tables.CACHE, null, values);
			break;
		default:
			break;
		}
		Log.d(TAG, "id--insert" + id);
		if (id > 0) {
			// Observers are notified with the new row's own URI, e.g. .../cache/7.
			Uri query = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(query, null);
			return query;
		} else {
			throw new SQLException("Failed to insert row into" + uri);
		}
	}

	protected int updateInTransaction(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		// An unmatched URI returns -1 and changes nothing.
		int count = -1;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case CACHE:
			count = db.update(CacheDatabaseHelper.Tables.CACHE, values,
					selection, selectionArgs);
			break;
		default:
			break;
		}
		if (count > 0) {
			uri = ContentUris.withAppendedId(uri, count);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	protected int deleteInTransaction(Uri uri, String selection,
			String[] selectionArgs) {
		// An unmatched URI returns -1 and deletes nothing.
		int count = -1;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case CACHE:
			count = db.delete(CacheDatabaseHelper.Tables.CACHE, selection,
					selectionArgs);
			break;
		default:
			break;
		}
		if (count > 0) {
			uri = ContentUris.withAppendedId(uri, count);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Get the database and run the query
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Log.d(TAG, "sUriMatcher.match(uri)" + uri.toString());
		Log.d(TAG, "sUriMatcher.match(uri)" + sUriMatcher.match(uri));

		switch (sUriMatcher.match(uri)) {
		case CACHE:
			qb.setTables(CacheDatabaseHelper.Tables.CACHE);
			qb.setProjectionMap(sCachesProjectionMap);
			break;
		default:
			break;
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		if (c != null) {
			// Lets observers of this URI hear the notifyChange calls made by insert, update and
			// delete.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		Log.d(TAG, "c.getcount()" + c.getCount());
		return c;
	}

	public Uri insert(Uri uri, ContentValues values) {
		Uri result = insertInTransaction(uri, values);
		return result;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = deleteInTransaction(uri, selection, selectionArgs);
		return count;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = updateInTransaction(uri, values, selection, selectionArgs);
		return count;
	}
}
