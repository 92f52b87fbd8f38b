package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListListener;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.api.ApiCoinRecordAdd;
import com.teldavel.smartpalm.net.api.ApiCoinUser;
import com.teldavel.smartpalm.net.api.ApiCoinsAdd;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.utils.Utils;
import com.zbar.lib.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：添加积分 名称：AddCoinActivity.java
 */
public class AddCoinActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String TAG = "AddCoinActivity";
	/**
	 * Intent extra keys. CONTACT_NUMBER pre-fills the phone field; NUMBER_ENABLE false locks it,
	 * and it defaults to editable.
	 */
	public static final String CONTACT_NUMBER = "contact_number";
	
	// 联系人姓名和生日，用户未注册时用于注册
	public static final String CONTACT_NAME = "contact_name";
	public static final String CONTACT_BIRTHDAY = "contact_birthday";
	public static final String NUMBER_ENABLE = "number_enable";
	public static final String CODE_LIST = "code_list";

	public static final int REQUEST_CODE_SCAN = 1;
	public static final String CODE_INDEX = "code_index";
	/**
	 * Upper limit on code rows. Rows are added only through addCoinCodeView, so the equality check
	 * there keeps the count at 12 or fewer.
	 */
	public static final int CODE_MAX_COUNT = 12;

	private EditText mEditPhoneNum;
	private LinearLayout mListCoinCodes;
	private List<String> mCodes;

	private String mContactName;
	private long mContactBirthday;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_add_coin);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.add_coin);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		mEditPhoneNum = (EditText) findViewById(R.id.contact_number);
		mListCoinCodes = (LinearLayout) findViewById(R.id.list_coin_code);
		addCoinCodeView();
		String phoneNum = getIntent().getStringExtra(CONTACT_NUMBER);
		if (!TextUtils.isEmpty(phoneNum)) {
			mEditPhoneNum.setText(phoneNum);
		}
		boolean enabled = getIntent().getBooleanExtra(NUMBER_ENABLE, true);
		mEditPhoneNum.setEnabled(enabled);
		Button addNextCode = (Button) findViewById(R.id.add_next_code);
		addNextCode.setOnClickListener(this);
		Button addCoin = (Button) findViewById(R.id.add_coin);
		addCoin.setOnClickListener(this);

		mContactName = getIntent().getStringExtra(CONTACT_NAME);
		// A birthday of 0 means none was given; it is later sent to registration as an empty
		// string.
		mContactBirthday = getIntent().getLongExtra(CONTACT_BIRTHDAY, 0);
	}

	/**
	 * Adds one code row with an input field, a delete button that is visible only while the field
	 * is not blank, and a scan button.
	 */
	private void addCoinCodeView() {
		if (mListCoinCodes.getChildCount() == CODE_MAX_COUNT) {
			Utils.toast(AddCoinActivity.this,
					R.string.warn_code_max_count);
			return;
		}
		final View view = LayoutInflater.from(AddCoinActivity.this).inflate(
				R.layout.item_add_coin, null);
		((EditText) view.findViewById(R.id.sub_scan_code)).setFocusable(true);
		((EditText) view.findViewById(R.id.sub_scan_code)).requestFocus();
		((EditText) view.findViewById(R.id.sub_scan_code))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (s.toString().trim().length() != 0) {
							view.findViewById(R.id.delete_item).setVisibility(
									View.VISIBLE);
						} else {
							view.findViewById(R.id.delete_item).setVisibility(
									View.GONE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		view.findViewById(R.id.delete_item).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mListCoinCodes.removeView(view);
					}
				});
		view.findViewById(R.id.sub_scan_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row's position is read at click time so it reflects any rows deleted
						// earlier. The scanner is expected to return it as CODE_INDEX.
						int index = mListCoinCodes.indexOfChild(view);
						Intent intent = new Intent(AddCoinActivity.this,
								CaptureActivity.class);
						intent.putExtra("scan_type", 1);
						intent.putExtra(CODE_INDEX, index);
						startActivityForResult(intent, REQUEST_CODE_SCAN);
					}
				});
		mListCoinCodes.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_next_code:
			addCoinCodeView();
			break;
		case R.id.add_coin:
			String number = mEditPhoneNum.getText().toString();
			getCodeList();
			// An empty list means there are no rows or validation failed; getCodeList has already
			// shown the toast.
			if (mCodes.size() == 0) {
				return;
			} else {
				showLoadingDialog(R.string.add_coining, false);
				addCoins(number, mCodes);
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SCAN: // 将扫描出的积分码填入对应的输入框
				// Only the first scanned string is used, and the code is whatever follows its
				// first "=", e.g. "a=b=c" gives "b=c".
				ArrayList<CharSequence> codeList = (ArrayList<CharSequence>)data.getCharSequenceArrayListExtra(CODE_LIST);
				int index = data.getIntExtra(CODE_INDEX, -1);
				if (index != -1) {
					//对扫描出的二维码进行检查，取"="之后的部分作为积分码
					TextView mTextCoinCode = (TextView) mListCoinCodes
							.getChildAt(index).findViewById(
									R.id.sub_scan_code);
					int subStrIndex = codeList.get(0).toString().indexOf("=");
					if(subStrIndex != -1){
						String code = codeList.get(0).toString().substring(subStrIndex + 1);
						mTextCoinCode.setText(code);
					}else{
						Utils.toast(this, R.string.warn_code_not_support);
						Log.i(TAG, "coin code is error");
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds mCodes from the rows in display order. The first blank or duplicate code shows a
	 * toast and empties the list. Position i matches row i, which syncCoinRecords relies on.
	 */
	private List<String> getCodeList() {
		if (mCodes == null) {
			mCodes = new ArrayList<String>();
		} else {
			mCodes.clear();
		}
		for (int i = 0; i < mListCoinCodes.getChildCount(); i++) {
			TextView textCoinCode = (TextView) mListCoinCodes.getChildAt(i)
					.findViewById(R.id.sub_scan_code);
			String code = textCoinCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Utils.toast(AddCoinActivity.this, R.string.coin_code_null);
				mCodes.clear();
				break;
			} else {
				if (mCodes.contains(code)) {
					Utils.toast(AddCoinActivity.this, R.string.coin_code_repeat);
					mCodes.clear();
					break;
				} else {
					mCodes.add(code);
				}
			}
		}
		return mCodes;
	}

	// 添加积分，用户不存在时先注册再添加
	private void addCoins(final String phoneNum, List<String> codes) {
		if (TextUtils.isEmpty(phoneNum.trim())) {
			hideLoadingDialog();
			Utils.toast(AddCoinActivity.this, R.string.phone_num_null);
		} else {
			NetRequestControl control = new NetRequestControl();
			control.coinAdds(this, phoneNum, getLoginId(), "-1",
					String.valueOf(getPersonId()), codes,
					new ApiResultListListener<ApiCoinsAdd.AddCoinResponse>() {
						@Override
						public void onResult(List<ApiCoinsAdd.AddCoinResponse> lists,
								boolean isFinished) {
							// 只需要查看返回列表里第一个resultCode
							ApiCoinsAdd.AddCoinResponse t = lists.get(0);
							switch (t.getResponseCode()) {
							// This response code sends the flow to registration, and a successful
							// registration retries addCoins. The loading dialog stays up across
							// both requests.
							case 100010:
								String s;
								if (mContactBirthday == 0) {
									s = "";
								} else {
									s = TimeUtils
											.millionToStrings(mContactBirthday);
								}
								registerCoin(phoneNum, mContactName, s,
										"", "");
								break;
							default:
								// The dialog is hidden only on the final callback and only while
								// the activity is still alive.
								if (isFinished && !isFinishing()) {
									hideLoadingDialog();
								}
								dealResultList(lists);
								break;
							}
						}
					});
		}
	}

	// 处理显示添加积分的结果
	private void dealResultList(List<ApiCoinsAdd.AddCoinResponse> lists) {

		Intent intent;
		intent = new Intent(this, CoinResultActivity.class);
		// The cast holds because getCodeList always creates mCodes as an ArrayList.
		intent.putStringArrayListExtra(CODE_LIST, (ArrayList<String>) mCodes);
		intent.putExtra("coin_response_list", (Serializable) lists);
		startActivity(intent);
		// 同步数据
		syncCoinRecords(lists);
	}

	// 同步积分记录
	private void syncCoinRecords(List<ApiCoinsAdd.AddCoinResponse> lists) {
		String number = mEditPhoneNum.getText().toString();
		String loginId = getLoginId();
		// Every record in one batch shares the same timestamp.
		long coinTime = System.currentTimeMillis();
		List<ApiCoinRecordAdd.CoinRecord> records = new ArrayList<ApiCoinRecordAdd.CoinRecord>();
		ApiCoinRecordAdd.CoinRecord record;
		ApiCoinsAdd.AddCoinResponse response;
		String isSuccess;
		String gold;
		for (int i = 0; i < lists.size(); i++) {
			response = lists.get(i);
			Log.d(TAG, "retcode = " + response.getRetCode());
			// Only responses with retCode 0 are recorded. Response i is paired with code i, so the
			// responses must come back in the order the codes were sent.
			if (response.getRetCode() == 0) {
				isSuccess = response.isIsSucceed() ? "1" : "0";
				gold = String.valueOf(response.getGoldCount());
				record = new ApiCoinRecordAdd.CoinRecord(number, mContactName, mContactBirthday,
						mCodes.get(i), gold, coinTime, isSuccess,
						response.getErrorMsg(), String.valueOf(loginId), -1L);
				records.add(record);
			}
		}
		// Nothing is sent when no response qualified.
		if (records.size() != 0) {
			new NetRequestControl().CoinRecordAdds(this, records, loginId,
					false, null);
		}
	}
	
	private void registerCoin(String phoneNum, String realName, String brithday, String idCard, String pwd) {
		NetRequestControl control = new NetRequestControl();
		control.coinRegister(this, realName, phoneNum, idCard, brithday, 
				new ApiResultListener<ApiCoinUser.UserCoinResponse>() {

					@Override
					public void onResult(ApiCoinUser.UserCoinResponse t,
							boolean isFinished) {
						// On success the phone number is re-read from the field and the same
						// mCodes are submitted again.
						if(t.isIsSucceed()){
							String number = mEditPhoneNum.getText().toString();
							addCoins(number, mCodes);
						}else{
							if (isFinished && !isFinishing()) {
								hideLoadingDialog();
							}
							Utils.toast(AddCoinActivity.this,"注册失败, 不能添加积分");
						}
					}
				});
	}
}
