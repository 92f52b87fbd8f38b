/*
 * Shows the SMS conversation with one phone number and sends new messages to it. Messages are
 * stored through ApiMmsDb and listed through a CursorLoader on the message content URI, filtered
 * by number. Sending first adds a row with state 0, then hands the row to MmsTools, whose success
 * and error callbacks set the state to 1 or 2. A template picked in SelectMMsCategoryActivity
 * fills the input box, and a REQUEST_MMS_CODE result either resends or deletes a stored message;
 * MmsTools is registered in onCreate and unregistered in onDestroy.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.SendMessageListAdapter;
import com.teldavel.smartpalm.entity.Mms;
import com.teldavel.smartpalm.model.ApiMmsDb;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.MmsTools;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;

public class SendMessageActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,MmsTools.OnSendMsgListener{

	private ListView mListView;
	private SendMessageListAdapter mListAdapter;
	private String mContactNum;
	private String mContactName;
	private EditText mEtSms;
	private long mContactServerId;
	private MmsTools mMmsTools;
	
	public static final int REQUEST_MMS_CODE = 1000;
	public static final int REQUEST_CODE_CHOOSE_SMS = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		
		// Without a number the activity finishes at once, and no views, loader or MmsTools are set
		// up; onDestroy checks mMmsTools for null to cover that case.
		mContactServerId = getIntent().getLongExtra("bundle_contact_server_id", 0);
		mContactName = getIntent().getStringExtra("bundle_contact_name");
		mContactNum = getIntent().getStringExtra("bundle_contact_num");
		
		if(TextUtils.isEmpty(mContactNum)){
			finish();
		}else{
			View back = findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView title = (TextView) findViewById(R.id.title);
			if(TextUtils.isEmpty(mContactName)){
				title.setText(mContactNum);
			}else{
				title.setText(mContactName);
			}
			
			
			mListView = (ListView) findViewById(R.id.list);
			mListAdapter = new SendMessageListAdapter(this, null, true, mContactNum);
			mListView.setAdapter(mListAdapter);
			
			View sendSms = findViewById(R.id.send_sms);
			sendSms.setOnClickListener(this);
			mEtSms = (EditText) findViewById(R.id.et_sms);
			mEtSms.addTextChangedListener(smsTextWatcher);
			
			// Loader id 0 is destroyed again in onDestroy. onCreateLoader reads mContactNum, so
			// that field must be set before this call.
			getSupportLoaderManager().initLoader(0, null, this);
			
			ImageView selectMms = (ImageView)findViewById(R.id.choose_sms);
			selectMms.setOnClickListener(this);
			
			
			mMmsTools = new MmsTools();
			mMmsTools.registerBroadCastReciver(this);
			mMmsTools.setSendMsgListener(this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, SmartPalmDatabaseHelper.MmsColumns.CONTENT_URI, null,
				"number = ? ", new String[] { mContactNum },
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mListAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mListAdapter.swapCursor(null);
	}
	
	private TextWatcher smsTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 短信长度最大值（不计空格）
			int smsMaxLength = 200;
			String strSms = s.toString().replace(" ", "");
			int inputLength = strSms.length();
			
			if (inputLength > smsMaxLength) {
				Utils.toast(SendMessageActivity.this,
						R.string.warn_sms_max_length);
				mEtSms.setText(s.subSequence(0, smsMaxLength));
				mEtSms.setSelection(smsMaxLength);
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
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.choose_sms:
			Intent intent = new Intent(this, SelectMMsCategoryActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_SMS);
			break;
		case R.id.send_sms:
			String sms = mEtSms.getText().toString();
			// Empty text and text containing emoji are refused with a short toast, and nothing is
			// stored.
			if (TextUtils.isEmpty(sms)) {// "请输入要发送的内容"
				Toast.makeText(this, "请输入要发送的内容", 0).show();
				break;
			}

			if (Utils.containEmoji(sms)) {// "短信不能包含表情"
				Toast.makeText(this, "短信不能包含表情", 0).show();
				break;
			}

			sendSms(sms);
			break;

		default:
			break;
		}
	}

	private void sendSms(String content){
		// A missing login id is stored as an empty string.
		String loginId = SharedPreferencesUtils.getStringPreference(this,"login_id", "");
    	final Mms mms = new Mms();
        mms.setDietitianLoginId(loginId);
        // The contact id is cast to int, so only its low 32 bits are kept.
        mms.setContactId((int) mContactServerId);
        mms.setName(mContactName);
        mms.setNumber(mContactNum);
        mms.setSendState(0);
        mms.setDate(System.currentTimeMillis());
        mms.setContent(content);
        ApiMmsDb apiMms = new ApiMmsDb(this);
        // The row is written with state 0 before sending. Its database id goes to MmsTools and
        // comes back in onSucess or onError.
        long dbMmsId = apiMms.addMms(mms);
		
		// Posted to run after the current message handling, so the scroll to the last row sees the
		// list as it is then.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				mListView.setSelection(mListView.getCount()-1);
			}
		});
		mEtSms.setText(""); 
        mMmsTools.sendSMS(this, mms, dbMmsId);
	}
	
	@Override
	protected void onDestroy() {
		getSupportLoaderManager().destroyLoader(0);
		if (mMmsTools != null) {
			mMmsTools.unRegisterBroadCastReciver(this);
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onSucess(long smsId) {
		new ApiMmsDb(this).updateMmsState(smsId, 1);
		mListAdapter.notifyDataSetChanged();
	}
	@Override
	public void onError(long smsId) {
		new  ApiMmsDb(this).updateMmsState(smsId, 2);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returning activity that set no result gives null data and is ignored; a cancelled
		// template pick is one such case.
		if(data == null){
			return ;
		}
		switch (requestCode) {
		case REQUEST_MMS_CODE:
			ApiMmsDb apiMms = new ApiMmsDb(this);
			long mmsId = data.getLongExtra("msg_id", -1);
			Log.d("ccc", "mmsId"+mmsId);
		
			// Result code 1001 resends the stored message with a new date and state 0; 1002
			// deletes it; any other code does nothing.
			switch (resultCode) {
			case 1001 :
				Mms mms = apiMms.getMmsById(mmsId);
				mms.setDate(System.currentTimeMillis());
				apiMms.updateMmsState(mmsId, 0, mms.getDate());
				mListAdapter.notifyDataSetChanged();
				mMmsTools.sendSMS(this, mms, mmsId);
				break;
			case 1002 :
				apiMms.deleteMMsById(mmsId);
				mListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			break;
		case REQUEST_CODE_CHOOSE_SMS:
			if (resultCode == SelectMMsCategoryActivity.RESULT_CODE_CHOOSE_SMS) {
				String content = data.getStringExtra("choose_sms");
				mEtSms.setText(content);
				// The cursor moves to the end of the inserted template, and the length watcher
				// trims the text if it has more than 200 non-space characters.
				mEtSms.setSelection(content.length());
			}
			break;
		default:
			break;
		}
	}
}
