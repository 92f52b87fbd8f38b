package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

import java.util.ArrayList;

/**
 * Stand-in for the ZBar camera scanner. There is no camera decoding here: the code is typed and
 * returned as the scanner returns a scanned one, as a one-element "code_list" string list with
 * the caller's "code_index" echoed back.
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
	private EditText mEditCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.title)).setText(R.string.scan_code);
		mEditCode = (EditText) findViewById(R.id.edit);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.scan_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_ok:
			String code = mEditCode.getText().toString().trim();
			// Like the scanner, nothing is returned until there is a code.
			if (code.length() == 0) {
				return;
			}
			ArrayList<String> codeList = new ArrayList<String>();
			codeList.add(code);
			Intent data = new Intent();
			data.putStringArrayListExtra("code_list", codeList);
			data.putExtra("code_index", getIntent().getIntExtra("code_index", -1));
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
}
