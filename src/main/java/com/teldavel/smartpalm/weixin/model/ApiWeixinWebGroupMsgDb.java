package com.teldavel.smartpalm.weixin.model;

import android.content.ContentProviderOperation;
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
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper.WeChatWebGroupColumns;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupChatEntity;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信群组消息表的操作类
 */
public class ApiWeixinWebGroupMsgDb {
	private Context mContext;

	public ApiWeixinWebGroupMsgDb(Context context) {
		mContext = context;
	}


	/**
	 * 添加单条群组消息
	 *
	 * @param message
	 * @return id
	 */
	public long addWebGroupMsg(WXWebGroupMessage message) {
		Uri uri = mContext.getContentResolver().insert(
				WeChatWebGroupColumns.CONTENT_URI,
				webGroupMsg2ContentValue(message));
		long id = ContentUris.parseId(uri);
		return id;
	}

	/**
	 * 添加多条群组消息，每超过400条提交一次
	 *
	 * @param messages
	 */
	public void addWebGroupMsgs(List<WXWebGroupMessage> messages) {
		if (messages == null || messages.size() == 0) {
			return;
		}
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		int i = 0;
		for (WXWebGroupMessage msg : messages) {
			ContentProviderOperation o = ContentProviderOperation
					.newInsert(WeChatWebGroupColumns.CONTENT_URI)
					.withValues(webGroupMsg2ContentValue(msg))
					.build();
			operationList.add(o);
			i++;
			// Flushes once the batch holds 401 operations. It resets after each apply attempt.
			if (i > 400) {
				try {
					mContext.getContentResolver().applyBatch(
							"com.teldavel.smartpalm", operationList);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				} finally {
					operationList.clear();
					i = 0;
				}
			}
		}
		try {
			// Always applies the rest, even when the list is empty because the last flush was
			// exact.
			mContext.getContentResolver().applyBatch(
					"com.teldavel.smartpalm", operationList);
			// The new-message broadcast is skipped while fragment index 2 is selected.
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
	 * 更新群组消息是否读取状态
	 *
	 * @param groupId
	 * @param isRead
	 */
	public void updateWebGroupMsgReadStatus(long groupId, boolean isRead) {
		ContentValues values = new ContentValues();
		int readStatus = isRead ? 1 : 0;
		values.put("web_group_is_read",readStatus);
		// Touches every row of the group, whatever the login id.
		mContext.getContentResolver().update(WeChatWebGroupColumns.CONTENT_URI,values,
				"web_group_group_id = ?",
				new String[]{String.valueOf(groupId)});
	}

	/**
	 * 更新群组在讨论组中@消息的读取状态
	 */
	public void updateWebGroupMsgAtReadStatus(long groupId, long fromMemberId, long toMemberId, boolean isRead) {
		ContentValues values = new ContentValues();
		int readStatus = isRead ? 1 : 0;
		values.put("web_group_at_is_read", readStatus);
		mContext.getContentResolver().update(WeChatWebGroupColumns.CONTENT_URI, values,
				"web_group_group_id = ? AND " +
						"web_group_member_id = ? AND " +
						"web_group_to_member_id = ?",
				new String[]{String.valueOf(groupId),String.valueOf(fromMemberId),String.valueOf(toMemberId)});
	}

	/**
	 * 判断消息是否已经存在
	 * @param groupMsgId
	 */
	public boolean existingMsg(long groupMsgId) {
		// True when at least one row has this msg id. No row, a null cursor or an exception all
		// give false.
		boolean isExisting = false;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(
					WeChatWebGroupColumns.CONTENT_URI,
					null,
					"web_group_msg_id=?",
					new String[] { String.valueOf(groupMsgId) }, null);
			if(c != null){
				if(c.getCount() > 0){
					isExisting = true;
				} else {
					isExisting = false;
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isExisting;
	}

	/**
	 * 查询某个群组未读消息的数量
	 *
	 * @param groupId
	 */
	public int getUnReadWebGroupMsgCount(long groupId) {
		int unReadCount = 0;
		Cursor c = null;
		try {
			// Counts by group alone, with no login or is_clear filter.
			c = mContext.getContentResolver().query(
					WeChatWebGroupColumns.CONTENT_URI,
					null,
					"web_group_is_read=? AND " +
							"web_group_group_id=?",
					new String[] { String.valueOf(0) , String.valueOf(groupId)}, null);//0表示未读，1表示已读
			if(c != null){
				unReadCount = c.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return unReadCount;
	}

	/**
	 * 查询群中@消息的未读数量
	 * @param groupId
	 * @param fromMemberId
	 * @param toMemberId
	 */
	public int getUnReadGroupMsgAtCount(long groupId,long fromMemberId, long toMemberId) {
		int unReadCount = 0;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(
					WeChatWebGroupColumns.CONTENT_URI,
					null,
					"web_group_group_id=? AND " +
							"web_group_at_is_read=? AND " +
							"web_group_member_id=? AND " +
							"web_group_to_member_id=?",
					new String[] { String.valueOf(groupId),String.valueOf(0), String.valueOf(fromMemberId),String.valueOf(toMemberId)}, null);//0表示未读，1表示已读
			if(c != null){
				unReadCount = c.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return unReadCount;
	}


	/**
	 * 按群组查询当前登录用户未清空的微信群组消息，按接收时间倒序
	 */
	public List<WXWebGroupMessage> getWXWebGroupMessagesGroupByGroup(String loginId) {
		// Null if the cursor is null or the query throws. Grouping comes from the
		// CONTENT_URI_BY_GROUP provider path.
		List<WXWebGroupMessage> wxWebGroupMessages = null;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(
					WeChatWebGroupColumns.CONTENT_URI_BY_GROUP,
					null,
					"web_group_dietitian_login_id = ? AND web_group_is_clear = 0",
					new String[] { loginId },
					"web_group_receive_times DESC ");
			if (c != null) {
				wxWebGroupMessages = new ArrayList<WXWebGroupMessage>();
				while (c.moveToNext()) {
					WXWebGroupMessage wxWebGroupMessage = new WXWebGroupMessage();
					parseCursor2WebGroupMsg(c, wxWebGroupMessage);
					wxWebGroupMessages.add(wxWebGroupMessage);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return wxWebGroupMessages;

	}

	/**
	 * 根据群组Id和用户登录Id查询最后一条数据
	 */
	public WXWebGroupMessage getLastWXWebGroupMessage(String loginId,long groupId){
		// Null when no uncleared row exists for this login and group. Otherwise it is the row with
		// the latest receive time.
		WXWebGroupMessage wxWebGroupMessage = null;
		Cursor c = null;
		try{
			c = mContext.getContentResolver().query(
					WeChatWebGroupColumns.CONTENT_URI,
					null,
					"web_group_dietitian_login_id = ? AND web_group_is_clear = 0 AND web_group_group_id = ?",
					new String[]{loginId,String.valueOf(groupId)},
					"web_group_receive_times DESC ");
			if(c != null){
				if(c.moveToFirst()){
					wxWebGroupMessage = new WXWebGroupMessage();
					parseCursor2WebGroupMsg(c,wxWebGroupMessage);
				}
			}
		}catch (Exception e){
		}finally {
			if(c != null){
				c.close();
			}
		}
		return wxWebGroupMessage;
	}


	/**
	 * 按聊天对象查询与personId相关的@消息，按接收时间倒序
	 */
	public List<WXWebGroupMessage> getWXWebGroupMessagesGroupByToMember(String loginId,long personId) {
		List<WXWebGroupMessage> wxWebGroupMessages = null;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(
					WeChatWebGroupColumns.CONTENT_URI_BY_TO_MEMBER,
					null,
					"web_group_dietitian_login_id = ? AND web_group_to_member_id <> 0 AND (web_group_to_member_id = ? OR web_group_member_id = ?)",
					new String[] { loginId,String.valueOf(personId),String.valueOf(personId)},
					"web_group_receive_times DESC ");
			if (c != null) {
				wxWebGroupMessages = new ArrayList<WXWebGroupMessage>();
				while (c.moveToNext()) {
					WXWebGroupMessage wxWebGroupMessage = new WXWebGroupMessage();
					parseCursor2WebGroupMsg(c, wxWebGroupMessage);
					wxWebGroupMessages.add(wxWebGroupMessage);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return wxWebGroupMessages;

	}

	/**
	 * 更新微信群组消息
	 *
	 * @param message
	 */
	public void updateWebGroupMsg(WXWebGroupMessage message) {
		// Matches on the local _id, not on the message id.
		ContentValues values = webGroupMsg2ContentValue(message);
		values.remove("web_group_is_read");
		values.remove("web_group_at_is_read");
		values.remove("web_group_is_clear");
		mContext.getContentResolver().update(WeChatWebGroupColumns.CONTENT_URI,
				values,
				"_id = ?",
				new String[] { String.valueOf(message.getId()) });
	}

	/**
	 * 根据Id删除微信群组消息
	 *
	 * @param Id
	 */
	public void deleteWebGroupMsgById(long Id) {
		mContext.getContentResolver().delete(WeChatWebGroupColumns.CONTENT_URI,
				"_id =?",
				new String[] { String.valueOf(Id) });
	}

	/**
	 * 根据MsgId删除微信群组消息
	 * @param msgId
	 */
	public void deleteWebGroupMsgByMsgId(long msgId){
		mContext.getContentResolver().delete(WeChatWebGroupColumns.CONTENT_URI,
				"web_group_msg_id =?",
				new String[] { String.valueOf(msgId) });
	}
	
	/**
     * 根据groupId删除微信群组消息，并将该群组的消息标记为已清空
     * @param groupId
     * @param personId
     */
    public void deleteWebGroupMsgByGroupId(long groupId,long personId){
        // Keeps only the @ rows where personId is sender or target. Plain rows (to_member 0) and @
        // rows between other members are deleted.
        mContext.getContentResolver().delete(WeChatWebGroupColumns.CONTENT_URI,
                "web_group_group_id = ? AND (web_group_to_member_id = 0 OR (web_group_to_member_id <> ? AND web_group_member_id <> ?))",
                new String[] { String.valueOf(groupId),String.valueOf(personId),String.valueOf(personId) });
        ContentValues values = new ContentValues();
        values.put("web_group_is_clear", 1);
        // The rows that survive are flagged as cleared. Group listings filter on is_clear = 0 and
        // hide them, but the @ queries do not filter on it.
        mContext.getContentResolver().update(WeChatWebGroupColumns.CONTENT_URI, values,
                "web_group_group_id = ?",
                new String[] { String.valueOf(groupId) });
    }

	/**
	 * Each task keeps the listener it was started with, so a second call before the first
	 * finishes does not take over the first's result.
	 */
	public void getWebGroupMsgs(WebGroupMsgParam param,
								OnGetMsgsListener listener) {
		new GetWXWebGroupMsgsTask(listener).execute(param);
	}

	/**
	 * Builds the paged query by hand because ContentResolver.query has no limit argument. With id
	 * 100, pull true and max 20, rows with _id below 100 are read newest first and capped at 20.
	 * With id 0 or less there is no offset, and with max 0 or less there is no cap. Returns null
	 * if the cursor is null or the query throws, and an empty list if nothing matches.
	 */
	private List<WXWebGroupMessage> getWebGroupMsgs(long id, long groupId,int max, boolean pull, boolean isAtMsg,long fromMemberId,long toMemberId) {
		List<WXWebGroupMessage> messages = null;

		String where_offset = "";
		// Pull pages toward older rows (_id below id); otherwise it fetches rows newer than id.
		if (id > 0 && pull) {
			where_offset = "_id < " + id + " AND ";
		} else if (id > 0 && !pull) {
			where_offset = "_id > " + id
					+ " AND ";
		}

		// LIMIT 附加在排序语句之后
		String where_limit = "";
		if (max > 0) {
			// This is appended to the sort string, so the provider must pass the order text
			// straight into SQL for LIMIT to take effect.
			where_limit = " LIMIT " + max;
		}

		Cursor c = null;
		//查询条件
		String where_at = "";

		try {
			if (isAtMsg){
				// Matches both directions of the exchange: toMemberId to fromMemberId, or
				// fromMemberId to toMemberId. Cleared rows are not filtered out here, so @ history
				// survives a group clear.
				where_at = "web_group_group_id" +"="+groupId +" AND (" +
						"("+"web_group_member_id" + " = ? AND "+"web_group_to_member_id"+" = ?) OR " +
						"("+"web_group_member_id" +" = ? AND "+"web_group_to_member_id"+" = ?))";
				c = mContext.getContentResolver().query(
						WeChatWebGroupColumns.CONTENT_URI,
						null,
						where_offset + where_at, new String[]{
								String.valueOf(toMemberId),
								String.valueOf(fromMemberId),
								String.valueOf(fromMemberId),
								String.valueOf(toMemberId)}, "_id DESC " + where_limit);
			} else {
				// Plain group view: cleared rows are hidden.
				where_at = "web_group_group_id" +"="+groupId +" AND "+"web_group_is_clear" +" = "+0;
				c = mContext.getContentResolver().query(
						WeChatWebGroupColumns.CONTENT_URI,
						null,
						where_offset + where_at, null, "_id DESC " + where_limit);
			}

			if (c != null) {
				messages = new ArrayList<WXWebGroupMessage>();
				while (c.moveToNext()) {
					WXWebGroupMessage msg = new WXWebGroupMessage();
					parseCursor2WebGroupMsg(c, msg);
					messages.add(msg);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return messages;
	}

	/**
	 * Stamps the row with the saved login id, or "" if none is stored. Read, @-read and cleared
	 * flags are set to 0; updateWebGroupMsg drops them so an update keeps the stored flags.
	 */
	private ContentValues webGroupMsg2ContentValue(WXWebGroupMessage msg) {
		String loginId = SharedPreferencesUtils.getStringPreference(mContext,
				"login_id", "");
		ContentValues values = new ContentValues();
		values.put("web_group_dietitian_login_id", loginId);
		values.put("web_group_msg_id", msg.getMsgId());
		values.put("web_group_group_id",
						msg.getGroudId());
		values.put("web_group_group_name",
						msg.getGroupName());
		values.put("web_group_group_msg_type",
						msg.getGroupMsgType());
		values.put("web_group_member_id",
						msg.getMemberId());
		values.put("web_group_to_member_id",
						msg.getToMemberId());
		values.put("web_group_to_member_name",
						msg.getToMemberName());
		values.put("web_group_to_member_avatar",
						msg.getToMemberAvatar());
		values.put("web_group_member_name",
						msg.getMemberName());
		values.put("web_group_member_type",
						msg.getMemberType());
		values.put("web_group_member_type_name",
						msg.getMemberTypeName());
		values.put("web_group_member_avatar",
						msg.getMemberAvatar());
		values.put("web_group_receive_times",
						msg.getReceiveTimes());
		values.put("web_group_msg_content",
						msg.getMsgContent());
		values.put("web_group_chat_status",
						msg.getChatStatus());
		values.put("web_group_is_read", 0);
		values.put("web_group_at_is_read", 0);
		values.put("web_group_is_clear", 0);
		return values;
	}

	private void parseCursor2WebGroupMsg(Cursor c,
										 WXWebGroupMessage webGroupMessage) {
		webGroupMessage
				.setId(c.getLong(c.getColumnIndex("_id")));
		webGroupMessage.setMsgId(c.getLong(c
				.getColumnIndex("web_group_msg_id")));
		webGroupMessage.setGroudId(c.getLong(c
				.getColumnIndex("web_group_group_id")));
		webGroupMessage.setGroupName(c.getString(c
				.getColumnIndex("web_group_group_name")));
		webGroupMessage.setGroupMsgType(c.getInt(c
				.getColumnIndex("web_group_group_msg_type")));
		webGroupMessage.setMemberId(c.getLong(c
				.getColumnIndex("web_group_member_id")));
		webGroupMessage.setToMemberId(c.getLong(c
				.getColumnIndex("web_group_to_member_id")));
		webGroupMessage
				.setToMemberName(c.getString(c
						.getColumnIndex("web_group_to_member_name")));
		webGroupMessage
				.setToMemberAvatar(c.getString(c
						.getColumnIndex("web_group_to_member_avatar")));
		webGroupMessage
				.setMemberName(c.getString(c
						.getColumnIndex("web_group_member_name")));
		webGroupMessage
				.setMemberType(c.getInt(c
						.getColumnIndex("web_group_member_type")));
		webGroupMessage
				.setMemberTypeName(c.getString(c
						.getColumnIndex("web_group_member_type_name")));
		webGroupMessage
				.setMemberAvatar(c.getString(c
						.getColumnIndex("web_group_member_avatar")));
		webGroupMessage.setReceiveTimes(c.getLong(c
				.getColumnIndex("web_group_receive_times")));
		webGroupMessage
				.setMsgContent(c.getString(c
						.getColumnIndex("web_group_msg_content")));
		webGroupMessage.setChatStatus(c.getInt(c
				.getColumnIndex("web_group_chat_status")));

	}

	/**
	 * 将接收到的WXWebGroupChatEntity分解出WXWebGroupMessage的内容
	 *
	 * @param entity
	 * @param msg
	 */
	public void wxWebGroupChatEntity2WXWebGroupMessage(
			WXWebGroupChatEntity entity, WXWebGroupMessage msg) {
		// Copies only these six fields. Names, avatars, ids and times on msg are left as they
		// were.
		msg.setGroudId(entity.getGroupid());
		msg.setGroupMsgType(entity.getMsgtype());
		msg.setToMemberId(entity.getTomemberid());
		msg.setMemberId(entity.getMemberid());
		msg.setMemberType(entity.getMembertype());
		msg.setMsgContent(entity.getMsgcotent());
	}


	public void wxWebGroupMessage2WXWebGroupChatEntity(WXWebGroupMessage msg,
													   WXWebGroupChatEntity entity) {
		entity.setGroupid(msg.getGroudId());
		entity.setMemberid(msg.getMemberId());
		entity.setMembertype(msg.getMemberType());
		entity.setTomemberid(msg.getToMemberId());
		entity.setMsgcotent(msg.getMsgContent());
		entity.setMsgtype(msg.getGroupMsgType());
	}

	/**
	 * 发送新消息广播
	 */
	private void sendNewMessageBroadCast() {
		Intent intent = new Intent("new.message.action");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Carries the arguments for the paged query. memberId is the @ target member.
	 */
	public static class WebGroupMsgParam {
		private long id;
		private long groupId;
		private int max;
		private boolean pull;
		private boolean isAtMsg;
		private long fromMemberId;
		private long memberId;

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

		public boolean isPull() {
			return pull;
		}

		public void setPull(boolean pull) {
			this.pull = pull;
		}

		public long getGroupId() {
			return groupId;
		}

		public void setGroupId(long groupId) {
			this.groupId = groupId;
		}

		public boolean isAtMsg() {
			return isAtMsg;
		}

		public void setAtMsg(boolean isAtMsg) {
			this.isAtMsg = isAtMsg;
		}

		public long getFromMemberId() {
			return fromMemberId;
		}

		public void setFromMemberId(long fromMemberId) {
			this.fromMemberId = fromMemberId;
		}

		public long getMemberId() {
			return memberId;
		}

		public void setMemberId(long memberId) {
			this.memberId = memberId;
		}
	}


	public interface OnGetMsgsListener {
		void onGet(List<WXWebGroupMessage> messages);
	}

	private class GetWXWebGroupMsgsTask extends
			AsyncTask<WebGroupMsgParam, Void, List<WXWebGroupMessage>> {
		private final OnGetMsgsListener mListener;

		GetWXWebGroupMsgsTask(OnGetMsgsListener listener) {
			mListener = listener;
		}

		@Override
		protected List<WXWebGroupMessage> doInBackground(
				WebGroupMsgParam... params) {
			WebGroupMsgParam param = params[0];
			// The param's memberId is passed as toMemberId.
			return getWebGroupMsgs(param.id, param.groupId, param.max,
					param.pull, param.isAtMsg,param.fromMemberId,param.memberId);
		}

		@Override
		protected void onPostExecute(List<WXWebGroupMessage> result) {
			super.onPostExecute(result);
			// Each task delivers to the listener it was created with, once. A null result means
			// the query failed.
			if (mListener != null) {
				mListener.onGet(result);
			}
		}
	}
}
