/*
 * Stores seller messages through the content provider and reads them back as SellerMessage
 * objects. addMsgs merges a downloaded batch into the table: it reads the stored rows first to
 * carry over their new_msg flag, then deletes recent rows and bulk-inserts the batch, so the read
 * must come before the delete. getLastMsgId takes the msg_id of the newest row by create_time. The
 * two converters at the end turn messages into rows for the insert and update paths.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teldavel.smartpalm.net.api.ApiGetSellerMessages;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ApiSellerMsgDb {

	private Context mContext;

	public ApiSellerMsgDb(Context context) {
		mContext = context;
	}

	/**
	 * 添加一系列消息
	 * 
	 * @param msgList
	 */
	public void addMsgs(List<ApiGetSellerMessages.SellerMessage> msgList) {
		if (null != msgList && msgList.size() != 0) {
			// delete msgs created within the last month
			Calendar calendar = Calendar.getInstance();
			// The cutoff is one calendar month before now, in epoch milliseconds; rows with
			// create_time at or after it are replaced, and older rows stay.
			calendar.add(Calendar.MONTH, -1);
			long mTimeBeforeOneMonth = calendar.getTimeInMillis();
			// keep the read flag of messages already stored
			List<ApiGetSellerMessages.SellerMessage> stored = getMsgList();
			for (ApiGetSellerMessages.SellerMessage msg : msgList) {
				// Matching is by msgId against every stored row, a nested scan of batch size times
				// stored size; an incoming message with no stored match keeps the flag it arrived
				// with.
				for (ApiGetSellerMessages.SellerMessage old : stored) {
					if (old.getMsgId() == msg.getMsgId()) {
						msg.setNewMsg(old.isNewMsg());
					}
				}
			}
			mContext.getContentResolver().delete(SmartPalmDatabaseHelper.SellerMsgColumns.CONTENT_URI, "create_time >= ? ", new String[] { String.valueOf(mTimeBeforeOneMonth) });

			// add new SellerMsgs
			mContext.getContentResolver().bulkInsert(SmartPalmDatabaseHelper.SellerMsgColumns.CONTENT_URI, msgs2ContentValues(msgList));
		}

	}

	/**
	 * 更新一条消息
	 * 
	 * @param msgId
	 * @param message
	 */
	public void updateMsgByMsgId(int msgId, ApiGetSellerMessages.SellerMessage message) {
		// update
		mContext.getContentResolver().update(SmartPalmDatabaseHelper.SellerMsgColumns.CONTENT_URI, msg2ContentValue(message), 
				"msg_id = ? ", new String[] { String.valueOf(msgId) });
	}

	/**
	 * 获取消息列表信息
	 * 
	 * @return
	 */
	public List<ApiGetSellerMessages.SellerMessage> getMsgList() {
		List<ApiGetSellerMessages.SellerMessage> msgList = null;
		// Null projection, selection and order read every column of every row in the provider's
		// order.
		Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.SellerMsgColumns.CONTENT_URI, null, null, null, null);
		if (null != cursor) {
			try {
				msgList = new ArrayList<ApiGetSellerMessages.SellerMessage>();
				while (cursor.moveToNext()) {
					ApiGetSellerMessages.SellerMessage message = new ApiGetSellerMessages.SellerMessage();
					message.setMsgId(cursor.getInt(cursor.getColumnIndex("msg_id")));
					message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					message.setProfile(cursor.getString(cursor.getColumnIndex("profile")));
					message.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
					message.setLink(cursor.getString(cursor.getColumnIndex("link")));
					message.setNewMsg(cursor.getInt(cursor.getColumnIndex("new_msg")));
					msgList.add(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}  finally {
				if (null != cursor)
					cursor.close();
			}
		}
		// Null comes back only when the provider gives no cursor; an exception part-way through
		// returns the rows read so far.
		return msgList;
	}

	/**
	 * 获取最新一条消息的id
	 * 
	 * @return
	 */
	public int getLastMsgId() {
		// Stays 0 when the table is empty or no cursor is returned.
		int msgId = 0;
		Cursor cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.SellerMsgColumns.CONTENT_URI, null, null, null, "create_time DESC");
		if (null != cursor) {
			try {
				if (cursor.moveToFirst()) {
					msgId = cursor.getInt(cursor.getColumnIndex("msg_id"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (null != cursor)
					cursor.close();
			}
		}
		return msgId;
	}

	public ContentValues[] msgs2ContentValues(List<ApiGetSellerMessages.SellerMessage> msgList) {
		ContentValues[] values = new ContentValues[msgList.size()];
		for (int i = 0; i < msgList.size(); i++) {
			values[i] = msg2ContentValue(msgList.get(i));
		}
		return values;
	}

	/**
	 * All six columns are written, so updateMsgByMsgId overwrites every field of the matched row,
	 * msg_id included, with the message's values.
	 */
	public ContentValues msg2ContentValue(ApiGetSellerMessages.SellerMessage message) {
		ContentValues values = new ContentValues();
		values.put("msg_id", message.getMsgId());
		values.put("title", message.getTitle());
		values.put("profile", message.getProfile());
		values.put("create_time", message.getCreateTime());
		values.put("link", message.getLink());
		values.put("new_msg", message.isNewMsg());
		return values;
	}
}
