package com.teldavel.smartpalm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.weixin.entity.WXMessage;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide holder for chat and order notifications. It tracks how many messages each
 * notification id has shown and which sender or group id last posted to which notification id.
 */
public class SmartpalmNotificationManager {

	/**
	 * Created lazily by getInstance; the Context passed on the first call is the one kept for all
	 * later work.
	 */
	private static SmartpalmNotificationManager mNotificationManager;
	/**
	 * key:notifyId       value:message count
	 */
	private HashMap<Integer, Integer> mMsgCountMap;

	/**
	 * key:sender or group id       value:notifyId
	 */
	private HashMap<String, Integer> mGroupCountMap;

	private Context mContext;

	private SmartpalmNotificationManager(Context context) {
		this.mContext = context;
		this.mMsgCountMap = new HashMap<Integer, Integer>();
		this.mGroupCountMap = new HashMap<String, Integer>();
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static SmartpalmNotificationManager getInstance(Context context) {
		if (mNotificationManager == null) {
			mNotificationManager = new SmartpalmNotificationManager(context);
		}
		return mNotificationManager;
	}

	/**
	 * Adds this batch's size to the running count for notifyId, e.g. 3 already shown plus 2 new
	 * gives 5. The last message in the batch supplies the sender and text shown.
	 */
	public void showMessageNotify(int notifyId, List<WXMessage> wxMessages) {
		int newCount = wxMessages.size();
		if (wxMessages == null || wxMessages.size() == 0) {
			return;
		}
		WXMessage message = wxMessages.get(newCount - 1);
		Integer oldCount = mMsgCountMap.get(notifyId);
		int curNotifyOldMsgCount;
		if (oldCount == null) {
			curNotifyOldMsgCount = 0;
		} else {
			curNotifyOldMsgCount = mMsgCountMap.get(notifyId);
		}

		int curNotifyTotalMsgCount = curNotifyOldMsgCount + newCount;
		mMsgCountMap.put(notifyId, curNotifyTotalMsgCount);
		// Both showMessageNotify variants write to this map, so chat senders and group ids
		// together decide whether the notification is a summary or a single-contact one.
		mGroupCountMap.put(message.getFromUserName(), notifyId);
		int notifyMsgBaseInfoSize = mGroupCountMap.size();
		Object[] notifyCountMapValues = mMsgCountMap.values().toArray();
		String notificationMsg = "";
		String notificationTitle;
		// With more than one sender or group recorded, the notification becomes a summary. The
		// title is fixed, and the body counts contacts and adds up every id's messages, e.g. 2
		// contacts with counts {0:5} gives 2 and 5.
		if (notifyMsgBaseInfoSize != 1) {
			int totalMsgCount = 0;
			for (Object count : notifyCountMapValues) {
				totalMsgCount += (Integer) count;
			}
			notificationTitle = "掌中宝聊天消息";
			notificationMsg = "您有" + notifyMsgBaseInfoSize + "个联系人发来的"
					+ totalMsgCount + "条新消息";
		} else {
			// The count shown is the first value the count map yields.
			notificationTitle = message.getMemberName() + "("
					+ notifyCountMapValues[0] + "条新消息)";
			// Types other than text, image and voice leave the body as the empty string.
			if (message.getMsgType().equals("text")) {
				notificationMsg = message.getText();
			} else if (message.getMsgType().equals(
					"image")) {
				notificationMsg = mContext.getResources().getString(
						R.string.image_msg);
			} else if (message.getMsgType().equals(
					"voice")) {
				notificationMsg = mContext.getResources().getString(
						R.string.voice_msg);
			}
		}
		notifyBuilder(notificationTitle, notificationMsg, notifyId);
	}

	/**
	 * Group variant of the method above, keyed by groupId instead of the sender; the last message
	 * supplies the group and member names.
	 */
	public void showMessageNotify(int notifyId, String groupId,
			List<WXWebGroupMessage> wxMessages) {
		int newCount = wxMessages.size();
		if (wxMessages == null || wxMessages.size() == 0) {
			return;
		}
		Integer oldCount = mMsgCountMap.get(notifyId);
		int curNotifyOldMsgCount;
		if (oldCount == null) {
			curNotifyOldMsgCount = 0;
		} else {
			curNotifyOldMsgCount = mMsgCountMap.get(notifyId);
		}

		int curNotifyTotalMsgCount = curNotifyOldMsgCount + newCount;
		mMsgCountMap.put(notifyId, curNotifyTotalMsgCount);
		mGroupCountMap.put(groupId, notifyId);

		int notifyMsgBaseInfoSize = mGroupCountMap.size();
		Object[] notifyCountMapValues = mMsgCountMap.values().toArray();
		String notificationTitle, notificationMsg;
		WXWebGroupMessage message = wxMessages.get(newCount - 1);
		if (notifyMsgBaseInfoSize != 1) {
			int totalMsgCount = 0;
			for (Object count : notifyCountMapValues) {
				totalMsgCount += (Integer) count;
			}
			notificationTitle = "掌中宝聊天消息";
			notificationMsg = "您有" + notifyMsgBaseInfoSize + "个联系人发来的"
					+ totalMsgCount + "条新消息";
		} else {
			notificationTitle = message.getGroupName() + "  " + message.getGroudId()
					+ "(" + notifyCountMapValues[0] + "条新消息)";
			notificationMsg = message.getMemberName() + " : "
					+ message.getMsgContent();
		}
		notifyBuilder(notificationTitle, notificationMsg, notifyId);
	}

	/**
	 * 显示订单通知
	 */
	public void showOrderNotify(int notifyId) {
		String notificationTitle = mContext.getResources().getString(R.string.jpush_order_title);
		String notificationMsg = mContext.getResources().getString(R.string.jpush_order_msg);
		notifyBuilder(notificationTitle, notificationMsg, notifyId);
	}
	
	
	/**
	 * Counts are reset only for id 0. Cancelling any other id removes the visible notification but
	 * leaves its totals to keep growing on later calls.
	 */
	public void cancelNotification(int notifyId) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifyId);
		if(notifyId == 0){
			clearGroupCountByNotifyId(notifyId);
			clearMsgCountByNotifyId(notifyId);
		}
	}

	public void clearMsgCountByNotifyId(int notifyId) {
		if (mMsgCountMap != null) {
			mMsgCountMap.remove(notifyId);
		}
	}

	/**
	 * Removing through the iterator is needed here; calling remove on the map while walking its
	 * key set would throw ConcurrentModificationException.
	 */
	public void clearGroupCountByNotifyId(int notifyId) {
		if (mGroupCountMap != null) {
			Iterator<String> it = mGroupCountMap.keySet().iterator();
			while (it.hasNext()) {
				if (mGroupCountMap.get(it.next()).equals(notifyId)) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Posting with an id that is already showing replaces that notification rather than adding
	 * another. The notification is not ongoing, so the user can swipe it away, which fires the
	 * delete intent.
	 */
	public void notifyBuilder(String title, String msg, int notifyId) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);
		mBuilder.setContentTitle(title).setContentText(msg)
				.setContentIntent(getContentIntent(notifyId))
				.setDeleteIntent(getDeleteIntent(notifyId))
				.setTicker(getTicker(notifyId))
				.setWhen(System.currentTimeMillis()).setOngoing(false)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setSmallIcon(R.drawable.ic_launcher);
		nm.notify(notifyId, mBuilder.build());
	}

	/**
	 * Id 0 opens SmartPalmActivity tagged for chat messages and id 1 tagged for orders. Any other
	 * id gets an Intent with no target. FLAG_ONE_SHOT lets the PendingIntent be sent only once.
	 */
	private PendingIntent getContentIntent(int notifyId) {
		Intent intentActivity;
		if (0 == notifyId) {
			intentActivity = new Intent(mContext, SmartPalmActivity.class);
			intentActivity.putExtra("new_intent", "wx_msg_notify");
		} else if (1 == notifyId) {
			intentActivity = new Intent(mContext, SmartPalmActivity.class);
			intentActivity.putExtra("new_intent", "order_notify");
		}else {
			intentActivity = new Intent();
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyId,
				intentActivity, PendingIntent.FLAG_ONE_SHOT);
		return pendingIntent;
	}

	/**
	 * Only id 0 gets an action and the id extra, so only dismissing the chat notification
	 * broadcasts action.wx.msg.delete.
	 */
	private PendingIntent getDeleteIntent(int notifyId) {
		Intent intentBroadcast = new Intent();
		Log.i("SmartpalmNotificationManager", "notifyId = " + notifyId);
		if (0 == notifyId) {
			intentBroadcast.putExtra("extra_notify_id", notifyId);
			intentBroadcast.setAction("action.wx.msg.delete");
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
				intentBroadcast, 0);
		return pendingIntent;
	}

	/**
	 * Ids other than 0 and 1 get a null ticker.
	 */
	private String getTicker(int notifyId) {
		String ticker = null;
		if (0 == notifyId) {
			ticker = "掌中宝有新的微信消息";
		} else if (1 == notifyId) {
			ticker = "掌中宝有新的订单消息";
		}
		return ticker;
	}
}
