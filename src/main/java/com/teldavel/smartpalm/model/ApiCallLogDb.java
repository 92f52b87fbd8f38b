/*
 * Stores call-log entries in the app's content provider and reads them back per login ID. Every
 * insert path first asks hasCallLog whether a row with the same number and date exists and skips
 * it if so. Bulk inserts and bulk sync-state updates go through ContentProviderOperation batches
 * that are applied once they reach 401 operations. Rows carry a sync_state column:
 * getNoSyncCallLogs selects the value 0, and updateSyncState changes it by _id, so the CallLog
 * objects passed in must carry the _id set by parseCursor2CallLog.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;

import com.teldavel.smartpalm.entity.CallLog;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ApiCallLogDb {
    private Context mContext;
    /**
     * Because the check is ++iCount > APPLY_BATCH_SIZE, a batch is applied when it holds 401
     * operations, not 400.
     */
    private static final int APPLY_BATCH_SIZE = 400; // 单次提交批量插入数量

    public ApiCallLogDb(Context context) {
        mContext = context;
    }

    /**
     * 添加通话记录
     */
    public void addCallLog(CallLog callLog) {
        // Number and date together act as the identity of an entry; an existing match means this
        // call is dropped, not merged or updated.
        if (!hasCallLog(callLog)) {
            mContext.getContentResolver().insert(SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI, callLogEntity2ContentValue(callLog));
        }
    }

    /**
     * Returns false for a null or empty list without querying, and false on any exception; batches
     * applied before the failure stay in the table, so false does not mean nothing was written.
     */
    public boolean addCallLogs(List<CallLog> callLogs) {
        if (callLogs != null && callLogs.size() > 0) {
            try {
                int iCount = 0;
                ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
                for (CallLog callLog : callLogs) {
                    // Each entry costs one provider query for the duplicate test before it is
                    // queued.
                    if(hasCallLog(callLog)){
                        continue;
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI)
                            .withValues(callLogEntity2ContentValue(callLog));
                    operationList.add(builder.build());
                    // Example: with 1,000 new entries, a batch is applied when the 401st and the
                    // 802nd operations are queued, and the final apply after the loop sends the
                    // remaining 198.
                    if (++iCount > APPLY_BATCH_SIZE) {
                        // applyBatch is routed by authority, so this string must be the authority
                        // of the provider serving CallLogColumns.CONTENT_URI.
                        mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operationList);
                        operationList.clear();
                        iCount = 0;
                    }
                }
                // Sends the remainder, which may be an empty list when every entry was a
                // duplicate.
                mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operationList);
                return true;
            } catch (Exception ex) {
            }
        }

        return false;
    }

    /**
     * 判断是否已经有了该通话记录
     */
    public boolean hasCallLog(CallLog callLog) {
        Cursor cursor = null;
        try {
            // The date is compared as its decimal string; only the _id column is fetched because
            // only the row count matters.
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI,
                    new String[]{"_id"},
                    "number = ? AND date= ?",
                    new String[]{callLog.getNumber(), String.valueOf(callLog.getDate())}, null);
            // A null cursor counts as no match; only SQLException is caught here and yields false,
            // so other exceptions reach the caller.
            return cursor != null && cursor.getCount() > 0;
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新通话记录
     */
    public void updateCallLog(CallLog callLog) {
        // Rewrites every column built by callLogEntity2ContentValue on all rows with this number
        // and date; sync_state is not among them, so an updated row keeps its sync status.
        mContext.getContentResolver().update(SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI, callLogEntity2ContentValue(callLog), "number = ? AND date = ?", new String[]{callLog.getNumber(), String.valueOf(callLog.getDate())});
    }

    /**
     * 获取指定日期后通话数目
     */
    public int getLastCallCount(long lastTime, String dietitianLoginId) {
        int iCount = 0;
        // No selection string is sent, only the two arguments in this order; the provider behind
        // this URI decides how they are applied.
        Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.CallLogColumns.CALL_LOG_COUNT_BY_LAST_DATE,
                null, null, new String[]{String.valueOf(lastTime), dietitianLoginId}, null);
        try {
            // The count is read from the first column of the first row; with no row, or a null
            // cursor whose moveToNext throws inside the try, the method returns 0.
            if(cursor.moveToNext()){
                iCount = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return iCount;
    }

    public int getCountByNumber(String number,String dietitianLoginId) {
        int iCount = 0;
        // Same count contract as getLastCallCount, with the number and the login ID as the two
        // arguments.
        Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.CallLogColumns.CALL_LOG_COUNT_BY_NUMBER,
                null, null, new String[]{number, dietitianLoginId}, null);
        try {
            if (cursor.moveToNext()) {
                iCount = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return iCount;
    }

    public void deleteAll(){
        // Deletes every call-log row for all login IDs, synced or not.
        mContext.getContentResolver().delete(SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI,null,null);
    }
    /**
     * CallLog对象生成ContentValue
     */
    private ContentValues callLogEntity2ContentValue(CallLog callLog) {
        // Neither _id nor sync_state is written, so inserts leave both to the provider and updates
        // never change them; these keys must match the columns read by parseCursor2CallLog and
        // used in the selections.
        ContentValues values = new ContentValues();
        values.put("dietitian_login_id", callLog.getDietitianLoginId());
        values.put("name", callLog.getName());
        values.put("number", callLog.getNumber());
        values.put("date", Long.valueOf(callLog.getDate()));
        values.put("duration", Long.valueOf(callLog.getDuration()));
        values.put("status", Integer.valueOf(callLog.getStatus()));
        values.put("contact_id", Integer.valueOf(callLog.getContactId()));
        return values;
    }

    /**
     * 从Cursor获取CallLog对象
     */
    private void parseCursor2CallLog(Cursor cursor, CallLog callLog) {
        // Needs a cursor containing all eight columns; its callers query with a null projection so
        // every column is present.
        callLog.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        callLog.setDietitianLoginId(cursor.getString(cursor.getColumnIndex("dietitian_login_id")));
        callLog.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        callLog.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
        callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
        callLog.setNumber(cursor.getString(cursor.getColumnIndex("number")));
        callLog.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        callLog.setContactId(cursor.getInt(cursor.getColumnIndex("contact_id")));
    }

    /**
     * 更新指定记录的同步状态
     *
     * @param id        通话记录ID
     * @param syncState 同步状态
     */
    public void updateSyncState(long id, int syncState) {
        // Targets one row by primary key; an id with no row updates nothing.
        ContentValues values = new ContentValues();
        values.put("sync_state", Integer.valueOf(syncState));
        mContext.getContentResolver().update(SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Null or empty input does nothing; one ContentValues instance is shared by every operation,
     * and batches are applied at 401 operations as in addCallLogs.
     */
    public void updateSyncState(List<CallLog> callLogs, int syncState) {
        if (callLogs != null && callLogs.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("sync_state", Integer.valueOf(syncState));
            int iCount = 0;
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

            for (CallLog callLog : callLogs) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI)
                        .withValues(values)
                        .withSelection("_id=?", new String[]{String.valueOf(callLog.getId())});
                operationList.add(builder.build());
                // When a batch fails, the list and counter are still reset, so its operations are
                // not sent again with the next apply.
                if (++iCount > APPLY_BATCH_SIZE) {
                    try {
                        // Errors are printed and not rethrown, so the caller cannot tell which
                        // rows were marked.
                        mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operationList);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                    operationList.clear();
                    iCount = 0;
                }
            }

            try {
                // Applies the operations left after the last full batch.
                mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取未上传到服务器的通话记录
     *
     * @param dietitianLoginId 营养师登录ID
     */
    public List<CallLog> getNoSyncCallLogs(String dietitianLoginId) {
        // Always returns a list, never null; an exception is swallowed without logging and leaves
        // whatever rows were read before it.
        List<CallLog> callLogs = new ArrayList<>();
        CallLog callLog;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI, null,
                    "sync_state = ? AND dietitian_login_id = ?",
                    new String[]{String.valueOf(0), dietitianLoginId}, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    callLog = new CallLog();
                    parseCursor2CallLog(cursor, callLog);
                    callLogs.add(callLog);
                }
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return callLogs;
    }

    /**
     * 获取指定时间之后的通话记录
     */
    public List<CallLog> getAllCallLog(String dietitianLoginId, long date) {
        List<CallLog> callLogs = new ArrayList<CallLog>();
        CallLog callLog;

        Cursor cursor = null;
        try {
            // The comparison is strict, so an entry at exactly the given date is excluded.
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.CallLogColumns.CONTENT_URI, null, "dietitian_login_id = ? AND date > ?", new String[]{dietitianLoginId, String.valueOf(date)}, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    callLog = new CallLog();
                    parseCursor2CallLog(cursor, callLog);

                    callLogs.add(callLog);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return callLogs;
    }

    /**
     * 获取七天内与联系人通话的详细记录
     */
    public List<CallLog> getLastSevenDaysCallLog(String dietitianLoginId, long date) {
        // No seven-day window is computed here; the limit exists only in the date the caller
        // passes, and every entry after it for that login is returned.
        return getAllCallLog(dietitianLoginId, date);
    }
}
