package com.teldavel.smartpalm.provider;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个线程当前的事务。由bulkInsert或applyBatch开始的事务(batch)只能由它们自己标记成功和结束，
 * 其中嵌套的insert、update、delete调用不会提前结束它。
 */
public class ContactsTransaction {

	private final boolean mBatch;
	private final List<SQLiteDatabase> mDatabasesForTransaction = new ArrayList<SQLiteDatabase>();
	private final Map<String, SQLiteDatabase> mDatabaseTagMap = new HashMap<String, SQLiteDatabase>();
	private boolean mIsDirty;
	private boolean mYieldFailed;

	/**
	 * @param batch 由bulkInsert或applyBatch开始时为true
	 */
	public ContactsTransaction(boolean batch) {
		mBatch = batch;
	}

	public boolean isBatch() {
		return mBatch;
	}

	public boolean isDirty() {
		return mIsDirty;
	}

	public void markDirty() {
		mIsDirty = true;
	}

	public void markYieldFailed() {
		mYieldFailed = true;
	}

	/**
	 * 在db上开始事务，同一tag只开始一次
	 */
	public void startTransactionForDb(SQLiteDatabase db, String tag,
			SQLiteTransactionListener listener) {
		if (!mDatabaseTagMap.containsKey(tag)) {
			mDatabasesForTransaction.add(0, db);
			mDatabaseTagMap.put(tag, db);
			if (listener != null) {
				db.beginTransactionWithListener(listener);
			} else {
				db.beginTransaction();
			}
		}
	}

	public SQLiteDatabase getDbForTag(String tag) {
		return mDatabaseTagMap.get(tag);
	}

	/**
	 * batch事务中，嵌套调用(callerIsBatch为false)不标记成功
	 */
	public void markSuccessful(boolean callerIsBatch) {
		if (!mBatch || callerIsBatch) {
			for (SQLiteDatabase db : mDatabasesForTransaction) {
				db.setTransactionSuccessful();
			}
		}
	}

	/**
	 * 结束事务。yield失败后数据库可能已不在事务中，此时跳过。
	 */
	public void finish(boolean callerIsBatch) {
		if (!mBatch || callerIsBatch) {
			for (SQLiteDatabase db : mDatabasesForTransaction) {
				if (mYieldFailed && !db.inTransaction()) {
					continue;
				}
				db.endTransaction();
			}
			mDatabasesForTransaction.clear();
			mDatabaseTagMap.clear();
			mIsDirty = false;
		}
	}
}
