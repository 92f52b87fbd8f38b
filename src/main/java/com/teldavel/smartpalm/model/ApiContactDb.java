/*
 * Stores and reads customer contact rows through the app's ContentResolver, using the contact
 * table's CONTENT_URI. It converts between cursor rows and ContactEntity objects, and turns
 * server-side Contact models into rows. The sync_state column marks the origin of each row: rows
 * written by syncContacts2Db get 1, and rows saved through updateContact with isSyncAdd get 0,
 * which is the set getNoSyncContacts returns. The two batch writers queue
 * ContentProviderOperations and apply them in chunks, then flush whatever is left in a final
 * applyBatch call. Most read methods catch and log exceptions and return a null, -1 or partial
 * result instead of throwing.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.net.api.Contact;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the contact content provider; an instance has no state beyond the context, and every call
 * issues its own query, insert, update, delete or batch against the resolver.
 */
public class ApiContactDb {
    /**
     * Used only to reach getContentResolver(); it is held for the life of this object.
     */
    private Context mContext;

    /**
     * Because the batch loops apply only once the count exceeds this value, each full batch holds
     * 401 operations, not 400.
     */
    private static final int APPLY_BATCH_SIZE = 400;

    public ApiContactDb(Context context) {
        this.mContext = context;
    }

    /**
     * Inserts every column built by contactEntity2ContentValue, which leaves out _id so the
     * provider assigns a new one. Returns that row id, parsed from the returned URI, or -1 when
     * the insert yields no URI.
     */
    public long addContact(ContactEntity contactEntity) {
        long id = -1;
        Uri uri = mContext.getContentResolver().insert(
                SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                contactEntity2ContentValue(contactEntity));
        if (uri != null) {
            id = ContentUris.parseId(uri);
        }
        return id;
    }

    /**
     * Looks up the first row whose number equals the argument and decodes its avatar blob into a
     * Bitmap. Returns null when there is no cursor, when the blob is null, or when reading or
     * decoding throws.
     */
    public Bitmap getContactAvatar(String number) {
        Cursor cursor = mContext.getContentResolver().query(
                SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, null,
                "number=?", new String[]{number}, null);

        if (cursor != null) {
            try {

                // The return value of moveToFirst is ignored; if no row matches, the reads below
                // throw into the catch, which logs the exception and leads to the null return.
                cursor.moveToFirst();
                byte[] data = cursor.getBlob(cursor
                        .getColumnIndex("avatar"));
                // A row with no stored avatar gives a null blob, and BitmapFactory is not called.
                if (data != null) {
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return null;
    }


    /**
     * Returns the avatar_url of the first row matching the number, or null if there is no cursor
     * or the read throws.
     */
    public String getAvatarUrl(String number) {

        Cursor cursor = mContext.getContentResolver().query(
                SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, new String[]{"avatar_url"},
                "number=?", new String[]{number}, null);

        if (cursor != null) {

            try {

                cursor.moveToFirst();
                // Index 0 is avatar_url because it is the only column in the projection.
                String url = cursor.getString(0);
                return url;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return null;
    }

    /**
     * Returns server_id for the first row with this number, or -1 when the number is null or
     * empty, no cursor comes back, or the read throws.
     */
    public long getServerId(String number) {
        long result = -1;
        // Skips the query for empty input, so -1 comes back without touching the provider.
        if (!TextUtils.isEmpty(number)) {
            Cursor cursor = mContext.getContentResolver().query(
                    SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                    new String[]{"server_id"},
                    "number=?", new String[]{number}, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    result = cursor.getLong(0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }
        return result;
    }

    /**
     * Unlike the other lookups, this always returns a non-null entity; when no row has this _id,
     * the entity is returned freshly constructed with no fields read from the table.
     */
    public ContactEntity getContact(int pid) {

        ContactEntity contactEntity = new ContactEntity();

        Cursor cursor = mContext.getContentResolver().query(
                SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                null, "_id=" + pid, null, null);

        if (cursor != null) {
            try {
                // Each matching row overwrites the same entity, so if several rows matched, the
                // fields of the last one would remain.
                while (cursor.moveToNext()) {
                    parseCursor2ContactEntity(cursor,
                            contactEntity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return contactEntity;
    }

    /**
     * Fills an entity from the first row whose number equals phoneNumber, or returns null when no
     * row matches, no cursor is returned, or parsing throws.
     */
    public ContactEntity getContact(String phoneNumber) {
        ContactEntity contactEntity = null;
        Cursor cursor = mContext.getContentResolver().query(
                SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                null, "number=?", new String[]{phoneNumber}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    contactEntity = new ContactEntity();
                    parseCursor2ContactEntity(cursor,
                            contactEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return contactEntity;
    }

    /**
     * Same as the number lookup but keyed on server_id, with the long written straight into the
     * selection text, e.g. server_id=42.
     */
    public ContactEntity getContact(long serverId) {
        ContactEntity contactEntity = null;
        Cursor cursor = mContext.getContentResolver().query(
                SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                null, "server_id=" + serverId, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    contactEntity = new ContactEntity();
                    parseCursor2ContactEntity(cursor,
                            contactEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return contactEntity;
    }

    /**
     * Copies one cursor row into the given entity. The cursor must carry every column read here,
     * which holds for callers that pass a null projection. Each column name has to match exactly
     * the name written by contactEntity2ContentValue and contactModel2ContentValue, including
     * adress and cons_firtdate as spelled.
     */
    private void parseCursor2ContactEntity(Cursor cursor,
                                           ContactEntity contactEntity) {

        contactEntity.setId(cursor.getLong(cursor
                .getColumnIndex("_id")));

        contactEntity.setName(cursor.getString(cursor
                .getColumnIndex("name")));

        contactEntity.setNumber(cursor.getString(cursor
                .getColumnIndex("number")));

        contactEntity.setAvatar(cursor.getBlob(cursor
                .getColumnIndex("avatar")));

        contactEntity.setAvatalUrl(cursor.getString(cursor
                .getColumnIndex("avatar_url")));

        contactEntity.setOn_integral(cursor.getInt(cursor
                .getColumnIndex("on_integral")));

        contactEntity.setTotalCode(cursor.getLong(cursor
                .getColumnIndex("cons_totalcode")));

        contactEntity.setIntegral(cursor.getInt(cursor
                .getColumnIndex("integral")));

        contactEntity.setAddress(cursor.getString(cursor
                .getColumnIndex("adress")));

        contactEntity.setBindDate(cursor.getLong(cursor
                .getColumnIndex("bind_date")));

        contactEntity.setRegisterDate(cursor.getLong(cursor
                .getColumnIndex("register_date")));

        contactEntity.setBirthday(cursor.getLong(cursor
                .getColumnIndex("birthday")));

        contactEntity.setDeliversAddress(cursor.getString(cursor
                .getColumnIndex("delivers_address")));

        contactEntity.setLevel(cursor.getInt(cursor
                .getColumnIndex("level")));

        contactEntity.setNextSaleDate(cursor.getLong(cursor
                .getColumnIndex("cons_nextsalesdate")));

        contactEntity.setState(cursor.getInt(cursor
                .getColumnIndex("state")));

        contactEntity.setFirstDate(cursor.getLong(cursor
                .getColumnIndex("cons_firtdate")));

        contactEntity.setSaleDate(cursor.getLong(cursor
                .getColumnIndex("cons_rsalesdate")));

        contactEntity.setSouces(cursor.getString(cursor
                .getColumnIndex("cons_souces")));

        contactEntity.setDescribe(cursor.getString(cursor
                .getColumnIndex("describe")));

        contactEntity.setJblmId(cursor.getLong(cursor
                .getColumnIndex("jblm_id")));
        //省市
        contactEntity.setProvinceId(cursor.getLong(cursor
                .getColumnIndex("province_id")));
        contactEntity.setCityId(cursor.getLong(cursor
                .getColumnIndex("city_id")));
        contactEntity.setAreaId(cursor.getLong(cursor
                .getColumnIndex("area_id")));
        contactEntity.setTownId(cursor.getLong(cursor
                .getColumnIndex("town_id")));
        //省市名称
        contactEntity.setProvinceName(cursor.getString(cursor
                .getColumnIndex("province_name")));
        contactEntity.setCityName(cursor.getString(cursor
                .getColumnIndex("city_name")));
        contactEntity.setAreaName(cursor.getString(cursor
                .getColumnIndex("area_name")));
        contactEntity.setTownName(cursor.getString(cursor
                .getColumnIndex("town_name")));

        //产品
        contactEntity.setServiceType(cursor.getString(cursor
                .getColumnIndex("service_status")));
        contactEntity.setBackReason(cursor.getString(cursor
                .getColumnIndex("back_reason")));
        contactEntity.setProductName(cursor.getString(cursor
                .getColumnIndex("product_name")));
        contactEntity.setImtoName(cursor.getString(cursor
                .getColumnIndex("imto_name")));
        contactEntity.setImto_ssName(cursor.getString(cursor
                .getColumnIndex("imto_ssname")));
        contactEntity.setIntrNumber(cursor.getString(cursor
                .getColumnIndex("cons_intrcode")));
        // server_id links the local row to its record on the server; lookups by server id, avatar
        // updates and batch avatar updates all select on it.
        contactEntity.setServer_id(cursor.getLong((cursor.getColumnIndex("server_id"))));
        contactEntity.setSync_state(cursor.getInt(cursor
                .getColumnIndex("sync_state")));
    }

    /**
     * Returns every contact row as entities. The result is null when the query gives no cursor or
     * throws before the list exists, empty when the table has no rows, and partial if parsing
     * fails partway.
     */
    public List<ContactEntity> getAllContacts() {
        Cursor cursor = null;
        List<ContactEntity> entityList = null;
        try {
            cursor = mContext.getContentResolver().query(
                    SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, null, null,
                    null, null);

            if (cursor != null) {
                // The list is created only once a cursor exists, which is why a null cursor leads
                // to a null return instead of an empty list.
                entityList = new ArrayList<ContactEntity>();
                while (cursor.moveToNext()) {
                    ContactEntity c = new ContactEntity();
                    parseCursor2ContactEntity(cursor, c);
                    entityList.add(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return entityList;

    }


    /**
     * Same null and empty behaviour as getAllContacts, restricted to rows whose level is 0; level
     * is filled from the model's cons_status during sync.
     */
    public List<ContactEntity> getPotentialContacts() {
        Cursor cursor = null;
        List<ContactEntity> entityList = null;
        try {
            cursor = mContext.getContentResolver().query(
                    SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, null, "level=?",
                    new String[]{String.valueOf(0)}, null);

            if (cursor != null) {
                entityList = new ArrayList<ContactEntity>();
                while (cursor.moveToNext()) {
                    ContactEntity c = new ContactEntity();
                    parseCursor2ContactEntity(cursor, c);
                    entityList.add(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return entityList;

    }

    /**
     * Overwrites every column of the row with this _id and returns the number of rows changed, 0
     * if none matched.
     */
    public int updateContact(
            ContactEntity contactEntity, int id, boolean isSyncAdd) {
        // Setting sync_state to 0 here puts the row among the unsynced rows that getNoSyncContacts
        // returns; with isSyncAdd false, the entity's own sync_state is written unchanged.
        if (isSyncAdd) {
            contactEntity.setSync_state(0);
        }
        int updateRow = mContext.getContentResolver().update(
                SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                contactEntity2ContentValue(contactEntity), "_id=?", new String[]{String.valueOf(id)});
        return updateRow;

    }


    /**
     * Removes all rows with this exact number, not just the first one.
     */
    public void deleteContactByNumber(String number) {
        mContext.getContentResolver().delete(
                SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                "number = ?",
                new String[]{number});
    }


    /**
     * A null selection removes every row in the contact table, synced and unsynced alike.
     */
    public void deleteAll() {
        mContext.getContentResolver().delete(
                SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, null, null);

    }

    /**
     * Builds the full column set for insert and update from an entity. It deliberately has no _id,
     * so an update never changes row identity, and it includes the avatar blob and sync_state.
     */
    private ContentValues contactEntity2ContentValue(
            ContactEntity contactEntity) {
        ContentValues cv = new ContentValues();
        cv.put("name", contactEntity.getName());
        cv.put("number", contactEntity.getNumber());
        cv.put("on_integral", contactEntity.getOn_integral());
        cv.put("integral", contactEntity.getIntegral());
        cv.put("cons_totalcode", contactEntity.getTotalCode());
        cv.put("avatar", contactEntity.getAvatar());
        cv.put("avatar_url", contactEntity.getAvatalUrl());
        cv.put("level", contactEntity.getLevel());
        cv.put("state", contactEntity.getState());
        cv.put("cons_souces", contactEntity.getSouces());
        cv.put("adress", contactEntity.getAddress());
        cv.put("delivers_address", contactEntity.getDeliversAddress());
        cv.put("bind_date", contactEntity.getBindDate());
        cv.put("register_date", contactEntity.getRegisterDate());
        cv.put("cons_nextsalesdate", contactEntity.getNextSaleDate());
        cv.put("cons_rsalesdate", contactEntity.getSaleDate());
        cv.put("cons_firtdate", contactEntity.getFirstDate());
        cv.put("birthday", contactEntity.getBirthday());
        cv.put("describe", contactEntity.getDescribe());
        cv.put("jblm_id", contactEntity.getJblmId());

        //省市
        cv.put("province_id", contactEntity.getProvinceId());
        cv.put("city_id", contactEntity.getCityId());
        cv.put("area_id", contactEntity.getAreaId());
        cv.put("town_id", contactEntity.getTownId());
        //省市名称
        cv.put("province_name", contactEntity.getProvinceName());
        cv.put("city_name", contactEntity.getCityName());
        cv.put("area_name", contactEntity.getAreaName());
        cv.put("town_name", contactEntity.getTownName());
        //产品
        cv.put("service_status", contactEntity.getServiceType());
        cv.put("back_reason", contactEntity.getBackReason());
        cv.put("product_name", contactEntity.getProductName());
        cv.put("imto_name", contactEntity.getImtoName());
        cv.put("imto_ssname", contactEntity.getImto_ssName());
        cv.put("cons_intrcode", contactEntity.getIntrNumber());
        cv.put("server_id", contactEntity.getServer_id());
        cv.put("sync_state", contactEntity.getSync_state());
        return cv;
    }

    /**
     * Replaces the server-synced rows with the given models. Rows with sync_state 0 survive the
     * delete, so local unsynced contacts are kept alongside the new rows.
     */
    public void syncContacts2Db(List<Contact> models) {
        // 清空本地已同步数据
        mContext.getContentResolver().delete(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, "sync_state=?",
                new String[]{String.valueOf(1)});
        // The delete above runs before this check, so a null or empty list still clears every
        // synced row and inserts nothing.
        if (models == null || models.size() == 0) return;
        //批量插入顾客信息
        ArrayList<ContentProviderOperation> list = new ArrayList<>();

        int count = 0;
        for (Contact model : models) {
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI)
                    .withValues(contactModel2ContentValue(model))
                    .build();
            list.add(op);
            count++;
            // Queues operations until the count passes the batch size. For 1000 models, batches go
            // out at 401 and 802, and the last 198 are applied after the loop.
            if (count <= APPLY_BATCH_SIZE) {
                continue;
            }
            // A batch that throws is logged and skipped. The finally block still clears the list,
            // so those inserts are dropped and the loop carries on with a fresh batch.
            try {
                mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", list);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } finally {
                list.clear();
                count = 0;
            }
        }
        // Flushes the remaining operations; when the model count is an exact multiple of 401, this
        // call receives an empty list.
        try {
            mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", list);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a server Contact to a row for insertion. Columns not put here, such as avatar,
     * integral, on_integral, delivers_address and cons_souces, are left to the table.
     */
    private ContentValues contactModel2ContentValue(Contact model) {
        ContentValues values = new ContentValues();
        values.put("name", model.getBabyName());
        values.put("number", model.getPhoneNumber());
        values.put("birthday", model.getBabyBirthday());
        values.put("level", model.getCons_status());
        values.put("bind_date", model.getCons_binddate());
        values.put("register_date", model.getCons_regdate());
        values.put("avatar_url", model.getAvatar());
        values.put("cons_nextsalesdate", model.getCons_nextsalesdate());
        values.put("cons_rsalesdate", model.getCons_rsalesdate());
        values.put("cons_firtdate", model.getCons_firstdate());
        values.put("province_id", model.getCons_cprovinceid());
        values.put("city_id", model.getCons_ccityid());
        values.put("area_id", model.getCons_careaid());
        values.put("town_id", model.getCons_ctownsid());
        values.put("province_name", model.getCons_cprovincename());
        values.put("city_name", model.getCons_ccityname());
        values.put("area_name", model.getCons_careaname());
        values.put("town_name", model.getCons_ctownsname());
        values.put("adress", model.getCons_address());
        values.put("state", model.getCons_type());
        values.put("describe", model.getCons_property());
        values.put("jblm_id", model.getCons_jblmid());
        values.put("service_status", model.getCons_servicetype());
        values.put("back_reason", model.getCons_backreason());
        values.put("product_name", model.getCons_productname());
        values.put("imto_name", model.getCons_imtoname());
        values.put("imto_ssname", model.getCons_imtossname());
        values.put("cons_totalcode", model.getCons_totolcode());
        values.put("cons_intrcode", model.getCons_intrcode());
        // The model's id becomes server_id, which later lookups and avatar updates match on.
        values.put("server_id", model.getId());
        // Marks the row as synced, so the next syncContacts2Db delete removes and replaces it.
        values.put("sync_state", 1);
        return values;
    }

    /**
     * 查询各级别顾客人数
     */
    public Cursor getContactNumGroupByLevel() {
        // Returns the provider's cursor as is; the caller owns it and must close it.
        return mContext.getContentResolver().query(SmartPalmDatabaseHelper.ContactColumns.CONTACTS_COUNT_GROUP_BY_LEVEL,
                null, null, null, null);
    }

    /**
     * 查询未同步的顾客
     */
    public List<ContactEntity> getNoSyncContacts() {
        // Always returns a non-null list; query or parse failures are swallowed silently, leaving
        // whatever rows were read before the failure.
        List<ContactEntity> contactEntities = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, null, "sync_state=?",
                    new String[]{String.valueOf(0)}, null);
            // An empty cursor skips the loop and yields an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContactEntity c = new ContactEntity();
                    parseCursor2ContactEntity(cursor, c);
                    contactEntities.add(c);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactEntities;
    }

    /**
     * 更新顾客同步状态
     */
    public void updateContactSyncState(long id, int isSynced) {
        // Changes only sync_state on the row with this local _id, leaving all other columns as
        // they are.
        ContentValues values = new ContentValues();
        values.put("sync_state", isSynced);
        mContext.getContentResolver().update(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 更新顾客同步状态及服务器ID
     */
    public void updateContactSyncState(long id, int isSynced, long serverId) {
        // Writes server_id and sync_state together in one update, so the row gets its server link
        // and its new state at the same time.
        ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        values.put("sync_state", isSynced);
        mContext.getContentResolver().update(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Collects column 0 of each row returned by the PROD_IMTO_SSNAME URI, dropping null or empty
     * strings; failures are swallowed and leave the list as filled so far.
     */
    public List<String> getImtoSSNameList() {
        List<String> imtossnames = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.ContactColumns.PROD_IMTO_SSNAME,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Duplicates are kept as the provider returns them; only emptiness is
                    // filtered.
                    String imto_ssname = cursor.getString(0);
                    if (!TextUtils.isEmpty(imto_ssname)) {
                        imtossnames.add(imto_ssname);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imtossnames;
    }

    /**
     * Sets avatar_url on every row with this server_id, not by local _id.
     */
    public void updateContactAvatar(long serverId, String avatar) {
        ContentValues values = new ContentValues();
        values.put("avatar_url", avatar);
        mContext.getContentResolver().update(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI,
                values, "server_id=?", new String[]{String.valueOf(serverId)});
    }

    /**
     * Queues one update per member, matching member id against server_id and setting avatar_url. A
     * null list does nothing, while an empty list still reaches the final applyBatch with no
     * operations.
     */
    public void updateListContactAvatar(List<WXWebGroupMember> members) {

        if (members != null) {
            int count = 0;
            ArrayList<ContentProviderOperation> list = new ArrayList<>();
            for (WXWebGroupMember member : members) {
                ContentProviderOperation op = ContentProviderOperation
                        .newUpdate(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI)
                        .withSelection("server_id=?", new String[]{String.valueOf(member.getMemberId())})
                        .withValue("avatar_url", member.getAvatar())
                        .build();
                list.add(op);
                count++;
                // Batches at the same size as syncContacts2Db: 401 operations per applyBatch, with
                // the remainder applied after the loop.
                if (count <= APPLY_BATCH_SIZE) {
                    continue;
                }
                try {
                    mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } finally {
                    // Clearing in finally means a failed batch's updates are discarded, not
                    // retried.
                    list.clear();
                    count = 0;
                }
            }
            // Applies the leftover updates; errors here are logged and the method returns
            // normally.
            try {
                mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", list);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }
}
