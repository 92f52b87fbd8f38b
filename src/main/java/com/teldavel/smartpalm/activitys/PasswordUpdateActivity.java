/*
 * Lets the user change their password. Three fields are checked locally in a fixed order, and the
 * old password is then compared with the one stored under "user_pwd" in shared preferences. Only
 * after both pass does NetRequestControl send the change request. A zero return code clears the
 * stored password and finishes the activity with RESULT_OK, while any other code goes to
 * onNetErrorResponse. The checkbox switches all three fields between masked and visible input
 * together.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;

public class PasswordUpdateActivity extends BaseFragmentActivity {
	private CheckBox mSelectorShowPsw;
	private EditText editOldPsw;
	private EditText editNewPsw;
	private EditText editInputAgain;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_update);
		//	设置界面 头
		TextView mTextTitle = (TextView) findViewById(R.id.title);
		ImageView btnLeft = (ImageView) findViewById(R.id.back);
		//	输入框
		editOldPsw = (EditText) findViewById(R.id.edit_old_password);
		editNewPsw = (EditText) findViewById(R.id.edit_new_password);
		editInputAgain = (EditText) findViewById(R.id.edit_input_again);
		mSelectorShowPsw = (CheckBox) findViewById(R.id.check_show_psw);
		//	保存按钮
		Button btnSave = (Button) findViewById(R.id.btn_save_password);
		//	设置title
		mTextTitle.setText(R.string.title_password_update);
		//	返回按钮
		btnLeft.setOnClickListener(goBackClickListener);
		//	按钮点击事件
		btnSave.setOnClickListener(saveClickListener);
		//	选择框 显示密码
		mSelectorShowPsw.setOnCheckedChangeListener(checkedListener);
	}
	
	//	事件 选择框 切换显示/隐藏密码
	private OnCheckedChangeListener checkedListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Both branches keep TYPE_CLASS_TEXT and change only the variation. All three fields
			// must be set, or one would stay in the other mode.
			if (isChecked) {
				editOldPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				editNewPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				editInputAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				editOldPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				editNewPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				editInputAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	};
	
	//	事件 返回按钮点击处理
	private OnClickListener goBackClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	//	事件 保存按钮点击 处理
	private OnClickListener saveClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			checkPassword();
		}
	};
	
	//	检测密码 
	private void checkPassword(){
		String oldPsw = editOldPsw.getText().toString();
		String newPsw = editNewPsw.getText().toString();
		String inputAgainPsw = editInputAgain.getText().toString();
		// Checks stop at the first failure and show one toast. For example, an empty old field is
		// reported even when the confirmation also mismatches.
		if (TextUtils.isEmpty(oldPsw)) {
			Utils.toast(this, R.string.warn_input_old_psw);
		} else if (TextUtils.isEmpty(newPsw)) {
			Utils.toast(this, R.string.warn_input_new_psw);
		} else if (oldPsw.equals(newPsw)) {
			Utils.toast(this, R.string.warn_different_psw);
			editNewPsw.setText("");
			// After emptying the field, setSelection(0) puts the cursor at its start.
			editNewPsw.setSelection(0);
		} else if (TextUtils.isEmpty(inputAgainPsw)) {
			Utils.toast(this, R.string.warn_input_again_new_psw);
		} else if (!newPsw.equals(inputAgainPsw)) {
			Utils.toast(this, R.string.warn_again_psw_is_error);
			editInputAgain.setText("");
			editInputAgain.setSelection(0);
		} else {
			// Both stored values default to null. Since oldPsw is never null here, equals(null) is
			// false, so a missing stored password is reported as a wrong old password.
			String loginId = SharedPreferencesUtils.getStringPreference(this, "login_id", null);
			String psw = SharedPreferencesUtils.getStringPreference(this, "user_pwd", null);
			if (!oldPsw.equals(psw)) {
				Utils.toast(this, R.string.warn_old_psw_is_error);
				editOldPsw.setText("");
				editOldPsw.setSelection(0);
				return;
			}
			// The stored psw is passed as the old password; at this point it equals oldPsw.
			changePsw(loginId, psw, newPsw);
			
		}
	}
	
	//	联网 修改密码
	private void changePsw(String loginId, String oldPsw, String newPsw) {
		showLoadingDialog(R.string.info_psw_update_loading);
		new NetRequestControl().changePass(this.getBaseContext(), loginId, oldPsw, newPsw, new ApiResultListener<BaseResponse>() {
			@Override
			public void onResult(BaseResponse t, boolean isFinished) {
				// The dialog is hidden only when isFinished is true, but the return code is
				// handled on every callback.
				if (isFinished) hideLoadingDialog();
				switch (t.getRetCode()) {
				case 0:
					Utils.toast(PasswordUpdateActivity.this, R.string.info_psw_update_success);
					// The stored password is cleared before leaving, so the next check against
					// "user_pwd" finds null rather than the old value.
					SharedPreferencesUtils.setStringPreference(getBaseContext(), "user_pwd", null);
					logout();
					break;
				default:
					onNetErrorResponse(t.getRetCode());
					break;
				}
			}
		});
	}
	
	private void logout(){
		// The isFinishing guard keeps the result from being set again once the activity is already
		// closing.
		if (!isFinishing()) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@SuppressWarnings("unused")
	private void cleanPswEditText(){
		editOldPsw.setText("");
		editNewPsw.setText("");
		editInputAgain.setText("");
		editOldPsw.setSelection(0);
	}
	
	
	
}
