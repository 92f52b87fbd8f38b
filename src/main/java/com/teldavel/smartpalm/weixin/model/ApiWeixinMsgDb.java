/*
 * Reads and writes chat message rows for the logged-in dietitian through the app's content
 * provider. Incoming WXMessage lists become rows that are inserted in batches. After the final
 * batch a "new.message.action" broadcast is sent, unless the selected fragment index is 2.
 * Outgoing WXChatEntity items are inserted one at a time, and their row id is returned. Paged
 * reads run on GetWXMsgsTask, which hands its result to the shared mGetListener once and then
 * clears it. Every row read becomes an entity through parserCursor2WXChatEntity, which also looks
 * up the contact avatar.
 */
package com.teldavel.smartpalm.weixin.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.teldavel.smartpalm.SmartPalmApplication;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.WXChatEntity;
import com.teldavel.smartpalm.weixin.entity.WXMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信消息数据库操作工具类
 */
public class ApiWeixinMsgDb {

	/**
	 * Context used for the content resolver, the preferences and the broadcast; it is set once in
	 * the constructor.
	 */
	private Context mContext;

	public ApiWeixinMsgDb(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * Callback that GetWXMsgsTask calls from onPostExecute with one page of messages, oldest
	 * first.
	 */
	public interface OnGetMsgsListener {
		public void onGet(List<WXChatEntity> chatList);
	}

	/**
	 * Listener for the pending page read; getWeixinMsg sets it, and it is cleared after it is
	 * called once.
	 */
	private OnGetMsgsListener mGetListener;

	/**
	 * Builds a row for an incoming message with wechat_type 0, status SUCESS and unread. It is
	 * tagged with the login id from preferences so that the per-login queries below find it.
	 */
	private ContentValues WXMsg2ContentValue(WXMessage msg) {
		ContentValues values = new ContentValues();
		values.put("wechat_openid", msg.getFromUserName());
		values.put("wechat_user_name", msg.getMemberName());
		values.put("wechat_user_number", msg.getMemberPhoneNum());
		values.put("wechat_content_type", msg.getMsgType());
		values.put("wechat_type", 0);
		values.put("wechat_status", ChatStatus.SUCESS.value());
		values.put("wechat_is_read", 0);
		values.put("wechat_date", msg.getCreateTime());

		String loginId = SharedPreferencesUtils.getStringPreference(mContext,
				"login_id", "");
		values.put("wechat_dietitain_login_id", loginId);

		// Voice rows also get the local path returned by Utils.downLoadVoiceFile and the duration
		// read from that file. Image rows get the thumbnail, and other types get neither column.
		// This runs for every message while the batch is being built.
		if ("voice".equals(msg.getMsgType())) {
			String localfile = Utils.downLoadVoiceFile(msg.getMemberPhoneNum(),
					msg.getText());
			values.put("wechat_local_content", localfile);
			long duration = Utils.getAmrDuration2(localfile);
			values.put("wechat_duration", duration);
		} else if ("image".equals(msg.getMsgType())) {
			String thumnail = msg.getThumnail();
			values.put("wechat_thumnail", thumnail);
		}
		values.put("wechat_content", msg.getText());
		return values;
	}

	/**
	 * Copies the entity field by field, keeping its own type, status and login id, but always
	 * stores it as unread (0).
	 */
	private ContentValues ChatEntity2ContentValue(WXChatEntity chatEntity) {
		ContentValues values = new ContentValues();
		values.put("wechat_openid", chatEntity.getChat_user_id());
		values.put("wechat_user_name", chatEntity.getChat_user_name());
		values.put("wechat_user_number",
				chatEntity.getChat_user_number());

		values.put("wechat_content_type",
				chatEntity.getChat_content_type());
		values.put("wechat_type", chatEntity.getChat_type());
		values.put("wechat_content", chatEntity.getChat_content());
		values.put("wechat_thumnail", chatEntity.getThumnail());

		values.put("wechat_status", chatEntity.getChat_status());
		values.put("wechat_is_read", 0);
		values.put("wechat_dietitain_login_id",
				chatEntity.getChat_dietitain_login_id());
		values.put("wechat_date", chatEntity.getChat_date());
		return values;
	}

	/**
	 * Inserts one row and returns the id parsed from the returned URI; that id is what
	 * getWXChatEntityById, deleteMsgByChatId and updateMsgStatusById take.
	 */
	public long addWeixinToMsg(WXChatEntity chatEntity) {
		ContentResolver resoler = mContext.getContentResolver();

		Uri item = resoler.insert(SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI,
				ChatEntity2ContentValue(chatEntity));
		long id = ContentUris.parseId(item);
		return id;
	}

	/**
	 * A null or empty list does nothing, so no broadcast is sent either.
	 */
	public void addWexinFromMsgs(List<WXMessage> msgs) {
		if (msgs == null || msgs.size() == 0)
			return;

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int index = 0;
		for (WXMessage msg : msgs) {
			ContentProviderOperation build = ContentProviderOperation
					.newInsert(SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI)
					.withValues(WXMsg2ContentValue(msg)).build();
			ops.add(build);
			index++;
			// Flushes once 401 operations have piled up. The finally block empties the list even
			// when the batch throws, so a failed batch is dropped and the loop goes on. For
			// example, 900 messages go as 401, 401, then 98 in the final call.
			if (index > 400) {
				try {
					mContext.getContentResolver().applyBatch(
							"com.teldavel.smartpalm", ops);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				} finally {
					ops.clear();
					index = 0;
				}
			}
		}

		// Final batch for the rest; it is empty when the count is a multiple of 401.
		try {
			mContext.getContentResolver().applyBatch(
					"com.teldavel.smartpalm", ops);
			// The broadcast is skipped when fragment index 2 is selected, and also whenever the
			// final batch throws.
			if (SmartPalmApplication.getApp().getSelectFragmentIndex() != 2) {
				sendNewMessageBroadCast();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the login's unread rows by fetching only _id and taking the cursor size.
	 */
	public int getWxMsgUnReadCount() {
		int count = 0;

		String loginId = SharedPreferencesUtils.getStringPreference(mContext,
				"login_id", "");
		String where_offset = "wechat_is_read" + "=?" + " And "
				+ "wechat_dietitain_login_id" + "=?";

		String where_args[] = { String.valueOf(0), loginId };

		Cursor tmpCursor = mContext.getContentResolver().query(
				SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI, new String[] { "_id" },
				where_offset, where_args, null);
		count = tmpCursor.getCount();
		tmpCursor.close();
		return count;
	}

	public void getWeixinMsg(MsgParam param, OnGetMsgsListener listener) {
		// The task starts before the listener is stored. Its result goes to whatever mGetListener
		// holds when onPostExecute runs, so a newer call replaces the callback of an older one
		// still pending.
		new GetWXMsgsTask().execute(param);
		this.mGetListener = listener;
	}

	/**
	 * Returns null when the cursor is null or when reading throws, for example when no row has
	 * this id; otherwise it returns the first row, parsed.
	 */
	public WXChatEntity getWXChatEntityById(long id) {
		WXChatEntity entity = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI, null, "_id=?",
					new String[] { String.valueOf(id) }, null);
			if (cursor == null) {
				return null;
			}
			cursor.moveToFirst();
			entity = new WXChatEntity();
			parserCursor2WXChatEntity(cursor, entity);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}

	/**
	 * 根据用户组合消息集合
	 */
	public List<WXChatEntity> getWXChatEntitysGroupByUser(String loginId) {
		List<WXChatEntity> chatList = null;
		Cursor tmpCursor = null;
		try {

			// Newest date first. A null cursor gives null, and an exception in the loop returns
			// the rows parsed so far.
			tmpCursor = mContext.getContentResolver().query(
					SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI_BY_USER, null,
					"wechat_dietitain_login_id" + " = ? ",
					new String[] { loginId }, "wechat_date" + " DESC ");

			if (tmpCursor != null) {
				chatList = new ArrayList<WXChatEntity>();
				while (tmpCursor.moveToNext()) {
					WXChatEntity entity = new WXChatEntity();
					parserCursor2WXChatEntity(tmpCursor, entity);
					chatList.add(entity);
				}
			}
		} catch (Exception e) {
		} finally {
			if (tmpCursor != null) {
				tmpCursor.close();
			}
		}
		return chatList;
	}

	/**
	 * 查找未读消息数目
	 */
	public int getUnReadMsgCountByUser(String chatUserNumber, String loginId) {
		Cursor tmpCursor = null;
		int unReadCount = 0;
		try {
			// Counts the unread rows for one contact number under this login; any failure gives 0.
			tmpCursor = mContext.getContentResolver().query(
					SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI,
					null,
					"wechat_is_read" + "=? AND "
							+ "wechat_user_number" + "=?" + " AND "
							+ "wechat_dietitain_login_id" + "=?",
					new String[] { String.valueOf(0), chatUserNumber, loginId },
					null);
			if (tmpCursor != null) {
				unReadCount = tmpCursor.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (tmpCursor != null) {
				tmpCursor.close();
			}
		}
		return unReadCount;
	}

	/**
	 * Deletes the contact's rows for this login, then the voice files that Utils keeps under the
	 * contact number.
	 */
	public void deleteMsgByUserNumber(String chatUserNumber, String loginId) {

		ContentResolver resolver = mContext.getContentResolver();
		resolver.delete(SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI,
				"wechat_user_number" + "=?" + " AND "
						+ "wechat_dietitain_login_id" + "=?", new String[] {
						chatUserNumber, loginId });
		Utils.removeVoiceFile(chatUserNumber);
	}

	public void deleteMsgByChatId(long id) {

		ContentResolver resolver = mContext.getContentResolver();
		resolver.delete(SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Sets the read flag on every row of one contact under this login; state 0 makes the rows
	 * count again in getWxMsgUnReadCount and getUnReadMsgCountByUser.
	 */
	public void updateMsgRead(String chatUserNumber, int state, String loginId) {
		ContentValues values = new ContentValues();
		values.put("wechat_is_read", state);

		ContentResolver resolver = mContext.getContentResolver();
		resolver.update(SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI, values,
				"wechat_user_number" + "=?" + " AND "
						+ "wechat_dietitain_login_id" + "=?", new String[] {
						chatUserNumber, loginId });
	}
	
	/**
	 * Both the id and the login must match, so a row belonging to another login is left unchanged.
	 */
	public void updateMsgStatusById(long msg_id,int state,String loginId){
		ContentValues values = new ContentValues();
		values.put("wechat_status", state);
		
		ContentResolver resolver = mContext.getContentResolver();
		resolver.update(SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI, values,
				"_id" + "=?" + " AND "
						+ "wechat_dietitain_login_id" + "=?", new String[] {
				String.valueOf(msg_id), loginId });
	}

	/**
	 * 获取消息--分页获取<br/>
	 * 根据消息ID来确定获取消息是向上还是向下<br/>
	 * 1、若向上获取，则要获取比msg_id小的数据<br/>
	 * 2、若向下获取，则要获取比msg_id大的数据<br/>
	 * 如果消息ID <= 0的时候，则获取任意数据
	 * 
	 * @param msg_id：获取参考ID
	 * @param number
	 *            :查询消息对应的联系人微信号
	 * @param pull
	 *            :是否是拉动获取
	 */
	private Cursor getMsgs(long msg_id, int count, boolean pull, String number,
			String loginId) {
		// msg_id is written into the clause as a number; only number and loginId are passed as
		// bound arguments.
		String where_offset = "";
		// With msg_id 50 and pull set, only rows with _id below 50 (older) are returned; without
		// pull, only rows above 50. An msg_id of 0 or less adds no bound.
		if (msg_id > 0 && pull) {
			where_offset = "_id" + " < " + msg_id + " AND ";
		} else if (msg_id > 0 && !pull) {
			where_offset = "_id" + " > " + msg_id + " AND ";
		}
		String where_limit = "";
		// The LIMIT is appended to the sort string, so count 20 gives "_id DESC  LIMIT 20", which
		// is the 20 highest matching ids. A count of 0 or less means no limit.
		if (count > 0) {
			where_limit = " LIMIT " + count;
		}
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI,
					null,
					where_offset + "wechat_user_number" + "=?"
							+ " AND "
							+ "wechat_dietitain_login_id" + "=?",
					new String[] { String.valueOf(number), String.valueOf(loginId) },
					"_id" + " DESC "
							+ where_limit);
		} catch (Exception e) {
		}

		// A query that throws returns null, which GetWXMsgsTask treats as an empty page.
		return cursor;
	}

	/**
	 * Column indexes are looked up by name for every row. The avatar comes from ApiContactDb by
	 * contact number, one lookup per row parsed.
	 */
	private void parserCursor2WXChatEntity(Cursor cursor, WXChatEntity obj) {
		int index = cursor.getColumnIndex("_id");
		long id = cursor.getLong(index);

		index = cursor.getColumnIndex("wechat_user_name");
		String chat_user_name = cursor.getString(index);

		index = cursor.getColumnIndex("wechat_openid");
		String chat_user_id = cursor.getString(index);

		index = cursor.getColumnIndex("wechat_user_number");
		String chat_user_number = cursor.getString(index);

		index = cursor.getColumnIndex("wechat_type");
		int chat_type = cursor.getInt(index);

		index = cursor.getColumnIndex("wechat_dietitain_login_id");
		String dietitain_login_id = cursor.getString(index);

		index = cursor.getColumnIndex("wechat_content");
		String chat_content = cursor.getString(index);

		index = cursor.getColumnIndex("wechat_content_type");
		String chat_content_type = cursor.getString(index);

		index = cursor.getColumnIndex("wechat_status");
		int chat_status = cursor.getInt(index);

		index = cursor.getColumnIndex("wechat_date");
		long chat_date = cursor.getLong(index);

		index = cursor.getColumnIndex("wechat_duration");
		long chat_duration = cursor.getLong(index);

		index = cursor.getColumnIndex("wechat_local_content");
		String local_content = cursor.getString(index);

		index = cursor.getColumnIndex("wechat_thumnail");
		String thumnail = cursor.getString(index);

		ApiContactDb localOperation = new ApiContactDb(mContext);
		String chat_user_avatar = localOperation.getAvatarUrl(chat_user_number);

		obj.setChat_type(chat_type);
		obj.setChat_user_id(chat_user_id);
		obj.setChat_user_name(chat_user_name);

		obj.setChat_content(chat_content);
		obj.setId(id);

		obj.setChat_user_number(chat_user_number);
		obj.setChat_content_type(chat_content_type);
		obj.setChat_type(chat_type);
		obj.setChat_dietitain_login_id(dietitain_login_id);
		obj.setChat_status(chat_status);
		obj.setChat_date(chat_date);

		obj.setDuration(chat_duration);
		obj.setChat_local_content(local_content);
		obj.setThumnail(thumnail);

		obj.setChat_user_avatar(chat_user_avatar);

	}

	/**
	 * Runs getMsgs and the row parsing off the main thread; onPostExecute then runs on the main
	 * thread.
	 */
	private class GetWXMsgsTask extends
			AsyncTask<MsgParam, Void, List<WXChatEntity>> {

		@Override
		protected List<WXChatEntity> doInBackground(MsgParam... params) {
			Cursor cursor = null;
			List<WXChatEntity> chatList = new ArrayList<WXChatEntity>();
			try {
				MsgParam msgParam = params[0];
				cursor = getMsgs(msgParam.getId(), msgParam.getMax(),
						msgParam.isPull(), msgParam.getNumber(),
						msgParam.getLoginId());
				if (cursor != null) {
					while (cursor.moveToNext()) {
						WXChatEntity entity = new WXChatEntity();
						parserCursor2WXChatEntity(cursor, entity);
						// The cursor is newest first, and inserting at index 0 reverses it, so ids
						// 30, 29, 28 end up in the list as 28, 29, 30.
						chatList.add(0, entity);
					}
				}
			} catch (Exception e) {
				// After an exception the rows parsed so far are still returned.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return chatList;
		}

		@Override
		protected void onPostExecute(List<WXChatEntity> result) {
			super.onPostExecute(result);
			// The listener is called once and then cleared, so a task that finishes with no
			// listener stored delivers nothing.
			if (mGetListener != null) {
				mGetListener.onGet(result);
				mGetListener = null;
			}
		}

	}

	/**
	 * Paging request: id is the reference row (0 or less for none), max is the row limit (0 or
	 * less for none), pull chooses older or newer rows, and number and loginId filter the rows.
	 */
	public static class MsgParam {
		private long id;
		private int max;
		private String number;
		private String loginId;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public int getMax() {
			return max;
		}

		public void setMax(int max) {
			this.max = max;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public boolean isPull() {
			return pull;
		}

		public void setPull(boolean pull) {
			this.pull = pull;
		}

		boolean pull;

		public String getLoginId() {
			return loginId;
		}

		public void setLoginId(String loginId) {
			this.loginId = loginId;
		}

	}

	/**
	 * The broadcast carries no extras, so receivers see only the action.
	 */
	private void sendNewMessageBroadCast() {
		Intent intent = new Intent("new.message.action");
		mContext.sendBroadcast(intent);
	}
}
