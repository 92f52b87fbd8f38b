/*
 * Main screen with four tabs, each backed by a fragment that is created on first selection and
 * then shown or hidden. onLogin clears the existing tab fragments and reloads everything tied to
 * the user: header, reminder counts, chat list, timed sync, chat login and push alias.
 * handleIntent then picks a tab from the "new_intent" extra. A broadcast receiver, live from
 * onCreate to onDestroy, keeps the chat unread badge and the reminder badge current. The chat list
 * data is cached in fields that the tab fragments read through getChats and getChatListDatas.
 */
package com.teldavel.smartpalm.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.SmartPalmApplication;
import com.teldavel.smartpalm.SmartPalmSyncManager;
import com.teldavel.smartpalm.SmartpalmNotificationManager;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.EMChatNetRequestControl;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.CompanyEntity;
import com.teldavel.smartpalm.fragment.ChatListFragment;
import com.teldavel.smartpalm.fragment.MeFragment;
import com.teldavel.smartpalm.fragment.MemberServiceFragment;
import com.teldavel.smartpalm.fragment.TodoFragment;
import com.teldavel.smartpalm.model.ApiCommunicationDb;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.teldavel.smartpalm.model.ApiRemindDb;
import com.teldavel.smartpalm.net.api.ApiGetCompanies;
import com.teldavel.smartpalm.utils.Constant;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;
import com.teldavel.smartpalm.weixin.api.GetChatListResponse;
import com.teldavel.smartpalm.weixin.entity.Chat;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 主界面：会员服务、工作提醒、微信、我 四个页签
 */
public class SmartPalmActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request code checked in onActivityResult; a RESULT_OK reply with it starts the company
	 * picker.
	 */
	private static final int REQUEST_CODE_SHORTCUT_MENU = 2;

	/**
	 * These six tables are parallel and indexed by tab position. selectTab reads them, along with
	 * mTabs and mFragments, for each index below mFragments.length, so every table needs at least
	 * that many entries in the same order.
	 */
	private static final int[] TAB_LAYOUTS = { R.id.layout_tab_member_service,
			R.id.layout_tab_work_remind, R.id.layout_tab_wechat, R.id.layout_tab_me };
	private static final int[] TABS = { R.id.tab_member_service,
			R.id.tab_work_remind, R.id.tab_wechat, R.id.tab_me };
	private static final int[] TAB_NORMAL = { R.drawable.tab_member_service_normal,
			R.drawable.tab_work_remind_normal, R.drawable.tab_wechat_normal,
			R.drawable.tab_me_normal };
	private static final int[] TAB_CHECKED = { R.drawable.tab_member_service_checked,
			R.drawable.tab_work_remind_checked, R.drawable.tab_wechat_checked,
			R.drawable.tab_me_checked };
	private static final int[] TITLE_IMAGES = { R.drawable.title_member_service,
			R.drawable.title_work_remind, R.drawable.title_wechart, R.drawable.title_me };
	private static final int[] TITLE_TEXTS = { R.string.tab_member_service,
			R.string.tab_work_remind, R.string.tab_wechat, R.string.title_me };

	private Fragment[] mFragments = new Fragment[Constant.SMART_PALM_TABS_COUNT];
	private TextView[] mTabs = new TextView[Constant.SMART_PALM_TABS_COUNT];
	private TextView mTitle;
	private ImageView mTitleAvatar;
	private TextView mTitleUserName;
	private TextView mUnreadMsg;
	private TextView mRemindCount;
	/**
	 * The badge shows mRemindNum plus mCommunicationNum; either can be set alone by its broadcast.
	 */
	private int mRemindNum;
	private int mCommunicationNum;
	private List<Chat> mChats;
	private List<Object> mChatListDatas;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	/**
	 * 聊天列表数据刷新后回调
	 */
	public interface OnRefreshChatListListener {
		void onDataRefresh();
	}

	/**
	 * 新消息、提醒和沟通提醒个数的广播，更新页签上的数字
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("new.message.action".equals(intent.getAction())) {
				// Passes no listener, so only the fields and the unread badge are refreshed.
				initChatList(null);
			} else if ("com.teldavel.smartpalm.REMIND".equals(intent.getAction())) {
				mRemindNum = intent.getIntExtra("extra_remind_count", 0);
				updateRemindCount();
			} else if ("com.teldavel.smartpalm.communication".equals(intent.getAction())) {
				mCommunicationNum = intent.getIntExtra("extra_communication_count", 0);
				updateRemindCount();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartpalm);

		mTitle = (TextView) findViewById(R.id.title);
		mTitleAvatar = (ImageView) findViewById(R.id.avatar);
		mTitleUserName = (TextView) findViewById(R.id.user_name);
		findViewById(R.id.layout_user).setOnClickListener(this);
		for (int i = 0; i < TABS.length; i++) {
			mTabs[i] = (TextView) findViewById(TABS[i]);
			findViewById(TAB_LAYOUTS[i]).setOnClickListener(this);
		}
		mUnreadMsg = (TextView) findViewById(R.id.unread_msg);
		mRemindCount = (TextView) findViewById(R.id.remind_count);

		IntentFilter filter = new IntentFilter("new.message.action");
		filter.addAction("com.teldavel.smartpalm.REMIND");
		filter.addAction("com.teldavel.smartpalm.communication");
		registerReceiver(mReceiver, filter);

		// onLogin runs before handleIntent so the tab fragments are cleared first and the selected
		// tab is built fresh.
		onLogin();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String newIntent = intent.getStringExtra("new_intent");
		// 重新登录或切换了用户，按新用户重新加载
		if ("switch_user".equals(newIntent) || "off_line".equals(newIntent)) {
			onLogin();
		}
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; an unreleased receiver would leak this
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 登录后：加载页签和当前用户，启动定时同步，登录聊天账号和推送
	 */
	private void onLogin() {
		// Removes every tab fragment and nulls its slot, so selectTab creates new fragments for
		// the new user instead of showing old ones.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			if (mFragments[i] != null) {
				ft.remove(mFragments[i]);
				mFragments[i] = null;
			}
		}
		ft.commit();
		updateTitleHeader();
		mRemindNum = new ApiRemindDb(this).getRemindUnReadCount();
		mCommunicationNum = new ApiCommunicationDb(this).getAllCommunicationCount();
		updateRemindCount();
		initChatList(null);

		// The saved index picks an entry in sync_duration (minutes), with 1 as the default. For
		// example, a value of 30 gives 30 * 60 * 1000 = 1,800,000 ms as the task period. The old
		// timer is cancelled first so that switching users does not leave two timers running.
		int[] minute = getResources().getIntArray(R.array.sync_duration);
		int syncIndex = SharedPreferencesUtils.getIntPreference(this,
				"sync_frequency", 1);
		SmartPalmSyncManager.getInstance(this).cacelFixTimerTask();
		SmartPalmSyncManager.getInstance(this).execTask(
				new SmartPalmSyncManager.Task(1, 0, minute[syncIndex] * 60 * 1000));

		String personId = String.valueOf(getPersonId());
		String password = SharedPreferencesUtils.getStringPreference(this,
				"user_pwd", "");
		EMChatNetRequestControl emChatControl = new EMChatNetRequestControl();
		// A person already known as a chat user only logs in; anyone else is registered first and
		// then logged in. Both use the stored password.
		if (new ApiDietitianDb(this).isEMChatUser(personId)) {
			emChatControl.login(this, personId, password);
		} else {
			emChatControl.registAndLogin(this, personId, password);
		}

		JPushInterface.resumePush(getApplicationContext());
		// The person id becomes the push alias, so pushes reach whichever user is currently logged
		// in.
		JPushInterface.setAliasAndTags(getApplicationContext(), personId, null, null);
	}

	private void handleIntent(Intent intent) {
		String newIntent = intent.getStringExtra("new_intent");
		if ("wx_msg_notify".equals(newIntent)) {
			SmartpalmNotificationManager.getInstance(getApplicationContext()).cancelNotification(
					Constant.NOTIFY_ID_WX_MSG);
			// Opening from a notification clears that notification before showing the matching
			// tab.
			selectTab(Constant.SMART_PALM_TAB_WECHART);
		} else if ("order_notify".equals(newIntent)) {
			SmartpalmNotificationManager.getInstance(getApplicationContext()).cancelNotification(
					Constant.NOTIFY_ID_ORDER);
			selectTab(Constant.SMART_PALM_TAB_WORK_REMIND);
			Intent orderIntent = new Intent(this, OrderListActivity.class);
			orderIntent.putExtra("order_tag", "order_unfinished");
			startActivity(orderIntent);
		} else {
			// Any other value, or no extra at all, returns to the member service tab, including on
			// every onNewIntent.
			selectTab(Constant.SMART_PALM_TAB_MEMBER_SERVICE);
		}
	}

	/**
	 * Records the index in the application, then in one transaction adds or shows the chosen
	 * fragment and hides the others. The tab colour and icon and the title bar are updated to
	 * match.
	 */
	private void selectTab(int index) {
		SmartPalmApplication.getApp().setSelectFragmentIndex(index);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			if (i == index) {
				if (mFragments[i] == null) {
					mFragments[i] = newFragment(i);
					ft.add(R.id.content_view, mFragments[i]);
				} else {
					ft.show(mFragments[i]);
				}
			} else if (mFragments[i] != null) {
				ft.hide(mFragments[i]);
			}
			mTabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.light_blue : R.color.dark_gray));
			mTabs[i].setCompoundDrawablesWithIntrinsicBounds(0,
					i == index ? TAB_CHECKED[i] : TAB_NORMAL[i], 0, 0);
		}
		ft.commit();
		mTitle.setText(TITLE_TEXTS[index]);
		mTitle.setCompoundDrawablesWithIntrinsicBounds(TITLE_IMAGES[index], 0, 0, 0);
	}

	private Fragment newFragment(int index) {
		// Any index that does not match a case, including the member service index, gives
		// MemberServiceFragment.
		switch (index) {
		case Constant.SMART_PALM_TAB_WORK_REMIND:
			return new TodoFragment();
		case Constant.SMART_PALM_TAB_WECHART:
			return new ChatListFragment();
		case Constant.SMART_PALM_TAB_ME:
			return new MeFragment();
		default:
			return new MemberServiceFragment();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_user) {
			startActivity(new Intent(this, SwitchUserActivity.class));
			return;
		}
		// The position in TAB_LAYOUTS is the tab index used by selectTab.
		for (int i = 0; i < TAB_LAYOUTS.length; i++) {
			if (v.getId() == TAB_LAYOUTS[i]) {
				selectTab(i);
			}
		}
	}

	/**
	 * 重新加载标题栏的头像和用户名
	 */
	public void updateTitleHeader() {
		mTitleUserName.setText(getUserName());
		// The same placeholder covers loading, an empty address and a failed load. The image is
		// cached in memory and on disk and drawn rounded.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_default_add_member_avatar)
				.showImageForEmptyUri(R.drawable.bg_default_add_member_avatar)
				.showImageOnFail(R.drawable.bg_default_add_member_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(-1)).build();
		ImageLoader.getInstance().displayImage(getUserHeader(), mTitleAvatar, options);
	}

	/**
	 * 重新加载聊天列表数据，更新微信页签的未读数，完成后通知 listener
	 */
	public void initChatList(final OnRefreshChatListListener listener) {
		new NetRequestControl().getChatList(this, getLoginId(), getPersonId(),
				new ApiResultListener<GetChatListResponse>() {
					@Override
					public void onResult(GetChatListResponse response, boolean isCached) {
						mChats = response.getChats();
						mChatListDatas = response.getListDatas();
						int count = response.getUnReadMsgTotalCount();
						mUnreadMsg.setText(String.valueOf(count));
						// The badge is hidden when the count is 0 or less.
						mUnreadMsg.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
						if (listener != null) {
							listener.onDataRefresh();
						}
					}
				});
	}

	public List<Chat> getChats() {
		return mChats;
	}

	public List<Object> getChatListDatas() {
		return mChatListDatas;
	}

	private void updateRemindCount() {
		// For example, 3 unread reminders plus 2 communications shows "5"; a total of 0 hides the
		// badge.
		int count = mRemindNum + mCommunicationNum;
		mRemindCount.setText(String.valueOf(count));
		mRemindCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 由 super 转给发起请求的页签
		super.onActivityResult(requestCode, resultCode, data);
		// 快捷菜单的盘点：选择公司后进入盘点
		if (requestCode == REQUEST_CODE_SHORTCUT_MENU && resultCode == RESULT_OK) {
			selectCompany();
		}
	}

	private void selectCompany() {
		new NetRequestControl().getCompanies(this, getPersonId(),
				new ApiResultListener<ApiGetCompanies.GetCompaniesResponse>() {
					@Override
					public void onResult(ApiGetCompanies.GetCompaniesResponse response,
							boolean isCached) {
						// Any non-zero retCode is handed to onNetErrorResponse and no dialog
						// opens.
						if (response.getRetCode() != 0) {
							onNetErrorResponse(response.getRetCode());
							return;
						}
						final List<CompanyEntity> companies = response.getList();
						// A null or empty list shows a permission warning instead of an empty
						// dialog.
						if (companies == null || companies.size() == 0) {
							Utils.toast(SmartPalmActivity.this,
									R.string.warn_business_manager_permission);
							return;
						}
						// Names are listed in list order, so the dialog index "which" picks the
						// matching company.
						String[] names = new String[companies.size()];
						for (int i = 0; i < names.length; i++) {
							names[i] = companies.get(i).getName();
						}
						new AlertDialog.Builder(SmartPalmActivity.this)
								.setTitle(R.string.title_inventory)
								.setItems(names, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(SmartPalmActivity.this,
												InventoryActivity.class);
										intent.putExtra(InventoryActivity.EXTRA_COMPANY_ID,
												companies.get(which).getId());
										intent.putExtra(InventoryActivity.EXTRA_COMPANY_NAME,
												companies.get(which).getName());
										startActivity(intent);
									}
								}).show();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 连按两次返回键退出
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second press within 2000 ms of the hint closes the screen. A later press shows the
			// hint again and restarts the window.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Utils.toast(this, R.string.click_again_exit_app);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The key is consumed here so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
