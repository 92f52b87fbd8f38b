/*
 * Shows a list of message templates fetched from the server for one category id and lets the user
 * drill down or pick one. Tapping an entry of type 1 opens another copy of this same screen for
 * that entry's id, with its content as the title. Tapping any other entry returns its content
 * under the "choose_sms" extra with RESULT_CODE_CHOOSE_SMS. When a nested copy returns data, this
 * screen passes it on unchanged and finishes, so a pick made several levels deep travels back to
 * the first caller.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.MmsCategorysAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.api.ApiMessageGet;

import java.util.List;

public class SelectMMsCategoryActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mListView;
	private MmsCategorysAdapter mAdapter;
	private View mLoadingView;

	/**
	 * These extras are read in onCreate and written in onItemClick when this screen starts a
	 * nested copy of itself.
	 */
	private static final String MESSAGE_ID = "message_id";
	private static final String MESSAGE_CATEGORY = "message_category";

	public static final int RESULT_CODE_CHOOSE_SMS = 0x100;
	public static final int REQUEST_CODE_CHOOSE_SMS = 0x101;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mms_category);
		TextView title = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mLoadingView = findViewById(R.id.loading_layout);
		mLoadingView.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new MmsCategorysAdapter(SelectMMsCategoryActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// A caller that passes no id gets 0, and 0 is sent as the category to load. An empty
		// category name falls back to the generic select title.
		long msgId = getIntent().getLongExtra(MESSAGE_ID, 0);
		String msgCategory = getIntent().getStringExtra(MESSAGE_CATEGORY);

		if (TextUtils.isEmpty(msgCategory)) {
			msgCategory = getResources().getString(R.string.mms_select);
		}
		title.setText(msgCategory);

		loadMmsCategory(msgId);

	}

	private void loadMmsCategory(final long id) {

		new NetRequestControl().messageGet(this, id,
				new ApiResultListener<ApiMessageGet.MessageResponse>() {
					@Override
					public void onResult(ApiMessageGet.MessageResponse t, boolean isFinished) {
						// The loading view hides only once the request reports that it has
						// finished, but the result is applied on every call.
						if (isFinished) {
							mLoadingView.setVisibility(View.GONE);
						}

						switch (t.getRetCode()) {
						case 0:
							List<ApiMessageGet.Message> msgList = t.getMessages();
							if (msgList != null) {
								mAdapter.setMmsCategorys(msgList);
							}
							break;
						default:
							onNetErrorResponse(t.getRetCode());
							break;
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ApiMessageGet.Message msg = (ApiMessageGet.Message) mAdapter.getItem(position);

		// Type 1 is treated as a category to open one level deeper; any other type is taken as the
		// chosen text.
		if (msg.getType() == 1) {
			Intent intentSelect = new Intent(SelectMMsCategoryActivity.this,
					SelectMMsCategoryActivity.class);
			intentSelect.putExtra(MESSAGE_ID, msg.getId());
			intentSelect.putExtra(MESSAGE_CATEGORY, msg.getContent());
			startActivityForResult(intentSelect, REQUEST_CODE_CHOOSE_SMS);
		} else {
			Intent intentResult = new Intent();
			intentResult.putExtra("choose_sms", msg.getContent());
			setResult(RESULT_CODE_CHOOSE_SMS, intentResult);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_CHOOSE_SMS) {
			// Backing out of a nested screen returns null data, so this screen stays open.
			if (data != null) {
				setResult(RESULT_CODE_CHOOSE_SMS, data);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}
}
