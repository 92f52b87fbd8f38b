/*
 * Collects delivery and contact details for exchanging one gift for coins and submits the order.
 * The launching intent supplies the gift id, name, coin cost and an optional contact phone. Typing
 * an 11-character phone triggers a coin balance check. Tapping the get-code label starts a
 * 60-second countdown: a Timer thread posts to mHandler, which rewrites the label on the main
 * thread. The address pickers return through onActivityResult and store region ids as tags on the
 * select-address view, where exchangeGift reads them back. A successful order opens the result
 * screen with an OrderEntity and closes this screen.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.OrderEntity;
import com.teldavel.smartpalm.net.api.ApiCoinOrder;
import com.teldavel.smartpalm.net.api.ApiCoinUser;
import com.teldavel.smartpalm.net.api.ApiCoinValidateCode;
import com.teldavel.smartpalm.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 礼物类界面
 */
public class ExchangeActivity extends BaseFragmentActivity implements View.OnClickListener{

	public static final String TAG = "ExchangeActivity";

	public static final String CONTACT_NAME = "contact_name";
	public static final String GIFT_NAME = "gift_name";
	public static final String GIFT_COIN = "gift_coin";
	public static final String GIFT_ID = "gift_id";

	public static final int REQUEST_CODE_ADDRESS = 1;
	public static final int REQUEST_CODE_DELIVERY = 2;

	private TextView mGetPwdView;
	private EditText mVerifyPwdView;
	private EditText mReciverNameView;
	private EditText mReciverNumberView;
	private TextView mTextSelectAddress;
	private EditText mAddressView;
	private EditText mPhoneNumView;

	/**
	 * Seconds left in the resend countdown. RemindTask decrements it on the Timer thread, mHandler
	 * reads it on the main thread, and it is set back to 60 each time a countdown starts.
	 */
	private int TIME_OUT = 60;
	private String mGiftName;
	private int mGiftCoin;
	/**
	 * Non-null only while a countdown runs, because every cancel also nulls it. TextFliter and
	 * onDestroy use the null check to decide whether there is a timer to stop.
	 */
	private Timer mTimer;
	private int mGiftId;
	private String mContactName;
	/**
	 * Validation type sent with every code request from getVerifyCode.
	 */
	private static final String VALIDATE_TYPE_ORDER = "CHECK_ORDER";

	/**
	 * Runs on the main thread. Message 1 arrives from RemindTask once a second and redraws the
	 * label with the current TIME_OUT; after the first tick the resend text is formatted with 59.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				mGetPwdView.setText(String.format(
						getResources().getString(R.string.resend_time),
						TIME_OUT));
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		String giftName = getIntent().getStringExtra(GIFT_NAME);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(giftName);
		findViewById(R.id.menu).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mGetPwdView = (TextView) findViewById(R.id.get_pwd);
		mGetPwdView.setOnClickListener(this);
		mVerifyPwdView = (EditText) findViewById(R.id.verify_pwd);
		mVerifyPwdView.addTextChangedListener(new TextFliter());
		mReciverNameView = (EditText) findViewById(R.id.receiver_name);
		mReciverNumberView = (EditText) findViewById(R.id.receiver_number);
		View addressViewMore = findViewById(R.id.address_manager_layout);
		addressViewMore.setOnClickListener(this);
		mPhoneNumView = (EditText) findViewById(R.id.contact_number);

		mTextSelectAddress = (TextView) findViewById(R.id.tv_select_address);
		mTextSelectAddress.setOnClickListener(this);
		mAddressView = (EditText) findViewById(R.id.contact_address);

		// Limits the detail address length while typing; see descAddressWatcher.
		mAddressView.addTextChangedListener(descAddressWatcher);

		String phoneNum = getIntent().getStringExtra("bundle_contact_num");
		if (!TextUtils.isEmpty(phoneNum)) {
			// The phone is set before PhoneTextFiliter is attached below, so a prefilled number
			// does not trigger the coin balance lookup.
			mPhoneNumView.setText(phoneNum);
		}

		mPhoneNumView.setOnClickListener(this);
		Button exchange = (Button) findViewById(R.id.btn_exchange);
		exchange.setOnClickListener(this);
		// Falls back to -1 when the extra is missing; the value is sent as-is as the gift id of
		// the order.
		mGiftId = getIntent().getIntExtra(GIFT_ID, -1);
		mContactName = getIntent().getStringExtra(CONTACT_NAME);
		mGiftName = getIntent().getStringExtra(GIFT_NAME);
		mPhoneNumView.addTextChangedListener(new PhoneTextFiliter());
		//礼物积分
		mGiftCoin = getIntent().getIntExtra(GIFT_COIN, 0);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown thread and drops any queued label update, so nothing touches the
		// views after the screen is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mHandler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resutlCode, Intent data) {
		super.onActivityResult(requestCode, resutlCode, data);
		switch (requestCode) {
		case REQUEST_CODE_ADDRESS:
			// The region picker returns only region ids and the region text. The ids are kept as
			// view tags so exchangeGift can read them back; a missing id is stored as -1.
			if(data!=null){				
				long provinceId =data.getLongExtra("province_id", -1);
				long cityId =data.getLongExtra("city_id", -1);
				long countyId =data.getLongExtra("county_id", -1);
				long townId =data.getLongExtra("town_id", -1);
				mTextSelectAddress.setText(data.getStringExtra("address"));
				mTextSelectAddress.setTag(R.id.province_id, provinceId);
				mTextSelectAddress.setTag(R.id.city_id, cityId);
				mTextSelectAddress.setTag(R.id.county_id, countyId);
				mTextSelectAddress.setTag(R.id.town_id, townId);
			}
			break;
		// A saved delivery entry also fills in the receiver name, receiver number and detail
		// address. It adds a zip code tag, which only this path sets.
		case REQUEST_CODE_DELIVERY:
			if (data != null) {
				long provinceId = data.getIntExtra("province_id", -1);
				long cityId = data.getIntExtra("city_id", -1);
				long countyId = data.getIntExtra("county_id", -1);
				long townId = data.getIntExtra("town_id", -1);
				String zipCode = data.getStringExtra("delivery_zipcode");
				mReciverNameView.setText(data.getStringExtra("delivery_name"));
				mReciverNumberView.setText(data
						.getStringExtra("delivery_number"));
				mTextSelectAddress.setText(data.getStringExtra("address"));
				mAddressView.setText(data.getStringExtra("detail_address"));
				mTextSelectAddress.setTag(R.id.province_id, provinceId);
				mTextSelectAddress.setTag(R.id.city_id, cityId);
				mTextSelectAddress.setTag(R.id.county_id, countyId);
				mTextSelectAddress.setTag(R.id.town_id, townId);
				mTextSelectAddress.setTag(R.id.zip_code, zipCode);
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_address:
			Intent intentAddress=new Intent(this,SelectAddressActivity.class);
			startActivityForResult(intentAddress, REQUEST_CODE_ADDRESS);
			break;
		case R.id.get_pwd:
			String phoneNum = mPhoneNumView.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
					Utils.toast(this, R.string.phone_num_null);
			} else {
				String str = getResources().getString(R.string.get_verify_pwd);
				// A countdown starts only while the label still shows its initial text, so tapping
				// during a countdown does not create a second timer. The code request below is
				// still sent on every tap with a non-empty phone.
				if (str.equals(mGetPwdView.getText())) {
					TIME_OUT = 60;
					mTimer = new Timer();
					// The first tick comes after one second, then one every second.
					mTimer.schedule(new RemindTask(), 1000, 1000);
					mGetPwdView.setText(String.format(getResources().getString(
							R.string.resend_time), TIME_OUT));
				}
				getVerifyCode();
			}
			break;
		case R.id.address_manager_layout:
			String number = mPhoneNumView.getText().toString();
			// The address manager receives the trimmed contact phone, so an empty phone is refused
			// with a toast.
			if (TextUtils.isEmpty(number)) {
					Utils.toast(this, R.string.phone_num_null);
			} else {
				Intent intent = new Intent(this,
						AddressManagerActivity.class);
				intent.putExtra("exchange", true);
				intent.putExtra("bundle_contact_num", number.trim());
				startActivityForResult(intent, REQUEST_CODE_DELIVERY);
			}
			break;
		case R.id.btn_exchange:
			exchangeGift();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	private void getVerifyCode(){
		String phoneNum = mPhoneNumView.getText().toString();
		NetRequestControl control = new NetRequestControl();
		control.coinValidate(this, phoneNum, VALIDATE_TYPE_ORDER, new ApiResultListener<ApiCoinValidateCode.ValidateCoderesponse>() {

			@Override
			public void onResult(ApiCoinValidateCode.ValidateCoderesponse t, boolean isFinished) {
				// Only retCode 1001 is handled here, with a toast; every other result is ignored.
				if (t.getRetCode() == 1001) {
					Utils.toast(ExchangeActivity.this,R.string.no_regiseter_jinbi);
				}
				
			}
		});
	}
	/**
	 * 检测订单信息完整
	 * 
	 * @return
	 */
	private boolean checkOrderInfo() {
		// Checks the fields in a fixed order: contact phone, code, region text, detail address,
		// receiver name, receiver number. It shows a toast for the first empty one and stops
		// there, so only one message appears per tap. The region text is checked without trimming.
		boolean result = false;
		String mobile = mPhoneNumView.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
				Utils.toast(this, R.string.phone_num_null);
		} else {
			String validatecode = mVerifyPwdView.getText().toString().trim();
			if(TextUtils.isEmpty(validatecode)){
				Utils.toast(this, R.string.verify_code_null);
			}else{
				String address = mTextSelectAddress.getText().toString();
				if(TextUtils.isEmpty(address)){
					Utils.toast(this, R.string.delivery_address_null);
				}else{
					String detailAddress = mAddressView.getText().toString().trim();
					if (TextUtils.isEmpty(detailAddress)) {
							Utils.toast(this, R.string.delivery_detail_address_null);
					} else {
						String userName = mReciverNameView.getText().toString()
								.trim();
						if (TextUtils.isEmpty(userName)) {
								Utils.toast(this, R.string.delivery_name_null);
						} else {
							String destMobile = mReciverNumberView.getText()
									.toString().trim();
							if (TextUtils.isEmpty(destMobile)) {
								Utils.toast(this, R.string.delivery_number_null);
							} else {
								result = true;
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * 兑换礼物
	 */
	private void exchangeGift() {
		
		if (checkOrderInfo()) {
			showLoadingDialog(R.string.exchanging, false);
			Long provinceId = (Long) mTextSelectAddress.getTag(R.id.province_id);
			// Null, 0 and -1 all become 0, and the same rule is applied to all four region levels.
			// For example, a -1 tag from a missing city_id extra is sent as "0".
			if (provinceId == null || provinceId == 0 || provinceId ==-1) {
				provinceId = 0L;
			}
			Long cityId = (Long) mTextSelectAddress.getTag(R.id.city_id);
			if (cityId == null || cityId == 0 || cityId == -1) {
				cityId = 0L;
			}
			Long area = (Long) mTextSelectAddress.getTag(R.id.county_id);
			if (area == null || area == 0 || area == -1) {
				area = 0L;
			}
			Long vlillage = (Long) mTextSelectAddress.getTag(R.id.town_id);
			if (vlillage == null || vlillage == 0 || vlillage == -1) {
				vlillage = 0L;
			}
			String zipcode="";
			// Only the delivery-entry path sets a zip tag, so a region picked through
			// SelectAddressActivity sends an empty zip code.
			if(!(mTextSelectAddress.getTag(R.id.zip_code)==null)){
				zipcode =(String) mTextSelectAddress.getTag(R.id.zip_code);
			}
			
			String address =  mAddressView.getText().toString();
			
			String destMobile = mReciverNumberView.getText().toString();
			//订单收货人
			String userName = mReciverNameView.getText().toString();
			//订单联系人
			String mobile = mPhoneNumView.getText().toString();
			String validatecode = mVerifyPwdView.getText().toString();

			NetRequestControl control = new NetRequestControl();
			// Text fields are sent untrimmed here; checkOrderInfo trimmed them only for its
			// emptiness checks.
			control.coinOrder(this, String.valueOf(mGiftId), "1", "1", String.valueOf(provinceId), String.valueOf(cityId),
					String.valueOf(area), String.valueOf(vlillage),
					address, zipcode, destMobile, userName, mobile, validatecode, new ApiResultListener<ApiCoinOrder.CoinOrderResponse>() {

						@Override
						public void onResult(ApiCoinOrder.CoinOrderResponse t,
								boolean isFinished) {
							// The loading dialog is hidden only on the final callback, and only if
							// the screen is still alive.
							if (isFinished) {
								if (!ExchangeActivity.this.isFinishing()) {
									ExchangeActivity.this.hideLoadingDialog();
								}
							}
							// 0 builds the result screen, and the listed codes go to the shared
							// network error handler. 10010 clears the code field so the user must
							// retype it. Any other code opens the error page, but only when a
							// message is present and the screen is alive.
							switch (t.getRetCode()) {
							case 0:
								dealExchangeResult(t);
								break;
							case -5:
							case -3:
							case 101:
							case 102:
							case 106:{
								onNetErrorResponse(t.getRetCode());
								break;
							}
							case 10010:
								Utils.toast(ExchangeActivity.this,R.string.verify_code_error);
								if(mVerifyPwdView!=null){
									mVerifyPwdView.setText("");
								}
								break;
							default:
								if (!TextUtils.isEmpty(t.getErrorMsg()) && ExchangeActivity.this!=null&&!ExchangeActivity.this.isFinishing()) {
									showErrorPage(t.getErrorMsg());
								}
								break;
							}

						}
					});

		}

	}

	/**
	 * 显示兑换错误页
	 */
	private void showErrorPage(String errorMsg) {
		Intent intent = new Intent(this, OrderErrorResultActivity.class);
		intent.putExtra("error_order", errorMsg);
		startActivity(intent);
	}

	/**
	 * 处理兑换结果
	 * 
	 * @param response
	 */
	private void dealExchangeResult(ApiCoinOrder.CoinOrderResponse response) {
		String userName = mReciverNameView.getText().toString();
		String mobile = mReciverNumberView.getText().toString();
		// The region text and the detail address are joined with no separator.
		String address = mTextSelectAddress.getText().toString()+mAddressView.getText().toString();

		// Only the first gift entry of the response is used.
		ApiCoinOrder.GiftInfo giftInfo = (ApiCoinOrder.GiftInfo) response.getmGiftInfo().get(0);

		OrderEntity orderEntity = new OrderEntity();
		orderEntity.setGiftName(giftInfo.getGiftName());
		orderEntity.setGiftPic(giftInfo.getGiftPic());
		orderEntity.setDeliveryName(userName);
		orderEntity.setDeliveryNumber(mobile);
		orderEntity.setDeliveryAddress(address);
		orderEntity.setOrderDate(response.getCreateTime());
		orderEntity.setOrderCode(response.getOrderCode());

		Intent intent = new Intent(this, OrderResultActivity.class);
		intent.putExtra("order", orderEntity);
		startActivity(intent);
		// Closing here means that pressing back from the result screen does not return to the
		// filled-in form.
		finish();

	}
	/**
	 * 获取会员信息
	 */
	private void getMemberIntegral(String number) {
				// The dialog is hidden when the lookup's final callback arrives.
				showLoadingDialog(R.string.check_coin_or_register);

		NetRequestControl control = new NetRequestControl();
		control.coinUser(this, number, new ApiResultListener<ApiCoinUser.UserCoinResponse>() {

			@Override
			public void onResult(ApiCoinUser.UserCoinResponse t, boolean isFinished) {
				if(isFinished){
					ExchangeActivity.this.hideLoadingDialog();
				}
				switch (t.getRetCode()) {
				case 0:
					// Compares the member's valid gold with the gift cost taken from the intent;
					// for example, 80 against a cost of 100 shows the not-enough toast. The toast
					// is only a warning: the exchange button stays usable.
					if (t.getValidGold() < mGiftCoin) {
						Utils.toast(ExchangeActivity.this,R.string.coin_not_enough);
					}
					break;
				default:
					onNetErrorResponse(t.getResponseCode());
					break;
				}
			}
		});

	}

	/**
	 * 监听密码输入事件的适配器
	 */
	private class TextFliter implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing any code hides the get-code label and stops the countdown. Clearing the field
			// shows the label again with its initial text, which lets the next tap start a fresh
			// countdown. Removing message 1 drops an update already queued, so it cannot overwrite
			// the reset label.
			String pwd = s.toString();
			if (!TextUtils.isEmpty(pwd)) {
				mGetPwdView.setVisibility(View.GONE);
				if (mTimer != null) {
					mHandler.removeMessages(1);
					mTimer.cancel();
					mTimer = null;
				}

			} else {
				mGetPwdView.setVisibility(View.VISIBLE);
				mGetPwdView.setText(R.string.get_verify_pwd);
				if (mTimer != null) {
					mHandler.removeMessages(1);
					mTimer.cancel();
					mTimer = null;
				}

			}
		}

	}

	/**
	 * 提示倒计时
	 */
	private class RemindTask extends TimerTask {
		public void run() {
			// When the count reaches 0 it resets to 60 and keeps ticking. Only TextFliter or
			// onDestroy stops the timer.
			TIME_OUT--;
			if (TIME_OUT == 0) {
				TIME_OUT = 60;
			}
			// This runs on the Timer thread, so the label update is handed to mHandler instead of
			// touching the view here.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);

		}
	}
	

	/**
	 * 监听联系人手机号输入
	 */
	private class PhoneTextFiliter implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 输入手机后查询用户金币信息比较。
			String phoneNum = s.toString();
			// The balance is looked up every time an edit leaves exactly 11 characters, so
			// replacing one digit of a full number queries again.
			if (phoneNum.length() == 11) {
				getMemberIntegral(phoneNum);
			}
		}
	}
	
	private TextWatcher descAddressWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts characters while ignoring spaces, but cuts the raw text to its first 200
			// characters. For example, 150 letters plus 60 spaces pass untouched, while 201
			// letters are cut to 200. The setText below calls this method again; that second call
			// finds at most 200 characters and stops.
			int len = s.toString().replace(" ", "").length();
			if (len > 200) {
					Utils.toast(ExchangeActivity.this, R.string.delivery_detail_address_max_length);

				mAddressView.setText(s.subSequence(0, 200));
				mAddressView.setSelection(200);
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

}
