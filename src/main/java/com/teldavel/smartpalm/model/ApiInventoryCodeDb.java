/*
 * Stores and reads scanned inventory code rows through the app's content provider, converting
 * between InventoryEntity objects and ContentValues or cursor rows with two private mappers that
 * must stay in step. Rows go in singly or through batched applyBatch calls, and each new row gets
 * sync_state 0 plus a sync_lock of 1 or 0 chosen by the caller. The three queries then pick rows
 * by user and company and by those two flags, and the delete methods remove rows by user and
 * company or by _id.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.teldavel.smartpalm.entity.InventoryEntity;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApiInventoryCodeDb {
	/**
	 * Used only to reach the ContentResolver, so every operation goes through the provider behind
	 * InventoryCodesColumns.CONTENT_URI.
	 */
	private Context mContext;
	//一批执行50条语句
	private static final int APPLY_BATCH_SIZE = 50;

	public ApiInventoryCodeDb(Context context) {
		this.mContext = context;
	}

	/**
	 * Inserts one row; a null entity is ignored and nothing is written. syncLock decides whether
	 * getNoSyncInventoryEntitys or getUnLockInventoryEntitys will later see the row.
	 */
	public void addInventoryEntity(InventoryEntity inventoryEntity, boolean syncLock) {
		if (null != inventoryEntity) {
			mContext.getContentResolver().insert(SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI,
					inventoryEntity2ContentValue(inventoryEntity, syncLock));
		}
	}

	/**
	 * Builds one insert operation per entity and sends them in chunks; since i is checked after
	 * each add, a chunk holds 51 operations. For example, 120 entities are applied as 51, then 51,
	 * then the last 18 in the call after the loop.
	 */
	public void addInventoryEntitys(List<InventoryEntity> inventoryEntitys, boolean syncLock) {
		if (null == inventoryEntitys || inventoryEntitys.size() == 0) {
			return;
		}

		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		InventoryEntity inventoryEntity;
		ContentProviderOperation operation;
		int i = 0;
		for (Iterator<InventoryEntity> iterator = inventoryEntitys.iterator(); iterator.hasNext();) {
			inventoryEntity = iterator.next();
			operation = ContentProviderOperation.newInsert(SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI)
							.withValues(inventoryEntity2ContentValue(inventoryEntity, syncLock))
							.build();
			operations.add(operation);

			if (++i > APPLY_BATCH_SIZE) {
				// If applyBatch throws, the failed inserts are dropped with the list, so later items
				// and the final call do not retry them.
				try {
					// applyBatch hands the whole list to the provider registered under this
					// authority, which must be the one serving CONTENT_URI.
					mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operations);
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

		// Sends whatever is left after the last full chunk; it runs even when the list is empty,
		// as with exactly 51 or 102 entities.
		try {
			mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every row for this login and company, whatever their sync flags; companyId is bound
	 * as its decimal string. The result is never null and is empty when nothing matches.
	 */
	public List<InventoryEntity> getAllInventoryEntitys(String username, long companyId) {
		List<InventoryEntity> listInveatoryEntity = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI,
					null, "login_id = ? AND company_id = ?", new String[] { username, String.valueOf(companyId) }, null);
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					InventoryEntity inventoryEntity = new InventoryEntity();
					parseCursor2InventoryEntity(cursor, inventoryEntity);
					listInveatoryEntity.add(inventoryEntity);
				}
			}
		} catch (Exception e) {
			// 出错时返回已读取的数据
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return listInveatoryEntity;
	}

	/**
	 * Returns only rows with sync_state 0 and sync_lock 1, which within this class means rows
	 * inserted with syncLock set to true.
	 */
	public List<InventoryEntity> getNoSyncInventoryEntitys(String username, long companyId) {
		List<InventoryEntity> listInventoryEntity = new ArrayList<>();
		Cursor cursor = null;
		try {
			if (companyId == -1) {
				// 公司ID为-1时不按公司筛选
				cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI,
						null, "sync_state = ? AND sync_lock = ? AND login_id = ? ",
						new String[] {String.valueOf(0),
								String.valueOf(1), username }, null);

			} else {
				cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI,
						null, "sync_state = ? AND sync_lock = ? AND login_id = ? AND company_id = ?",
						new String[] { String.valueOf(0),
								String.valueOf(1), username,
								String.valueOf(companyId) }, null);
			}

			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					InventoryEntity inventoryEntity = new InventoryEntity();
					parseCursor2InventoryEntity(cursor, inventoryEntity);
					listInventoryEntity.add(inventoryEntity);
				}
			}
		} catch (Exception e) {
			// 出错时返回已读取的数据
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return listInventoryEntity;
	}

	/**
	 * Returns rows inserted with syncLock false for this login and company, highest _id first,
	 * with no filter on sync_state.
	 */
	public List<InventoryEntity> getUnLockInventoryEntitys(String username, long companyId) {
		List<InventoryEntity> listInventoryEntity = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI, null,
					"sync_lock = ? AND login_id = ?  AND company_id = ?",
					new String[] { String.valueOf(0), username,
							String.valueOf(companyId) },
					"_id DESC");

			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					InventoryEntity inventoryEntity = new InventoryEntity();
					parseCursor2InventoryEntity(cursor, inventoryEntity);
					listInventoryEntity.add(inventoryEntity);
				}
			}
		} catch (Exception e) {
			// 出错时返回已读取的数据
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return listInventoryEntity;
	}

	/**
	 * The two branches delete different sets: with -1 only this login's unsynced, locked rows go,
	 * in any company; with any other id every row of this login in that company goes, whatever its
	 * flags.
	 */
	public void deleteInventoryEntitys(String username, long companyId) {
		if (companyId == -1) {
			mContext.getContentResolver().delete(SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI,
					"login_id = ? AND sync_state = ? AND sync_lock = ?",
					new String[] { username, String.valueOf(0),
							String.valueOf(1) });
		} else {
			mContext.getContentResolver().delete(SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI,
					"login_id = ? AND company_id = ?", new String[] { username, String.valueOf(companyId) });
		}

	}

	/**
	 * The id is a long, so it is concatenated into the selection instead of being bound as an
	 * argument.
	 */
	public void deleteInventoryEntity(long inventoryEntityId) {
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI,
				"_id = " + inventoryEntityId, null);
	}

	/**
	 * Reads each column by name, so column order in the table does not matter. login_id fills
	 * personId and person_id fills userId, the reverse of the naming; inventoryEntity2ContentValue
	 * writes the same pairing, so both methods must change together.
	 */
	private void parseCursor2InventoryEntity(Cursor cursor, InventoryEntity inventoryEntity) {
		inventoryEntity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		inventoryEntity.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
		inventoryEntity.setScanDate(cursor.getLong(cursor.getColumnIndex("scan_date")));
		inventoryEntity.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
		inventoryEntity.setSource(cursor.getLong(cursor.getColumnIndex("source")));
		inventoryEntity.setDocumentId(cursor.getString(cursor.getColumnIndex("document_id")));
		inventoryEntity.setWarehouse(cursor.getString(cursor.getColumnIndex("warehouse")));
		inventoryEntity.setBoxCode(cursor.getString(cursor.getColumnIndex("boxcode")));
		inventoryEntity.setSerialNo(cursor.getString(cursor.getColumnIndex("serialno")));
		inventoryEntity.setPersonId(cursor.getString(cursor.getColumnIndex("login_id")));
		inventoryEntity.setStyle(cursor.getString(cursor.getColumnIndex("style")));
		inventoryEntity.setUserId(cursor.getLong(cursor.getColumnIndex("person_id")));
		inventoryEntity.setPdaNo(cursor.getString(cursor.getColumnIndex("pdano")));
	}

	/**
	 * Maps syncLock true to sync_lock 1 and false to 0. sync_state is always written as 0, so
	 * every newly inserted row counts as not yet synced.
	 */
	private ContentValues inventoryEntity2ContentValue(InventoryEntity entity, boolean syncLock) {
		int lock = 0;
		if (syncLock) {
			lock = 1;
		} else {
			lock = 0;
		}
		ContentValues values = new ContentValues();
		values.put("company_id", entity.getCompanyId());
		values.put("scan_date", entity.getScanDate());
		values.put("create_date", entity.getCreateDate());
		values.put("source", entity.getSource());
		values.put("document_id", entity.getDocumentId());
		values.put("warehouse", entity.getWarehouse());
		values.put("boxcode", entity.getBoxCode());
		values.put("serialno", entity.getSerialNo());
		values.put("login_id", entity.getPersonId());
		values.put("style", entity.getStyle());
		values.put("person_id", entity.getUserId());
		values.put("pdano", entity.getPdaNo());
		values.put("sync_state", 0);
		values.put("sync_lock", lock);
		return values;
	}
}
