/*
 * Base activity that gives subclasses one shared loading dialog, getters for the signed-in user's
 * values kept in shared preferences, and toasts or a logout for server status codes. The dialog is
 * built in onCreate, so the show and hide methods work only after super.onCreate has run, and
 * onDestroy dismisses it. Subclasses such as the address screen pass non-zero return codes to
 * onNetErrorResponse.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.renvetra.cache.ConfigCache;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;

public class BaseFragmentActivity extends FragmentActivity {

	private Dialog mDialog;
	private TextView mDialogInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.renvetra_activity_loading_dialog);
		mDialogInfo = (TextView) mDialog.findViewById(R.id.tv_dialog_loading);
	}

	/**
	 * Each getter reads one preference key and falls back to an empty string or -1L when the key
	 * is unset.
	 */
	public String getLoginId() {
		return SharedPreferencesUtils.getStringPreference(this, "login_id",
				"");
	}

	public Long getPersonId() {
		return SharedPreferencesUtils.getLongPreference(this, "user_id", -1L);
	}

	public String getDietitianId() {
		return SharedPreferencesUtils.getStringPreference(this,
				"dietitian_id", "");
	}

	public String getUserName() {
		return SharedPreferencesUtils.getStringPreference(this,
				"nick_name", "");
	}

	public Long getPostTab() {
		return SharedPreferencesUtils.getLongPreference(this, "post_tab", -1L);
	}

	/**
	 * Looks up the header from the stored login id, so an unset id passes an empty string.
	 */
	public String getUserHeader() {
		return Utils.getUserHeader(this, getLoginId());
	}

	/**
	 * Does nothing while the dialog is already showing, so the first text stays until
	 * hideLoadingDialog runs.
	 */
	public void showLoadingDialog(String textLoading) {
		if (!mDialog.isShowing()) {
			mDialogInfo.setText(textLoading);
			mDialog.show();
		}
	}

	/**
	 * Unlike the other overloads, this one skips the isShowing check, so it replaces the text and
	 * cancelable flag of a dialog already on screen.
	 */
	public void showLoadingDialog(String textLoading, boolean cancelAble) {
		mDialogInfo.setText(textLoading);
		mDialog.setCancelable(cancelAble);
		mDialog.show();
	}

	public void showLoadingDialog(int strId) {
		if (!mDialog.isShowing()) {
			mDialogInfo.setText(strId);
			mDialog.show();
		}
	}

	public void showLoadingDialog(int strId, boolean cancelAble) {
		if (!mDialog.isShowing()) {
			mDialogInfo.setText(getResources().getString(strId));
			mDialog.setCancelable(cancelAble);
			mDialog.show();
		}
	}

	public void hideLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Codes not listed show nothing; 10003 and 10014 give the same message, and 106 logs the user
	 * out.
	 */
	public void onNetErrorResponse(int status) {
		switch (status) {
			case 102:
				Utils.toast(this, R.string.psw_is_error);
				break;
			case 304:
			case 305:
				Utils.toast(this, R.string.user_no_permision);
				break;
			case -3:
				Utils.toast(this, R.string.no_network);
				break;
			case -5:
				Utils.toast(this, R.string.network_error);
				break;
			case 101:
				Utils.toast(this, R.string.user_not_exist);
				break;
			case 106:
				showNotLoginDialog();
				break;
			case 10003:
				Utils.toast(this, R.string.jinbi_server_error);
				break;
			case 10014:
				Utils.toast(this, R.string.jinbi_server_error);
				break;
			case 10001:
				Utils.toast(this, R.string.warn_no_seller_message);
				break;
		}
	}

	/**
	 * Clears the login through ConfigCache and opens OffLineActivity without finishing this
	 * activity.
	 */
	private void showNotLoginDialog() {
		ConfigCache.logout(this, false);
		Intent intent = new Intent(this, OffLineActivity.class);
		startActivity(intent);
	}

	/**
	 * 进入修改密码界面
	 */
	public void gotoUpdatePsw(String loginId, String password) {
		Utils.toast(this, R.string.psw_is_invalid);
		// Overwrites the stored login id that getLoginId and getUserHeader read, and stores the
		// password before the update screen opens.
		SharedPreferencesUtils.setStringPreference(this, "login_id", loginId);
		SharedPreferencesUtils.setStringPreference(this, "user_pwd",
				password);
		Intent intent = new Intent(this, PasswordUpdateActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a still-showing dialog from outliving its activity's window.
		hideLoadingDialog();
	}

}
