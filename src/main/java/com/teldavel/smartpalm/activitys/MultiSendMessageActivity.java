/*
 * Sends one typed or template SMS to every contact passed in the contacts extra and keeps an
 * on-screen history of these group sends. Each send inserts one Mms row per contact through
 * ApiMmsDb and hands that row, with its ID, to MmsTools, which reports back through onSucess or
 * onError. Those callbacks write state 1 or 2 to the row and update any history entry with the
 * same ID. The MmsTools receiver is registered in onCreate and unregistered in onDestroy, and
 * templates return from SelectMMsCategoryActivity through onActivityResult.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.MultiSendMessageListAdapter;
import com.teldavel.smartpalm.adapter.SelectedMembersListAdapter;
import com.teldavel.smartpalm.entity.Mms;
import com.teldavel.smartpalm.model.ApiMmsDb;
import com.teldavel.smartpalm.utils.MmsTools;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;

import java.util.ArrayList;

/** 群发短信 */
public class MultiSendMessageActivity extends FragmentActivity implements View.OnClickListener, MmsTools.OnSendMsgListener{
	public static final int REQUEST_CODE_CHOOSE_SMS = 1001;//选择短信模板的REQUESTCODE
	public static final int REQUEST_MMS_CODE = 1000;

	private MultiSendMessageListAdapter mListAdapter;

	private ListView mListView;
	private MmsTools mMmsTools;

	private ArrayList<SelectedMembersListAdapter.CheckItem> mContacts = new ArrayList<SelectedMembersListAdapter.CheckItem>();// 导入短信联系人
	private ArrayList<MultiSendMessageListAdapter.GroupMsg> mGroupMsgs = new ArrayList<MultiSendMessageListAdapter.GroupMsg>();// 发送记录
	private EditText mEtSms; 
	private TextWatcher smsTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts characters with spaces removed but cuts the full text to its first 200
			// characters. With 210 non-space characters the box is cut to 200, while 195 letters
			// plus 10 spaces is 205 characters and stays, because only 195 count. Setting the text
			// fires this watcher again, but the shortened text no longer exceeds the limit, so it
			// stops.
			int len = s.toString().replace(" ", "").length();
			if (len > 200) {
				Utils.toast(MultiSendMessageActivity.this, R.string.warn_sms_max_length);
				mEtSms.setText(s.subSequence(0, 200));
				mEtSms.setSelection(200);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		// The contacts extra must be present, since a missing list fails on size(), and each
		// element must be a SelectedMembersListAdapter.CheckItem.
		ArrayList<Parcelable> parcels = getIntent().getParcelableArrayListExtra("contacts");
		for (int i = 0; i < parcels.size(); i++) {
			SelectedMembersListAdapter.CheckItem selected = (SelectedMembersListAdapter.CheckItem) parcels.get(i);
			mContacts.add(selected);
		}

		// 返回
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 标题
		TextView title = (TextView) findViewById(R.id.title);
		// The title shows how many recipients were passed in.
		String titleStr = String.format(getString(R.string.group_send),
				mContacts.size());
		title.setText(titleStr);

		// 发送记录
		mListAdapter = new MultiSendMessageListAdapter(this, mGroupMsgs);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mListAdapter);

		// 发送短信
		View sendSms = findViewById(R.id.send_sms);
		sendSms.setOnClickListener(this);
		// 编辑框
		mEtSms = (EditText) findViewById(R.id.et_sms);
		mEtSms.addTextChangedListener(smsTextWatcher);
		// 加载短信模板
		ImageView selectMms = (ImageView) findViewById(R.id.choose_sms);
		selectMms.setOnClickListener(this);
		
		// The receiver and listener are set here, before any send, so delivery results reach
		// onSucess or onError.
		mMmsTools = new MmsTools();
		mMmsTools.registerBroadCastReciver(this);
		mMmsTools.setSendMsgListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.choose_sms:
			intent = new Intent(this, SelectMMsCategoryActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_SMS);
			break;
		case R.id.send_sms:
			String sms = mEtSms.getText().toString();
			// Empty text and text with emoji are rejected with a toast; only other text reaches
			// sendSms.
			if (TextUtils.isEmpty(sms)) {
				//输入短信为空
				Toast.makeText(this, "请输入要发送的内容", Toast.LENGTH_SHORT).show();
			} else {
				if (Utils.containEmoji(sms)) {
					//包含表情
					Toast.makeText(this, "短信不能包含表情", Toast.LENGTH_SHORT).show();
				} else {
					//发送
					sendSms(sms);
				}
			}
			break;
		}

	}

	/** 发送短信 */
	private void sendSms(String content) {
		String loginId = SharedPreferencesUtils.getStringPreference(this, "login_id", "");
		// Holds the row ID of the last inserted message; it stays -1 only when there are no
		// contacts.
		long id = -1;
		for (SelectedMembersListAdapter.CheckItem contact : mContacts) {
			Mms mms = new Mms();
			mms.setDietitianLoginId(loginId);
			mms.setContactId((int) contact.getServerId());
			mms.setName(contact.getName());
			mms.setNumber(contact.getNumber());
			// State 0 marks a message not yet confirmed; the callbacks later set 1 or 2.
			mms.setSendState(0);
			mms.setDate(System.currentTimeMillis());
			mms.setContent(content);
			
			//在全局处理中自动根据广播事件更新状态，添加需要重发时修改
			ApiMmsDb apiMms = new ApiMmsDb(this);
			// The row is inserted before sending so its ID can tag the send and match the later
			// callback.
			id = apiMms.addMms(mms);
			mMmsTools.sendSMS(this, mms, id);
		}
		mEtSms.setText("");

		// 刷新发送记录
		MultiSendMessageListAdapter.GroupMsg gm = new MultiSendMessageListAdapter.GroupMsg();
		// The history entry carries only the last contact's row ID, so its status follows the
		// result for that one message.
		gm.setId(id);
		gm.setContent(content);
		gm.setStatus(0);
		mGroupMsgs.add(gm);
		mListAdapter.notifyDataSetChanged();
		// Posting the scroll lets the list take in the new row first, so getCount includes it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mListView.setSelection(mListView.getCount() - 1);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMmsTools.unRegisterBroadCastReciver(this);
	}

	@Override
	public void onSucess(long mmsId) {
		ApiMmsDb apiMms = new ApiMmsDb(this);
		// Marks every history entry with this ID; results for other contacts' rows match no entry
		// and change only the database.
		apiMms.updateMmsState(mmsId, 1);//1表示发送成功

		for (MultiSendMessageListAdapter.GroupMsg msg : mGroupMsgs) {
			if (msg.getId() == mmsId) {
				msg.setStatus(1);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onError(long mmsId) {
		ApiMmsDb apiMms = new ApiMmsDb(this);
		// Same matching as onSucess, with the failure state 2.
		apiMms.updateMmsState(mmsId, 2);//2表示发送失败
		
		for (MultiSendMessageListAdapter.GroupMsg msg : mGroupMsgs) {
			if (msg.getId() == mmsId) {
				msg.setStatus(2);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chooser closed without data returns here before any request code is checked.
		if (data == null)
			return;
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_SMS:
			// Only result code 256 carries a template, read from the choose_sms extra and placed
			// with the cursor at its end.
			if (resultCode == 256) {
				String content = data.getStringExtra("choose_sms");
				mEtSms.setText(content);
				mEtSms.setSelection(content.length());
			}
			break;
		}
	}

}
