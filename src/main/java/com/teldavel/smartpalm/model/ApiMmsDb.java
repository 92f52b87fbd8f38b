/*
 * Writes and reads message rows through the app's content provider, each row holding a dietitian
 * login, name, number, content, send status, date and contact id. mmsEntity2ContentValue gives
 * every new row sync_state 0; getNoSyncMmses reads those rows back through parseCursor2Mms, and
 * updateSyncState then marks them, either one by _id or many through chunked applyBatch calls.
 * Send status and time are changed separately with updateMmsState. The two count methods query
 * dedicated count URIs and read the first column of the first row.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.teldavel.smartpalm.entity.Mms;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApiMmsDb {
    /**
     * A chunk in updateSyncState holds APPLY_BATCH_SIZE + 1 operations because the counter is
     * checked after each add.
     */
    private static final int APPLY_BATCH_SIZE = 400;
    private Context mContext;

    public ApiMmsDb(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the new row id, taken from the last path segment of the URI that insert returns.
     */
    public long addMms(Mms mms) {
        Uri uri = this.mContext.getContentResolver().insert(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, mmsEntity2ContentValue(mms));
        return ContentUris.parseId(uri);
    }

    private ContentValues[] mmsList2ContentValues(List<Mms> mmsList) {
        ContentValues[] contentValues = new ContentValues[mmsList.size()];
        for (int i = 0; i < mmsList.size(); i++) {
            contentValues[i] = mmsEntity2ContentValue(mmsList.get(i));
        }
        return contentValues;
    }

    /**
     * Sends all rows in one bulkInsert; each one is converted by mmsEntity2ContentValue, so each
     * starts with sync_state 0.
     */
    public void addMmsList(List<Mms> mmsList) {
        this.mContext.getContentResolver().bulkInsert(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, mmsList2ContentValues(mmsList));
    }

    /**
     * Changes only status and leaves date as it was; the overload below also stores the send time.
     */
    public void updateMmsState(long _id, int state) {
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(state));
        this.mContext.getContentResolver().update(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(_id)});
    }

    public void updateMmsState(long _id, int state, long sendTime) {
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(state));
        values.put("date", Long.valueOf(sendTime));
        this.mContext.getContentResolver().update(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(_id)});
    }

    /**
     * Returns the open cursor over all rows and columns; the caller must close it.
     */
    public Cursor getAllMms() {
        return this.mContext.getContentResolver().query(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, null, null, null, null);
    }

    /**
     * Asks only for name, number and content, so indices 0, 1 and 2 follow that projection order.
     * If the query or reads throw an Exception, it is logged and the Mms is returned with only the
     * fields set before the failure.
     */
    public Mms getMmsById(long id) {
        Mms mms = new Mms();
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, new String[]{"name", "number", "content"}, "_id=?", new String[]{String.valueOf(id)}, null);
            cursor.moveToFirst();
            String number = cursor.getString(1);
            String name = cursor.getString(0);
            String content = cursor.getString(2);
            mms.setContent(content);
            mms.setName(name);
            mms.setNumber(number);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            Log.d("ccc", "ex" + ex);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        return mms;
    }

    public void deleteAll() {
        this.mContext.getContentResolver().delete(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, null, null);
    }

    public void deleteMMsById(long id) {
        this.mContext.getContentResolver().delete(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * The id is not written because the provider assigns _id; sync_state is forced to 0 so the row
     * is picked up by getNoSyncMmses.
     */
    private ContentValues mmsEntity2ContentValue(Mms mms) {
        ContentValues values = new ContentValues();
        values.put("dietitian_login_id", mms.getDietitianLoginId());
        values.put("name", mms.getName());
        values.put("number", mms.getNumber());
        values.put("date", Long.valueOf(mms.getDate()));
        values.put("content", mms.getContent());
        values.put("status", Integer.valueOf(mms.getSendState()));
        values.put("contact_id", Integer.valueOf(mms.getContactId()));
        values.put("sync_state", Integer.valueOf(0));
        return values;
    }

    /**
     * The selection is null; the date and login id go only as selection arguments, in that order,
     * for the provider behind MMS_COUNT_BY_LAST_DATE to use. Returns 0 when the cursor has no row
     * or reading fails.
     */
    public int getLastMmsCount(long date, String dietitianLoginId) {
        Cursor cursor = this.mContext.getContentResolver().query(SmartPalmDatabaseHelper.MmsColumns.MMS_COUNT_BY_LAST_DATE, null, null, new String[]{String.valueOf(date), dietitianLoginId}, null);
        int count = 0;
        try {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        return count;
    }

    /**
     * Same pattern as getLastMmsCount, with number and login id as the arguments to
     * MMS_COUNT_BY_NUMBER.
     */
    public int getCountByNumber(String number, String dietitianLoginId) {
        Cursor cursor = this.mContext.getContentResolver().query(SmartPalmDatabaseHelper.MmsColumns.MMS_COUNT_BY_NUMBER, null, null, new String[]{number, dietitianLoginId}, null);
        int count = 0;
        try {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        return count;
    }

    /**
     * Fills every entity field from its column by name; sync_state is not read back into the Mms.
     */
    private void parseCursor2Mms(Cursor cursor, Mms mms) {
        mms.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        mms.setDietitianLoginId(cursor.getString(cursor.getColumnIndex("dietitian_login_id")));
        mms.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        mms.setName(cursor.getString(cursor.getColumnIndex("name")));
        mms.setNumber(cursor.getString(cursor.getColumnIndex("number")));
        mms.setContent(cursor.getString(cursor.getColumnIndex("content")));
        mms.setSendState(cursor.getInt(cursor.getColumnIndex("status")));
        mms.setContactId(cursor.getInt(cursor.getColumnIndex("contact_id")));
    }

    /**
     * Updates one row by _id; the list overload below does the same for many rows in batches.
     */
    public void updateSyncState(long _id, int state) {
        ContentValues values = new ContentValues();
        values.put("sync_state", Integer.valueOf(state));
        this.mContext.getContentResolver().update(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(_id)});
    }

    /**
     * All operations share one ContentValues, since each sets the same sync_state and differs only
     * in the _id selection.
     */
    public void updateSyncState(List<Mms> mmsList, int state) {
        if (mmsList != null && mmsList.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("sync_state", Integer.valueOf(state));
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            Iterator<Mms> it = mmsList.iterator();
            int i = 0;
            while (it.hasNext()) {
                Mms mms = it.next();
                operations.add(ContentProviderOperation.newUpdate(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI).withValues(values).withSelection("_id=?", new String[]{String.valueOf(mms.getId())}).build());
                // Flushes after APPLY_BATCH_SIZE + 1 operations, that is 401. A failed applyBatch
                // is logged and its operations are dropped, so those rows stay unsynced and are
                // returned again by getNoSyncMmses.
                if (++i > APPLY_BATCH_SIZE) {
                    try {
                        this.mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operations);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    } finally {
                        operations.clear();
                        i = 0;
                    }
                }
            }
            // Applies the remainder after the last full chunk; for 1000 messages the chunks are
            // 401, 401 and finally 198 here.
            try {
                this.mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns this login's rows with sync_state 0 as fully populated Mms objects; on an Exception
     * it returns those read so far, and the list is never null.
     */
    public List<Mms> getNoSyncMmses(String dietitianLoginId) {
        List<Mms> listMms = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, null, "sync_state = ? AND dietitian_login_id = ?", new String[]{String.valueOf(0), dietitianLoginId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Mms mms = new Mms();
                    parseCursor2Mms(cursor, mms);
                    listMms.add(mms);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        return listMms;
    }
}
