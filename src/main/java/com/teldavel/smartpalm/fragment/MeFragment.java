/*
 * Builds the personal settings screen and handles everything started from it. onCreateView fills
 * the header from the host activity and preferences, routes every row's taps to onClick, and
 * registers a static update-check listener that onDestroyView removes again. The chosen sync
 * frequency is stored as an index that drives both the label and a timed sync task. Taps that
 * start long work (syncing, checking for updates, mailing files) show the host's loading dialog,
 * and that work's callback or handler hides it. The host activity must be a SmartPalmActivity,
 * because the code casts to it throughout.
 */
package com.teldavel.smartpalm.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renvetra.cache.ConfigCache;
import com.renvetra.log.LogService;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.SmartPalmSyncManager;
import com.teldavel.smartpalm.activitys.AboutActivity;
import com.teldavel.smartpalm.activitys.CoinLogsActivity;
import com.teldavel.smartpalm.activitys.ContactSynutraActivity;
import com.teldavel.smartpalm.activitys.LoginActivity;
import com.teldavel.smartpalm.activitys.OffLineActivity;
import com.teldavel.smartpalm.activitys.OrderListActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.activitys.UserInfoActivity;
import com.teldavel.smartpalm.utils.Constant;
import com.teldavel.smartpalm.utils.MailUtils;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.utils.Utils;
import com.teldavel.smartpalm.widget.Switch;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code for UserInfoActivity; onActivityResult matches it and then reads result codes 1
	 * (refresh avatar and header) and 2 (log out).
	 */
	private static final int REQUST_CODE_USER_INFO = 1;

	private TextView mTextNewVersion;

	/**
	 * Index used when no "sync_frequency" preference is saved; the same index selects both the
	 * sync_hz_list label and the sync_duration value, so those arrays must line up.
	 */
	private static final int DEFAULT_POS = 1;

	private TextView mTextSyncHz;
	/**
	 * Labels for the frequency dialog; syncIndex holds the current choice and is kept equal to the
	 * saved preference.
	 */
	private String[] mSyncHzList;
	private int syncIndex;
	private Switch mSwitch;
	/**
	 * Message codes that SendMailSyncTask posts to mHandler; the handler compares against the
	 * literals 1 and 2, so these values must not change.
	 */
	private static final int SEND_SUCCESS = 1;
	private static final int SEND_FAIL = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, null);
		View mViewUserInfo = view.findViewById(R.id.rl_user_info);
		TextView mTextUserName = (TextView) view
				.findViewById(R.id.tv_user_name);
		TextView mTextUserJobNum = (TextView) view
				.findViewById(R.id.tv_user_job_num);
		ImageView mImgUserAvatar = (ImageView) view
				.findViewById(R.id.iv_user_avatar);
		ImageView mImgUserQrcode = (ImageView) view
				.findViewById(R.id.iv_user_qrcode);
		TextView mTextCoinRecoder = (TextView) view
				.findViewById(R.id.tv_coin_recoder);
		TextView mTextOrderRecoder = (TextView) view
				.findViewById(R.id.tv_order_recoder);
		View mViewSyncHz = view.findViewById(R.id.ll_sync_hz);
		mTextSyncHz = (TextView) view.findViewById(R.id.tv_sync_hz);
		TextView mTextSyncNow = (TextView) view.findViewById(R.id.tv_sync_now);
		TextView mTextAboutTeldavel = (TextView) view
				.findViewById(R.id.tv_about_teldavel);
		View mViewServiceNumber = view.findViewById(R.id.ll_service_number);
		TextView mTextServiceNum = (TextView) view
				.findViewById(R.id.tv_service_number);
		View mViewCheckNewVersion = view.findViewById(R.id.ll_check_new_version);
		mTextNewVersion = (TextView) view.findViewById(R.id.tv_new_version);
		TextView mTextAboutPalm = (TextView) view
				.findViewById(R.id.tv_about_palm);
		TextView mTextSendDb = (TextView) view.findViewById(R.id.tv_send_db);

		// 显示用户相关信息
		ImageLoader.getInstance().displayImage(
				((SmartPalmActivity) getActivity()).getUserHeader(),
				mImgUserAvatar, imageOptions());

		String userName = SharedPreferencesUtils.getStringPreference(getActivity(), "nick_name", null);
		mTextUserName.setText(userName);
		mTextUserJobNum.setText(String.format(
				getString(R.string.format_job_number),
				((SmartPalmActivity) getActivity()).getLoginId()));

		mViewUserInfo.setOnClickListener(this);
		mTextCoinRecoder.setOnClickListener(this);
		mTextOrderRecoder.setOnClickListener(this);
		mViewSyncHz.setOnClickListener(this);
		mTextSyncNow.setOnClickListener(this);
		mTextAboutTeldavel.setOnClickListener(this);
		mViewServiceNumber.setOnClickListener(this);
		mViewCheckNewVersion.setOnClickListener(this);
		mTextAboutPalm.setOnClickListener(this);
		mTextSendDb.setOnClickListener(this);

		// The saved index is used directly as an array index, so it must be within the bounds of
		// sync_hz_list.
		mSyncHzList = getResources().getStringArray(R.array.sync_hz_list);
		syncIndex = SharedPreferencesUtils.getIntPreference(
				getActivity(), "sync_frequency",
				DEFAULT_POS);
		mTextSyncHz.setText(mSyncHzList[syncIndex]);
		mTextServiceNum.setText(R.string.service_number);
		// Shows the installed version with a "V" prefix; if the package lookup fails, the label
		// keeps its layout text.
		try {
			PackageInfo packageInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			mTextNewVersion.setText("V" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The agent's listener is static, so it is cleared in onDestroyView; auto popup is off, so
		// updateListener decides what to show, and checks may also run off Wi-Fi.
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);

		mSwitch = (Switch) view.findViewById(R.id.switch_log);
		// The state is set before the change listener is attached, so reflecting the current state
		// here cannot start or stop the service.
		mSwitch.setChecked(LogService.isRunning());
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Without an SD card the service is left alone and only a toast is shown; onResume
				// later re-reads LogService.isRunning() for the switch.
				if (!Utils.existSDCard()) {
					Utils.toast(getActivity(), R.string.warn_save_file_no_sdcard);
					return;
				}
				Intent intent = new Intent(getActivity(), LogService.class);
				if (isChecked) {
					// The service is started only when it is not already running, so toggling on
					// twice does not start it a second time.
					if (!LogService.isRunning()) {
						getActivity().startService(intent);
					}
				} else {
					getActivity().stopService(intent);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		// Re-reads the service state each time the screen returns, because the service may have
		// stopped while the fragment was hidden.
		mSwitch.setChecked(LogService.isRunning());
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Removes the static listener so a late update result does not reach this fragment after
		// its view is gone.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroyView();
	}

	private DisplayImageOptions imageOptions() {
		// Builds new options on each call; memory and disk caching lets the avatar reload quickly
		// after onActivityResult.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_default_add_member_avatar)
				.showImageForEmptyUri(R.drawable.bg_default_add_member_avatar)
				.showImageOnFail(R.drawable.bg_default_add_member_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(-1))
				.build();
	}

	@Override
	public void onClick(View v) {
		// One dispatcher handles every view registered in onCreateView; an unknown id does
		// nothing.
		switch (v.getId()) {
		// 查看个人详细信息
		case R.id.rl_user_info:
			Intent userInfoIntent = new Intent(getActivity(),
					UserInfoActivity.class);
			startActivityForResult(userInfoIntent, REQUST_CODE_USER_INFO);
			break;

		// 查看积币记录
		case R.id.tv_coin_recoder:
			Intent coinLogsIntent = new Intent(getActivity(),
					CoinLogsActivity.class);
			startActivity(coinLogsIntent);
			break;

		// 查看订单记录
		case R.id.tv_order_recoder:
			Intent intent = new Intent(getActivity(), OrderListActivity.class);
			intent.putExtra("order_tag", "order_done");
			startActivity(intent);
			break;

		// 设置同步频率
		case R.id.ll_sync_hz:
			// The dialog opens with the current index preselected; tapping an item dismisses it
			// and applies the choice at once.
			new AlertDialog.Builder(getActivity())
					.setSingleChoiceItems(mSyncHzList, syncIndex,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									setSyncDuration(which);
								}

							}).create().show();
			break;

		// 立即同步
		case R.id.tv_sync_now:
			syncNow();
			break;

		// 检查更新
		case R.id.ll_check_new_version:
			((SmartPalmActivity) getActivity())
					.showLoadingDialog(R.string.new_version_checking);
			// The loading dialog shown just above is hidden in updateListener.onUpdateReturned.
			UmengUpdateAgent.forceUpdate(getActivity());
			break;

		// 发送数据库和日志文件
		case R.id.tv_send_db:
			// Returns from onClick, so neither a copy nor a mail is attempted without an SD card.
			if (!Utils.existSDCard()) {
				Utils.toast(getActivity(), R.string.warn_save_file_no_sdcard);
				return;
			}
			List<String> sendFilePathList = new ArrayList<String>();
			String loginId = SharedPreferencesUtils.getStringPreference(getActivity(),
					"login_id", "");
			File dbFile = getActivity().getDatabasePath("smartpalm.db");
			// The copy is named loginId_timestamp_smartpalm.db under the "db/" folder of
			// Constant.LOGCAT; if login_id is missing, the name starts with "_".
			String dbFilePath = Constant.LOGCAT + "db/" + loginId + "_"
					+ TimeUtils.dateToString(System.currentTimeMillis()) + "_" + "smartpalm.db";
			// The database is attached only if it is readable and the copy succeeds; otherwise the
			// failure is only logged and the mail goes on with the log file alone.
			if (dbFile.canRead() && Utils.copyFile(dbFile.getAbsolutePath(), dbFilePath)) {
				sendFilePathList.add(dbFilePath);
			} else {
				Log.i("SetFragment", getString(R.string.info_not_read_db));
			}

			if (new File(LogService.LOGFILE_PATH).exists()) {
				sendFilePathList.add(LogService.LOGFILE_PATH);
			} else {
				Log.i("SetFragment", getString(R.string.info_not_read_logcat));
			}
			
			// Stops with a failure toast when neither file could be added, so the mail task always
			// receives at least one path.
			if (sendFilePathList.size() == 0) {
				Utils.toast(getActivity(),
						R.string.info_send_db_failure);
				return;
			}

			// Copies the list into an array to match the task's String varargs.
			String[] sendFilePathArea = new String[sendFilePathList.size()];
			for (int i = 0; i < sendFilePathList.size(); i++) {
				sendFilePathArea[i] = sendFilePathList.get(i);
			}
			((SmartPalmActivity) getActivity())
					.showLoadingDialog(R.string.info_sending_db);
			// mHandler hides the loading dialog once the task reports its result.
			new SendMailSyncTask().execute(sendFilePathArea);
			break;

		// 关于公司
		case R.id.tv_about_teldavel:
			Intent aboutTeldavelIntent = new Intent(getActivity(),
					ContactSynutraActivity.class);
			startActivity(aboutTeldavelIntent);
			break;

		// 关于超级掌
		case R.id.tv_about_palm:
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIntent);
			break;

		// 客服热线，点击后拨打电话
		case R.id.ll_service_number:
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			Intent callIntent = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse("tel:"
							+ getResources()
									.getString(R.string.service_number)));
			startActivity(callIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result code 1 redraws the avatar and the host's title header; result code 2 logs out,
		// opens LoginActivity and finishes the host. Any other result is ignored.
		case REQUST_CODE_USER_INFO:
			if (resultCode == 1) {
				ImageLoader.getInstance().displayImage(
						((SmartPalmActivity) getActivity()).getUserHeader(),
						(ImageView) getView().findViewById(R.id.iv_user_avatar),
						imageOptions());
				((SmartPalmActivity) getActivity()).updateTitleHeader();
			} else if (resultCode == 2) {
				ConfigCache.logout(getActivity(), true);

				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;

		default:
			break;
		}
	}

	// 立即同步
	private void syncNow() {
		SharedPreferencesUtils.setLongPreference(getActivity(),
				"sync_contact", -1L);
		((SmartPalmActivity) getActivity())
				.showLoadingDialog(R.string.synchronizating);
		SmartPalmSyncManager.Task task = new SmartPalmSyncManager.Task(
				1, 1,
				new SmartPalmSyncManager.OnSyncListener() {
					@Override
					public void onComplete(int code, String msg) {
						// The sync may end after the fragment is detached or the host is
						// finishing; the result is then dropped and no UI is touched.
						if (getActivity() == null
								|| getActivity().isFinishing()) {
							return;
						}

						((SmartPalmActivity) getActivity()).hideLoadingDialog();

						// Code 0 means success, code 2 opens OffLineActivity, and any other code
						// shows the message returned by the sync.
						if (code == 0) {
							Utils.toast(getActivity(), R.string.sync_sucess);
						} else if (code == 2) {
							Intent intent = new Intent(getActivity(),
									OffLineActivity.class);
							startActivity(intent);
						} else {
							Utils.toast(getActivity(), msg);
						}
					}
				});
		SmartPalmSyncManager.getInstance(getActivity()).execTask(task);
	}

	// 设置同步频率
	private void setSyncDuration(int pos) {
		// Saves the index, updates the label, then replaces the timed sync. For example, a
		// sync_duration value of 30 gives 30 * 60 * 1000 = 1,800,000 ms as the task's period.
		SharedPreferencesUtils.setIntPreference(
				getActivity(), "sync_frequency", pos);
		syncIndex = pos;
		mTextSyncHz.setText(mSyncHzList[pos]);

		int[] minute = getResources().getIntArray(R.array.sync_duration);
		// The existing timer task is cancelled first, so the new period replaces the old schedule.
		SmartPalmSyncManager.getInstance(getActivity()).cacelFixTimerTask();
		SmartPalmSyncManager.Task task = new SmartPalmSyncManager.Task(
				1, 0,
				minute[pos] * 60 * 1000);
		SmartPalmSyncManager.getInstance(getActivity()).execTask(task);
	}

	// 检查更新回调方法
	private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			if (getActivity() != null) {
				((SmartPalmActivity) getActivity()).hideLoadingDialog();
			}

			switch (updateStatus) {
			// 有新版本
			case 0:
				if (updateInfo != null && getActivity() != null) {
					UmengUpdateAgent.showUpdateDialog(getActivity(),
							updateInfo);
				}
				break;

			// 已是最新版本
			case 1:
				if (getActivity() != null) {
					Utils.toast(getActivity(), R.string.info_newest_version);
				}
				break;

			// 超时
			case 3:
				if (getActivity() != null) {
					Utils.toast(getActivity(),
							R.string.warn_check_update_time_out);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The preferences and version name are read in onPreExecute on the UI thread; doInBackground
	 * only builds strings and sends the mail; onPostExecute hands the boolean result to mHandler.
	 */
	class SendMailSyncTask extends AsyncTask<String, Void, Boolean>{

		private String loginId;
		private String appVersion;

		@Override
		protected void onPreExecute() {
			loginId = SharedPreferencesUtils.getStringPreference(getActivity(),
					"login_id", "");
			appVersion = Utils.getVersionName(getActivity());
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
			String mobile = android.os.Build.MODEL;
			// For a login id of "1001", the subject is "1001     smartpalm database and logcat";
			// the body adds the app version, the SDK level and the device model.
			String mailTitle = loginId + "     smartpalm database and logcat";
			String mailText = "appVersion = " + appVersion + "; " + "osVersion = "
					+ osVersion + "; " + "mobile = " + mobile;
			return MailUtils.sendEmail(mailTitle, mailText, params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			mHandler.sendEmptyMessage(result ? SEND_SUCCESS : SEND_FAIL);
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, which
	 * is where the toasts and dialog changes run.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The message is dropped when the fragment is no longer attached, so the loading
			// dialog is not hidden in that case.
			if (getActivity() == null) {
				return;
			}
			((SmartPalmActivity) getActivity()).hideLoadingDialog();
			if (msg.what == 1) {
				Utils.toast(getActivity(),
						R.string.info_send_db_success);
			} else if (msg.what == 2) {
				Utils.toast(getActivity(),
						R.string.info_send_db_failure);
			}
		}
	};

}
