package com.teldavel.smartpalm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldavel.smartpalm.SmartpalmNotificationManager;
import com.teldavel.smartpalm.utils.Constant;

/**
 * 用户划掉微信消息通知时收到action.wx.msg.delete，清除该通知累计的消息个数。
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Constant.ACTION_WX_MSG_DELETE.equals(intent.getAction())) {
			int notifyId = intent.getIntExtra(Constant.EXTRA_NOTIFY_ID, Constant.NOTIFY_ID_WX_MSG);
			SmartpalmNotificationManager.getInstance(context.getApplicationContext())
					.cancelNotification(notifyId);
		}
	}
}
