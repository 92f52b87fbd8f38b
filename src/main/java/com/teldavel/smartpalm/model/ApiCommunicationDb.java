/*
 * Keeps a local copy of the communication list: addCommunications wipes the table, inserts the new
 * entries in batches through applyBatch on the app's provider authority, then broadcasts the new
 * row count. The count methods read the same table, and sendBroadUpdateCount reuses
 * getAllCommunicationCount after the inserts finish.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;

import com.teldavel.smartpalm.entity.CommunicationEntity;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ApiCommunicationDb {
	
	/**
	 * A batch is flushed once count exceeds this value, so full batches hold 51 operations; for
	 * 120 entries that gives 51, 51, then a final 18.
	 */
	private static final int APPLY_BATCH_SIZE = 50;
	
	private Context mContext;
	
	public ApiCommunicationDb(Context cnt) {
		mContext = cnt;
	}
	
	public void addCommunications(List<CommunicationEntity> list) {
		// The wipe runs on its own before any insert, so if a later batch fails the table keeps
		// only the batches already applied.
		deleteAll(); // 新的通信录会覆盖本地通信录
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int count = 0;
		for (CommunicationEntity communicationEntity : list) {
			ContentProviderOperation operation = ContentProviderOperation.newInsert(
                    SmartPalmDatabaseHelper.CommunicationColumns.CONTENT_URI)
                    .withValues(communicationEntity2ContentValue(communicationEntity)).build();
			ops.add(operation);
			count++;
			if (count > APPLY_BATCH_SIZE) {
				try {
					mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", ops);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				} finally {
					// Clearing in finally drops a failed batch instead of retrying it, and resets
					// the counter for the next group.
					ops.clear();
					count = 0;
				}
			}
		}
		try {
			// Flushes whatever remains, even an empty list when the input is empty or splits
			// exactly into full batches; the broadcast goes out only if this last call does not
			// throw.
			mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", ops);
			sendBroadUpdateCount();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	private ContentValues communicationEntity2ContentValue(CommunicationEntity communicationEntity) {
		ContentValues values = new ContentValues();
		values.put("member_id", communicationEntity.getMemberId());
		values.put("member_name", communicationEntity.getMemberName());
		values.put("member_number", communicationEntity.getMemberNumber());
		values.put("communication_type", communicationEntity.getCommunicationType());
		return values;
	}
	
	/**
	 * 删除全部，重新获取。这样的目的是防止联系人删除后，本地还存在该联系人。
	 */
	public void deleteAll() {
		mContext.getContentResolver().delete(
				SmartPalmDatabaseHelper.CommunicationColumns.CONTENT_URI, null, null);
	}
	
	/**
	 * Counts rows of one type; the int is appended straight into the selection. Returns 0 when the
	 * cursor is null or on an SQLException.
	 */
	public int getCommunicationCount(int type){
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					SmartPalmDatabaseHelper.CommunicationColumns.CONTENT_URI,
					null,
					"communication_type = " + type, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * 计算通信录共有多少条
	 */
	public int getAllCommunicationCount() {
		// Gets the total by loading every row and taking the cursor's count, returning 0 on a null
		// cursor or an SQLException.
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					SmartPalmDatabaseHelper.CommunicationColumns.CONTENT_URI, null, 
					null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * The count is queried after the final batch, so the extra reflects the rows actually stored,
	 * not the size of the input list.
	 */
	private void sendBroadUpdateCount() {
		Intent intent = new Intent("com.teldavel.smartpalm.communication");
		int count = getAllCommunicationCount();
		intent.putExtra("extra_communication_count", count);
		mContext.sendBroadcast(intent);
	}
	
}
