/*
 * Shows a dialog-style list menu built from the msg_menu_2 string array and returns the caller's
 * message ID with a result code for the chosen entry, copy or delete.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldavel.smartpalm.R;

/** Dialog样式的Activity，短信复制/删除 */
public class MessageMenuActivity2 extends BaseMenuActivity implements AdapterView.OnItemClickListener {
	/** Activity的返回值：复制短信 */
	public static final int RESULT_MSG_COPY = 0x03e9;
	/** Activity的返回值：删除短信 */
	public static final int RESULT_MSG_DEL = 0x03ea;
	/** Intent传参：消息ID */
	public static final String EXTRA_MSG_ID = "msg_id";
	/** 复制短信 */
	public static final int MENU_POSITION_COPY = 0;
	/** 删除短信 */
	public static final int MENU_POSITION_DEL = 0x01;
	/** 存储消息ID */
	private long mMsgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] temp = getResources().getStringArray(R.array.msg_menu_2);
		addMenuData(temp);
		mListView.setOnItemClickListener(this);

		// Falls back to -1 when the caller passes no ID, and that value is returned unchanged.
		mMsgId = getIntent().getLongExtra(EXTRA_MSG_ID, -1);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_MSG_ID, mMsgId);
		// Position 0 maps to copy and 1 to delete; any other position finishes without setting a
		// result. These codes equal those in MessageMenuActivity1, so the caller must know which
		// menu it opened.
		switch (pos) {
		case MENU_POSITION_COPY:
			setResult(RESULT_MSG_COPY, intent);
			break;
		case MENU_POSITION_DEL:
			setResult(RESULT_MSG_DEL, intent);
			break;
		}
		finish();
	}
}
