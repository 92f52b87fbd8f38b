package com.teldavel.smartpalm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvetra.cache.ConfigCache;
import com.teldavel.smartpalm.SmartpalmNotificationManager;
import com.teldavel.smartpalm.activitys.OffLineActivity;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.api.ApiOrderGet;
import com.teldavel.smartpalm.utils.Constant;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinMsgs;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinWebGroupMsgs;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinWebGroups;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送的自定义消息。消息的content_type是Constant.JPUSH_CONTENT_TYPE_*之一，附加字段(JSON)带上相关的id：
 * groupmsg、atmsg带groupid(atmsg另带发送者memberid)，order带orderid。
 * 收到后从服务器取回对应的微信消息、圈子消息或订单并显示通知。
 */
public class PushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "PushMessageReceiver";
	/** 每次最多取回的圈子消息条数 */
	private static final int WEB_GROUP_MSG_COUNT = 20;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		Bundle bundle = intent.getExtras();
		String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		JSONObject extras;
		try {
			extras = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
		} catch (JSONException e) {
			Log.e(TAG, "extras = " + bundle.getString(JPushInterface.EXTRA_EXTRA), e);
			return;
		}
		Log.d(TAG, "contentType = " + contentType + ", extras = " + extras);

		long personId = SharedPreferencesUtils.getLongPreference(appContext, "user_id", -1L);
		NetRequestControl netRequestControl = new NetRequestControl();
		if (Constant.JPUSH_CONTENT_TYPE_MESSAGE.equals(contentType)) {
			netRequestControl.getWeixinMsgs(appContext, String.valueOf(personId),
					new ApiResultListener<ApiGetWeixinMsgs.MessagesResponse>() {
						@Override
						public void onResult(ApiGetWeixinMsgs.MessagesResponse result, boolean isCached) {
							if (result.getRetCode() == 0 && result.getMessages() != null) {
								SmartpalmNotificationManager.getInstance(appContext)
										.showMessageNotify(Constant.NOTIFY_ID_WX_MSG, result.getMessages());
							}
						}
					});
		} else if (Constant.JPUSH_CONTENT_TYPE_GROUP_MESSAGE.equals(contentType)
				|| Constant.JPUSH_CONTENT_TYPE_GROUP_MESSAGE_AT.equals(contentType)) {
			final long groupId = extras.optLong("groupid");
			boolean atMsg = Constant.JPUSH_CONTENT_TYPE_GROUP_MESSAGE_AT.equals(contentType);
			// 取本地已保存的最新一条消息之后的新消息（没有保存过时取最新的几条）
			long anchor = SharedPreferencesUtils.getLongPreference(appContext, String.valueOf(groupId), -1L);
			netRequestControl.getWeixinWebGroupMsgs(appContext, groupId, anchor, WEB_GROUP_MSG_COUNT,
					personId, atMsg ? extras.optLong("memberid") : 0, atMsg, false, false,
					new ApiResultListener<ApiGetWeixinWebGroupMsgs.GetWebGroupMessagesResponse>() {
						@Override
						public void onResult(ApiGetWeixinWebGroupMsgs.GetWebGroupMessagesResponse result,
								boolean isCached) {
							if (result.getRetCode() == 0 && result.getMessages() != null) {
								SmartpalmNotificationManager.getInstance(appContext).showMessageNotify(
										Constant.NOTIFY_ID_WX_MSG, String.valueOf(groupId), result.getMessages());
							}
						}
					});
		} else if (Constant.JPUSH_CONTENT_TYPE_ORDER.equals(contentType)) {
			netRequestControl.getOrder(appContext, extras.optLong("orderid"), true,
					new ApiResultListener<ApiOrderGet.GetOrderResponse>() {
						@Override
						public void onResult(ApiOrderGet.GetOrderResponse result, boolean isCached) {
							if (result.getRetCode() == 0) {
								SmartpalmNotificationManager.getInstance(appContext)
										.showOrderNotify(Constant.NOTIFY_ID_ORDER);
							}
						}
					});
		} else if (Constant.JPUSH_CONTENT_TYPE_OFF_LINE.equals(contentType)) {
			// 账号在别处登录：与服务器返回106时相同，注销后进入离线界面
			ConfigCache.logout(appContext, false);
			Intent offLineIntent = new Intent(appContext, OffLineActivity.class);
			offLineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(offLineIntent);
		} else if (Constant.JPUSH_CONTENT_TYPE_ADD_GROUP.equals(contentType)
				|| Constant.JPUSH_CONTENT_TYPE_REMOVE_GROUP.equals(contentType)) {
			// 重新取回营养师所在的圈子及成员，本地圈子列表随之替换
			netRequestControl.getWeixinWebGroupMembers(appContext, personId, Constant.GROUP_MEMBER_TYPE_DIETITIAN,
					new ApiResultListener<ApiGetWeixinWebGroups.GetWebGroupsResponse>() {
						@Override
						public void onResult(ApiGetWeixinWebGroups.GetWebGroupsResponse result, boolean isCached) {
						}
					});
		}
	}
}
