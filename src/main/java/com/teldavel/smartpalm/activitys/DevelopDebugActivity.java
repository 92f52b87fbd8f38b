/*
 * Lets a developer view and change the stored server address: the field is prefilled from Server,
 * and the update button writes the trimmed text back and closes the screen.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.utils.Server;

/**
 * 开发调试界面：设置服务器地址(协议、主机和端口)，为空时使用代码中的地址
 */
public class DevelopDebugActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_develop_debug);

		((TextView) findViewById(R.id.title)).setText(R.string.desc_debug);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final EditText editAddress = (EditText) findViewById(R.id.edit_server_address);
		// Shows the address currently held by Server, so pressing update without edits stores the
		// same value again.
		editAddress.setText(Server.getInstance().getmAddress());
		findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed before saving; a field holding only spaces
				// becomes an empty address.
				Server.getInstance().setmAddress(editAddress.getText().toString().trim());
				finish();
			}
		});
	}
}
