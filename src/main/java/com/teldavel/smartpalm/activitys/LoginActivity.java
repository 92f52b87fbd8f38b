package com.teldavel.smartpalm.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renvetra.cache.ConfigCache;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.Dietitian;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class LoginActivity extends BaseFragmentActivity {
	public static final String TAG = "LoginActivity";
	/**
	 * Intent extra key. When present it overrides the remembered login id and leaves the password
	 * blank.
	 */
	public static final String LOGIN_ID = "loginId";
	private EditText mEditLoginId;
	private EditText mEditUserPsw;
	private View mViewBg;
	private Button mBtnLogin;
	private ImageView mUserHeader;
	private ImageView mImgNameLogo;
	private ImageView mImgPswLogo;
	private CheckBox mSelectorSavePsw;
	private TextView mTextCopyRight;
	/**
	 * Login id and password read in onCreate, from the intent or from preferences. The name
	 * watcher compares typed text against mLoginId to decide whether mPassword may be restored.
	 */
	private String mLoginId;
	private String mPassword;
	/**
	 * True only when the dietitian record for mLoginId has getSavePsw() equal to 1. It stays false
	 * when no record exists.
	 */
	private boolean savePsw = false;
	private String currVersion;
	private long lastClickTime;
	private int clickCount;
	private TextWatcher userNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Blank or whitespace-only input leaves the password field untouched. A null mLoginId
			// never matches, so in that case the field is cleared.
			String strName = s.toString();
			if (!TextUtils.isEmpty(strName.trim())) {
				// Restore the saved password only for the remembered login id
				if (strName.equals(mLoginId) && savePsw) {
					mEditUserPsw.setText(mPassword);
				} else {
					mEditUserPsw.setText("");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private View.OnClickListener backgroundListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the background hides the keyboard. It uses the login id field's window token
			// when that field is focusable, and the password field's otherwise.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mEditLoginId.isFocusable()) {
				imm.hideSoftInputFromWindow(mEditLoginId.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			} else if (mEditUserPsw.isFocusable()) {
				imm.hideSoftInputFromWindow(mEditUserPsw.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		}
	};
	/**
	 * Swaps the field icon between its focused and unfocused drawable; the password listener below
	 * does the same for its own icon.
	 */
	private View.OnFocusChangeListener nameFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mImgNameLogo.setImageResource(R.drawable.ic_login_name);
			} else {
				mImgNameLogo.setImageResource(R.drawable.ic_login_name_null);
			}
		}
	};
	private View.OnFocusChangeListener pswFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mImgPswLogo.setImageResource(R.drawable.ic_login_psw);
			} else {
				mImgPswLogo.setImageResource(R.drawable.ic_login_psw_null);
			}
		}
	};
	private View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferencesUtils
					.getStringPreference(LoginActivity.this, "new_version",
							currVersion);
			login();
		}
	};
	private View.OnClickListener copyRightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ten quick taps on the copyright text open the debug screen
			if ((System.currentTimeMillis() - lastClickTime) > 1000) {
				// A gap over 1000 ms restarts the run at zero without counting that tap. Each
				// later tap within 1000 ms adds one, so the debug screen opens on the tap that
				// brings the count to exactly 10, and not again during the same run.
				lastClickTime = System.currentTimeMillis();
				clickCount = 0;
				return;
			} else {
				clickCount++;
			}
			// Each counted tap also moves the reference time, so the 1000 ms window is measured
			// between consecutive taps, not from the first one.
			lastClickTime = System.currentTimeMillis();
			if (clickCount == 10) {
				Intent intent = new Intent(LoginActivity.this,
						DevelopDebugActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
		registerListener();

		// An explicit login id from the caller wins over the remembered one. The password is then
		// blank, so nothing can be restored for it.
		if (getIntent() != null
				&& getIntent().getStringExtra(LOGIN_ID) != null) {
			mLoginId = getIntent().getStringExtra(LOGIN_ID);
			mPassword = "";
		} else {
			mLoginId = SharedPreferencesUtils.getStringPreference(this,
					"login_id", null);
			mPassword = SharedPreferencesUtils.getStringPreference(this,
					"user_pwd", null);
		}

		if (!TextUtils.isEmpty(mLoginId)) {
			// setText fires userNameWatcher while savePsw is still false, which clears the
			// password field. The restore at the end of this block runs only after savePsw has
			// been read.
			mEditLoginId.setText(mLoginId);
			mEditLoginId.setSelection(mLoginId.length());
			// The save-password choice is stored per login id in the local dietitian table. A
			// missing record counts as 0, meaning off.
			ApiDietitianDb mDietitianDb = new ApiDietitianDb(this);
			Dietitian mDietitian = mDietitianDb.getDietitian(mLoginId);
			int savePswValue = mDietitian != null ? mDietitian.getSavePsw() : 0;
			savePsw = savePswValue == 1 ? true : false;
			mSelectorSavePsw.setChecked(savePsw);
			if (savePsw) {
				mEditUserPsw.setText(mPassword);
			}
		}

		currVersion = Utils.getVersionName(this);
		// Auto popup is off, so updateListener decides whether to show the dialog. forceUpdate
		// starts the check right away, on any network type.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.forceUpdate(this);

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				// Any dialog button status other than 5 finishes this activity; status 5 leaves it
				// open.
				switch (status) {
				case 5:
					break;
				default:
					finish();
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mViewBg = findViewById(R.id.layout_login_bg);
		mUserHeader = (ImageView) findViewById(R.id.iv_user_header);
		mImgNameLogo = (ImageView) findViewById(R.id.iv_logo_user_name);
		mImgPswLogo = (ImageView) findViewById(R.id.iv_logo_user_psw);
		mEditLoginId = (EditText) findViewById(R.id.edit_user_name);
		mEditUserPsw = (EditText) findViewById(R.id.edit_user_psw);
		mSelectorSavePsw = (CheckBox) findViewById(R.id.check_save_psw);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTextCopyRight = (TextView) findViewById(R.id.tv_copy_right);
	}

	private void registerListener() {
		mViewBg.setOnClickListener(backgroundListener);
		mEditLoginId.setOnFocusChangeListener(nameFocusChangeListener);
		mEditUserPsw.setOnFocusChangeListener(pswFocusChangeListener);
		mEditLoginId.addTextChangedListener(userNameWatcher);
		mBtnLogin.setOnClickListener(loginListener);
		mTextCopyRight.setOnClickListener(copyRightListener);
	}

	private void login() {
		// Reads the current fields and checkbox. The local savePsw shadows the field and carries
		// the checkbox state, not the stored record.
		final String userName = mEditLoginId.getText().toString();
		final String userPsw = mEditUserPsw.getText().toString();
		final boolean savePsw = mSelectorSavePsw.isChecked();
		if (checkInfoFormat(userName, userPsw)) {
			// When this screen was opened with new_intent set to switch_user, the current session
			// is logged out first. The same marker is then passed on to SmartPalmActivity after a
			// successful login.
			if ("switch_user".equals(getIntent().getStringExtra(
					"new_intent"))) {
				ConfigCache.logout(this, true);
				login(userName, userPsw, savePsw, true);
			} else {
				login(userName, userPsw, savePsw, false);
			}
		}
	}

	/**
	 * Checks the name before the password, so at most one warning toast appears. It returns true
	 * only when both are non-empty, which means whitespace-only input passes.
	 */
	private boolean checkInfoFormat(final String name, final String psw) {
		boolean isPass = false;
		if (TextUtils.isEmpty(name)) {
			Utils.toast(this, R.string.warn_user_name_null);
		} else if (TextUtils.isEmpty(psw)) {
			Utils.toast(this, R.string.warn_user_psw_null);
		} else {
			isPass = true;
		}
		return isPass;
	}

	private DisplayImageOptions getImageOptions() {
		DisplayImageOptions mOptionsPortrait = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_members_manage)
				.showImageForEmptyUri(R.drawable.menu_members_manage)
				.showImageOnFail(R.drawable.menu_members_manage)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(-1, 3, -1)).build();
		return mOptionsPortrait;
	}

	private UmengUpdateListener updateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // update available
				if (updateInfo != null) {
					// Stores the offered version under new_version before showing the dialog
					// itself, since auto popup was disabled in onCreate.
					SharedPreferencesUtils.setStringPreference(
							LoginActivity.this, "new_version",
							updateInfo.version);
					UmengUpdateAgent.showUpdateDialog(LoginActivity.this,
							updateInfo);
				}
				break;
			default:
				break;
			}
		}
	};

	private void login(final String name, final String psw,
			final boolean savePsw, final boolean isAddUser) {
		showLoadingDialog(R.string.login_loading, false);
		new NetRequestControl().login(getBaseContext(), name, psw, savePsw,
				new ApiResultListener<ApiLogin.LoginResponse>() {
					@Override
					public void onResult(ApiLogin.LoginResponse t, boolean isFinished) {
						Log.d(TAG, "t.getRetCode" + t.getRetCode());
						// onResult may be called with isFinished false. The dialog is hidden only
						// for a finished result, and not once the activity is finishing.
						if (isFinished && !isFinishing())
							hideLoadingDialog();
						switch (t.getRetCode()) {
						case 0:
							// On success the main screen is started and this activity is finished,
							// so going back does not return to login.
							Intent intent = new Intent(LoginActivity.this,
									SmartPalmActivity.class);
							if (isAddUser) {
								intent.putExtra("new_intent",
										"switch_user");
							}
							startActivity(intent);
							finish();
							break;
						// These codes go to the shared network error handler. Code 108 sends the
						// entered name and password to gotoUpdatePsw, and any other code shows a
						// generic login error toast.
						case -5:
						case -3:
						case 101:
						case 102:
						case 304:
						case 305:
							onNetErrorResponse(t.getRetCode());
							break;
						case 108:
							gotoUpdatePsw(name, psw);
							break;
						default:
							Utils.toast(LoginActivity.this, R.string.login_error);
							break;
						}
					}
				});
	}
}
