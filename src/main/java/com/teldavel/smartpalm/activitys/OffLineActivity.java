/*
 * Gives the user two exits and no way back. The first button opens the login screen in a fresh
 * task. The second logs in again using the Dietitian record stored locally for getLoginId(),
 * passing its password and save-password flag to NetRequestControl.login. The login callback then
 * routes on the result code: success opens the main screen, known codes go to the shared error
 * handler, 108 goes to the password change flow, and anything else shows a toast.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.Dietitian;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.utils.Utils;

public class OffLineActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		Button btn_offlin = (Button) findViewById(R.id.btn_login_out);
		Button btn_again = (Button) findViewById(R.id.btn_login_again);
		btn_offlin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OffLineActivity.this,
						LoginActivity.class);
				// NEW_TASK combined with CLEAR_TASK removes every activity already in the task, so
				// pressing back on the login screen cannot return to this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		btn_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String loginId = getLoginId();
				ApiDietitianDb dietitianDb = new ApiDietitianDb(
						OffLineActivity.this);
				Dietitian dietitian = dietitianDb.getDietitian(loginId);
				// The password counts as saved only when getSavePsw() is exactly 1. Any other
				// value passes false.
				login(loginId, dietitian.getPassword(),
						dietitian.getSavePsw() == 1);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press returns false without calling super, so the default back handling never
		// closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void login(final String name, final String password, boolean isSavePsw) {
		showLoadingDialog(R.string.login_loading);
		NetRequestControl netRequestControl = new NetRequestControl();
		netRequestControl.login(getBaseContext(), name, password, isSavePsw,
				new ApiResultListener<ApiLogin.LoginResponse>() {

					@Override
					public void onResult(ApiLogin.LoginResponse result, boolean isFinished) {
						// The dialog is dismissed once the request has finished, while the activity
						// is still alive.
						if (isFinished && !isFinishing())
							hideLoadingDialog();
						// The code is checked on every callback, whether or not isFinished is set.
						// Code 0 opens SmartPalmActivity with new_intent set to off_line and
						// closes this screen.
						switch (result.getRetCode()) {
						case 0:
							Intent intent = new Intent(OffLineActivity.this,
									SmartPalmActivity.class);
							intent.putExtra("new_intent",
									"off_line");
							startActivity(intent);
							finish();
							break;
						case 101:
						case 102:
						case 304:
						case 305:
						case -5:
						case -3:
							onNetErrorResponse(result.getRetCode());
							break;
						// Code 108 passes the same name and password on to gotoUpdatePsw.
						case 108:
							gotoUpdatePsw(name, password);
							break;
						default:
							Utils.toast(OffLineActivity.this,
									R.string.login_error);
							break;
						}
					}
				});
	}

}
