package com.teldavel.smartpalm;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.CallLog;
import com.teldavel.smartpalm.entity.Mms;
import com.teldavel.smartpalm.model.ApiCallLogDb;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.model.ApiMmsDb;
import com.teldavel.smartpalm.model.ApiRemindDb;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.api.ApiContactsList;
import com.teldavel.smartpalm.net.api.ApiGetNotices;
import com.teldavel.smartpalm.net.api.ApiOrderListGet;
import com.teldavel.smartpalm.net.api.ApiRecordCall;
import com.teldavel.smartpalm.net.api.ApiRecordMms;
import com.teldavel.smartpalm.net.api.ApiRemindGet;
import com.teldavel.smartpalm.net.api.OrderTag;
import com.teldavel.smartpalm.utils.Constant;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinAccessToken;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinMsgs;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinWebGroups;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 数据同步：立即同步或按固定频率同步联系人、提醒、公告、订单、通信记录和微信数据
 */
public class SmartPalmSyncManager {

	private static SmartPalmSyncManager mInstance;

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// 所有同步依次在这一个线程上执行
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private Timer mFixTimer;

	public interface OnSyncListener {
		/**
		 * 在主线程回调：0 同步完成，2 未登录，其他为失败，msg 为提示文字
		 */
		void onComplete(int code, String msg);
	}

	public static class Task {
		// 1 立即同步一次，0 立即同步并按 period 毫秒定时同步
		private int mode;
		private long period;
		private OnSyncListener listener;

		public Task(int type, int mode, OnSyncListener listener) {
			this.mode = mode;
			this.listener = listener;
		}

		public Task(int type, int mode, long period) {
			this.mode = mode;
			this.period = period;
		}
	}

	private SmartPalmSyncManager(Context context) {
		mContext = context;
		// 手机通话记录有变化时，下次同步重新读取
		mContext.getContentResolver().registerContentObserver(Calls.CONTENT_URI, true,
				new ContentObserver(mHandler) {
					@Override
					public void onChange(boolean selfChange) {
						SharedPreferencesUtils.setBooleanPreference(mContext,
								"new_call_log", true);
					}
				});
	}

	public static synchronized SmartPalmSyncManager getInstance(Context context) {
		// 每个应用进程一个实例
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			if (mInstance != null) {
				mInstance.cacelFixTimerTask();
			}
			mInstance = new SmartPalmSyncManager(context.getApplicationContext());
		}
		return mInstance;
	}

	public void execTask(final Task task) {
		if (task.mode == 0) {
			cacelFixTimerTask();
			mFixTimer = new Timer();
			mFixTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					submit(task);
				}
			}, 0, task.period);
		} else {
			submit(task);
		}
	}

	public synchronized void cacelFixTimerTask() {
		if (mFixTimer != null) {
			mFixTimer.cancel();
			mFixTimer = null;
		}
	}

	private void submit(final Task task) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final SyncResult result = new SyncResult();
				sync(result);
				if (task.listener != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							task.listener.onComplete(result.code, result.msg);
						}
					});
				}
			}
		});
	}

	private void sync(SyncResult result) {
		String token = SharedPreferencesUtils.getStringPreference(mContext,
				"user_accesstoken", null);
		if (TextUtils.isEmpty(token)) {
			result.code = 2;
			return;
		}
		String loginId = SharedPreferencesUtils.getStringPreference(mContext,
				"login_id", "");
		long personId = SharedPreferencesUtils.getLongPreference(mContext,
				"user_id", -1L);
		long postTab = SharedPreferencesUtils.getLongPreference(mContext,
				"post_tab", -1L);
		// 在没有Looper的线程上创建，回调直接在请求线程上执行
		NetRequestControl control = new NetRequestControl();

		// 联系人
		Waiter<ApiContactsList.ContactsResponse> contacts = new Waiter<ApiContactsList.ContactsResponse>();
		control.getContactsList(mContext, personId, SharedPreferencesUtils
				.getLongPreference(mContext, "sync_contact", -1L), contacts);
		if (result.check(contacts.get(), R.string.sync_contact_fail)) {
			new ApiContactDb(mContext).syncContacts2Db(contacts.response.getContacts());
			SharedPreferencesUtils.setLongPreference(mContext, "sync_contact",
					contacts.response.getGetTime());
			// 手机通话记录生成沟通提醒
			control.getCallLogs(mContext, loginId);
		}

		// 未上传的通话记录和短信
		ApiCallLogDb callLogDb = new ApiCallLogDb(mContext);
		for (CallLog callLog : callLogDb.getNoSyncCallLogs(loginId)) {
			Waiter<BaseResponse> call = new Waiter<BaseResponse>();
			control.addCall(mContext, callLog.getContactId(),
					new ApiRecordCall.CallRecord(callLog), call);
			if (result.check(call.get(), R.string.network_error)) {
				callLogDb.updateSyncState(callLog.getId(), 1);
			}
		}
		ApiMmsDb mmsDb = new ApiMmsDb(mContext);
		for (Mms mms : mmsDb.getNoSyncMmses(loginId)) {
			Waiter<BaseResponse> add = new Waiter<BaseResponse>();
			control.addMms(mContext, mms.getContactId(), new ApiRecordMms.MmsRecord(mms), add);
			if (result.check(add.get(), R.string.network_error)) {
				mmsDb.updateSyncState(mms.getId(), 1);
			}
		}

		// 提醒，打开该类提醒列表时才标记为已读
		Waiter<ApiRemindGet.RemindGetResponse> reminds = new Waiter<ApiRemindGet.RemindGetResponse>();
		control.remindGet(mContext, String.valueOf(personId), reminds);
		if (result.check(reminds.get(), R.string.network_error)) {
			new ApiRemindDb(mContext).syncReminds(reminds.response.getReminds(), personId);
		}

		// 公告
		Waiter<ApiGetNotices.GetNoticesResponse> notices = new Waiter<ApiGetNotices.GetNoticesResponse>();
		control.getNotices(mContext, personId, postTab, notices);
		result.check(notices.get(), R.string.network_error);

		// 未完成订单
		Waiter<ApiOrderListGet.GetOrderListResponse> orders = new Waiter<ApiOrderListGet.GetOrderListResponse>();
		control.getOrderList(mContext, personId, OrderTag.UNFINISHED.value(), orders);
		result.check(orders.get(), R.string.network_error);

		// 微信：access token、未读消息、圈子
		Waiter<ApiGetWeixinAccessToken.AccessTokenResponse> wxToken = new Waiter<ApiGetWeixinAccessToken.AccessTokenResponse>();
		control.getWeixinAccessToken(mContext, wxToken);
		result.check(wxToken.get(), R.string.network_error);
		Waiter<ApiGetWeixinMsgs.MessagesResponse> msgs = new Waiter<ApiGetWeixinMsgs.MessagesResponse>();
		control.getWeixinMsgs(mContext, String.valueOf(personId), msgs);
		result.check(msgs.get(), R.string.network_error);
		Waiter<ApiGetWeixinWebGroups.GetWebGroupsResponse> groups = new Waiter<ApiGetWeixinWebGroups.GetWebGroupsResponse>();
		control.getWeixinWebGroupMembers(mContext, personId,
				Constant.GROUP_MEMBER_TYPE_DIETITIAN, groups);
		result.check(groups.get(), R.string.network_error);
	}

	/**
	 * 记录第一个失败：106 为未登录，其他给出提示文字
	 */
	private class SyncResult {
		int code = 0;
		String msg;

		boolean check(BaseResponse response, int failMsg) {
			if (response != null && response.getRetCode() == 0) {
				return true;
			}
			if (code == 0) {
				if (response != null && response.getRetCode() == 106) {
					code = 2;
				} else {
					code = 1;
					msg = mContext.getString(response != null
							&& response.getRetCode() == -3 ? R.string.no_network
							: failMsg);
				}
			}
			return false;
		}
	}

	/**
	 * 等待一次请求的回调
	 */
	private static class Waiter<T extends BaseResponse> implements ApiResultListener<T> {
		private CountDownLatch latch = new CountDownLatch(1);
		T response;

		@Override
		public void onResult(T result, boolean isCached) {
			response = result;
			latch.countDown();
		}

		T get() {
			try {
				latch.await(2, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
			}
			return response;
		}
	}
}
