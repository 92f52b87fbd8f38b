/*
 * Stores coin records as rows in the coin log table through the app's content resolver and turns
 * those rows back into CoinRecord objects. Each record is written by addCoinLog with sync_state 0,
 * and getNoSyncCoinLogs reads back exactly the rows still at 0. Records leave the table only by
 * deleteCoinLog (by code) or deleteCoinLogs (all rows); no method here changes sync_state after
 * insert.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.teldavel.smartpalm.net.api.ApiCoinRecordAdd.CoinRecord;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ApiCoinLogDb {
	
	private Context mContext;
	
	public ApiCoinLogDb(Context context) {
        this.mContext = context;
    }
	
	/**
	 * Inserts one row built by coinRecord2ContentValue; an SQLException is printed and swallowed,
	 * so the caller gets no signal that the insert failed.
	 */
	public void addCoinLog(CoinRecord coinRecord) {
        Cursor cursor = null;
        try {
            mContext.getContentResolver().insert(SmartPalmDatabaseHelper.CoinLogColumns.CONTENT_URI,
                    coinRecord2ContentValue(coinRecord));
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
	
	/**
	 * Never returns null: with no matching rows, a null cursor or any exception (the catch is
	 * empty), the result is an empty list.
	 */
	public List<CoinRecord> getNoSyncCoinLogs() {
		List<CoinRecord> list = new ArrayList<CoinRecord>();
        Cursor cursor = null;
        try {
            // The state is bound as the string "0", matching the value 0 that
            // coinRecord2ContentValue always writes.
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.CoinLogColumns.CONTENT_URI, null,
            		"sync_state = ? ",new String[]{String.valueOf(0)},null);
            if(cursor!=null&&cursor.getCount()>0){
                while(cursor.moveToNext()){
                	CoinRecord coinRecord = new CoinRecord();
                	parseCursor2CoinRecord(cursor, coinRecord);
                	list.add(coinRecord);
                }
             }

        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }
	
	/**
	 * Deletes every row whose coin_code equals the record's code, so several rows sharing one code
	 * are all removed together.
	 */
	public void deleteCoinLog(CoinRecord coinRecord) {
        mContext.getContentResolver().delete(SmartPalmDatabaseHelper.CoinLogColumns.CONTENT_URI, 
        		"coin_code = ?", new String[]{coinRecord.getCode()});
    }
	
	/**
	 * A null selection removes every row, whatever its sync_state.
	 */
	public void deleteCoinLogs() {
        mContext.getContentResolver().delete(SmartPalmDatabaseHelper.CoinLogColumns.CONTENT_URI, null, null);
    }
	
	/**
	 * The cursor must already sit on a row, and each column name here must match the keys written
	 * in coinRecord2ContentValue for the round trip to hold.
	 */
	private void parseCursor2CoinRecord(Cursor cursor, CoinRecord coinRecord) {
		coinRecord.setNumber(cursor.getString(cursor.getColumnIndex("member_number")));
		coinRecord.setConname(cursor.getString(cursor.getColumnIndex("member_name")));
		coinRecord.setCode(cursor.getString(cursor.getColumnIndex("coin_code")));
		coinRecord.setGold(cursor.getString(cursor.getColumnIndex("coin_gold")));
		coinRecord.setDatetime(cursor.getLong(cursor.getColumnIndex("coin_date")));
		coinRecord.setFlg(cursor.getString(cursor.getColumnIndex("coin_is_success")));
		coinRecord.setMessage(cursor.getString(cursor.getColumnIndex("coin_message")));
		coinRecord.setBirthday(cursor.getLong(cursor.getColumnIndex("birthday")));
		coinRecord.setCompandyid(cursor.getLong(cursor.getColumnIndex("compandy_id")));
		coinRecord.setPoheadid(cursor.getLong(cursor.getColumnIndex("order_id")));
		coinRecord.setUser(cursor.getString(cursor.getColumnIndex("user")));
	}

	/**
	 * sync_state is set here rather than taken from the record, so every inserted row starts as
	 * unsynced.
	 */
	private ContentValues coinRecord2ContentValue(CoinRecord coinRecord){
		ContentValues cv = new ContentValues();
		cv.put("member_number", coinRecord.getNumber());
		cv.put("member_name", coinRecord.getConname());
		cv.put("coin_code", coinRecord.getCode());
		cv.put("coin_gold", coinRecord.getGold());
		cv.put("coin_date", coinRecord.getDatetime());
		cv.put("coin_message", coinRecord.getMessage());
		cv.put("coin_is_success", coinRecord.getFlg());
		cv.put("birthday", coinRecord.getBirthday());
		cv.put("compandy_id", coinRecord.getCompandyid());
		cv.put("order_id", coinRecord.getPoheadid());
		cv.put("user", coinRecord.getUser());
		cv.put("sync_state", 0); // 0:未上传；1:已上传
		return cv;
	}
}
