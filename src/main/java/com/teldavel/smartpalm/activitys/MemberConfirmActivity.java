/*
 * Shows a member's details for the phone number passed in bundle_contact_num, with edit,
 * add-member and add-coin actions. The local contact table is read first; on a miss the server is
 * asked by number, and its response fills the same views. Both paths meet in mContactEntity, which
 * the add-coin button needs. mHandler orders the database read before the view update on the main
 * thread. Editing registers a content observer on the contact table, so the view reloads from the
 * database after changes there, and onDestroy removes it.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.net.api.ApiGetContactByNumber;
import com.teldavel.smartpalm.net.api.Contact;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.utils.Utils;

public class MemberConfirmActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Message sent once the local lookup has set mContactEntity, whether or not it found a record.
	 */
	private static final int MSG_GET_MEMBER_DB = 1;
	private String mPhoneNumber;
	private TextView mMemberPhoneNumber;
	private TextView mBabyBirthday;
	private TextView mMemberAddress;
	private TextView mBelongDietitian;

	private ScrollView mScrollView;
	private Button mBtnEditMember;
	private Button mBtnAddCoin;
	private Button mBtnAddMember;
	private LinearLayout mLayoutNotMember;

	/**
	 * Member data shared by both load paths and by the add-coin check. It is null while loading,
	 * or after a server error when no local record exists.
	 */
	private ContactEntity mContactEntity;

	/**
	 * Created on the main thread, so both the posted database read and this message run there, in
	 * the order they were posted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_MEMBER_DB:
				if (mContactEntity == null) {
					// Not in the local database, ask the server
					getMemberByPhoneNumber();
					// Edit is offered only for members found in the local table.
					mBtnEditMember.setVisibility(View.GONE);
				} else {
					setDataByContactEntity();
					mBtnEditMember.setVisibility(View.VISIBLE);
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_confirm);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.title_member_confirm);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		// Without a phone number there is nothing to look up, so the screen closes before any view
		// setup.
		mPhoneNumber = getIntent().getStringExtra("bundle_contact_num");
		if (TextUtils.isEmpty(mPhoneNumber)) {
			finish();
		} else {
			initView();
			getMemberFromDB();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mUpdateObserver);
	}

	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scroll_view_member_info);
		mLayoutNotMember = (LinearLayout) findViewById(R.id.layout_not_member);
		mMemberPhoneNumber = (TextView) findViewById(R.id.tv_confirm_phone_number);
		mBabyBirthday = (TextView) findViewById(R.id.tv_confirm_baby_birthday);
		mMemberAddress = (TextView) findViewById(R.id.tv_confirm_member_address);
		mBelongDietitian = (TextView) findViewById(R.id.tv_confirm_belong_dietitian);
		mBtnEditMember = (Button) findViewById(R.id.btn_edit_member);
		mBtnAddCoin = (Button) findViewById(R.id.btn_add_coin);
		mBtnAddMember = (Button) findViewById(R.id.btn_add_member);
		mBtnEditMember.setOnClickListener(this);
		mBtnAddCoin.setOnClickListener(this);
		mBtnAddMember.setOnClickListener(this);
		mMemberPhoneNumber.setText(mPhoneNumber);
	}

	private void getMemberFromDB() {
		// The read is posted rather than run inline, so it happens after onCreate returns, still
		// on the main thread. The follow-up message then picks the display path.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ApiContactDb apiContactDb = new ApiContactDb(MemberConfirmActivity.this);
				mContactEntity = apiContactDb.getContact(mPhoneNumber);
				mHandler.sendEmptyMessage(MSG_GET_MEMBER_DB);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_member:
			Intent addMemberIntent = new Intent(MemberConfirmActivity.this, AddMemberActivity.class);
			addMemberIntent.putExtra("bundle_contact_num", mPhoneNumber);
			startActivity(addMemberIntent);
			finish();
			break;
		case R.id.btn_edit_member:

			// Unregistering first keeps repeated taps from registering the observer twice. The
			// observer watches the contact URI and its descendants.
			getContentResolver().unregisterContentObserver(mUpdateObserver);
			getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, true, mUpdateObserver);
			Intent intentUpdate = new Intent(MemberConfirmActivity.this, AddMemberActivity.class);
			intentUpdate.putExtra("bundle_contact_num", mPhoneNumber);
			// Unlike the add-member path, this one does not finish, so the observer can refresh
			// this screen after the contact table changes.
			intentUpdate.putExtra("update", true);
			intentUpdate.putExtra("update_tag", 2);
			startActivity(intentUpdate);
			break;
		case R.id.btn_add_coin:
			if (mContactEntity == null) {
				Utils.toast(MemberConfirmActivity.this, R.string.warn_member_info_error);
				return;
			} else {
				// Coins are refused only when three things hold: the birthday is missing or not
				// positive, the shown owner equals the nick_name preference, and getState() is 0.
				// With any other owner the intent still goes ahead.
				Long birthday = mContactEntity.getBirthday();
				if (birthday == null || birthday <= 0) {
					String dietitianName = SharedPreferencesUtils.getStringPreference(this,
							"nick_name", "");
					if (dietitianName.equals(mBelongDietitian.getText().toString())
							&& mContactEntity.getState() == 0) {
						Utils.toast(MemberConfirmActivity.this,
								R.string.warn_not_coin_without_birthday);
						return;
					}
				}
			}
			// Name and birthday come from mContactEntity, which for a server result holds just
			// those two fields.
			Intent addCoinIntent = new Intent(this, AddCoinActivity.class);
			addCoinIntent.putExtra("number_enable", false);
			addCoinIntent.putExtra("contact_number", mPhoneNumber);
			addCoinIntent.putExtra("contact_name", mContactEntity.getName());
			addCoinIntent.putExtra("contact_birthday", mContactEntity.getBirthday());
			startActivity(addCoinIntent);
			finish();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private void setDataByContact(Contact contact, String dietitianName) {
		// A birthday that formats to an empty string shows the default text.
		String bbDate = TimeUtils.dateToString(contact.getBabyBirthday());
		mBabyBirthday.setText(TextUtils.isEmpty(bbDate) ? getString(R.string.default_baby_birthday)
				: bbDate);
		String province = contact.getCons_cprovincename() == null ? ""
				: contact.getCons_cprovincename();
		String city = contact.getCons_ccityname() == null ? "" : contact.getCons_ccityname();
		String area = contact.getCons_careaname() == null ? "" : contact.getCons_careaname();
		String town = contact.getCons_ctownsname() == null ? "" : contact.getCons_ctownsname();
		String address = contact.getCons_address() == null ? "" : contact.getCons_address();
		// Null address parts become empty strings and are joined without separators. For example,
		// province A, city B and nulls for the rest give AB, and an all-empty result shows the
		// default address.
		String generalAddress = province + city + area + town + address;
		mMemberAddress.setText(TextUtils.isEmpty(generalAddress.trim()) ? getString(R.string.default_member_address) : generalAddress.trim());
		mBelongDietitian.setText(dietitianName);

		// Replaces mContactEntity with a new object holding only birthday and name, enough for the
		// add-coin check and intent. The server-side owner name is shown but not stored in it.
		mContactEntity = new ContactEntity();
		mContactEntity.setBirthday(contact.getBabyBirthday());
		mContactEntity.setName(contact.getBabyName());
	}

	private void setDataByContactEntity() {
		if (mContactEntity != null) {
			// A null birthday shows the default text; any other value is formatted.
			String birthday = mContactEntity.getBirthday() == null ? getString(R.string.default_baby_birthday)
					: TimeUtils.dateToString(mContactEntity.getBirthday());
			mBabyBirthday.setText(birthday);
			String province = mContactEntity.getProvinceName() == null ? "" : mContactEntity
					.getProvinceName();
			String city = mContactEntity.getCityName() == null ? "" : mContactEntity.getCityName();
			String area = mContactEntity.getAreaName() == null ? "" : mContactEntity.getAreaName();
			String town = mContactEntity.getTownName() == null ? "" : mContactEntity.getTownName();
			String address = mContactEntity.getAddress() == null ? "" : mContactEntity.getAddress();
			String generalAddress = province + city + area + town + address;
			mMemberAddress.setText(TextUtils.isEmpty(generalAddress.trim()) ? getString(R.string.default_member_address)
					: generalAddress.trim());
			// The owner text for a local record is the nick_name preference. For these records the
			// add-coin owner check therefore compares the preference with itself.
			String dietitianName = SharedPreferencesUtils.getStringPreference(this, "nick_name",
					"");
			mBelongDietitian.setText(dietitianName);
		}
	}

	private void getMemberByPhoneNumber() {
		showLoadingDialog(R.string.info_get_member);
		new NetRequestControl().getContactWithUserByNumber(MemberConfirmActivity.this,
				mPhoneNumber,
				new ApiResultListener<ApiGetContactByNumber.ContactWithUserResponse>() {
					@Override
					public void onResult(ApiGetContactByNumber.ContactWithUserResponse response, boolean isFinished) {
						// The loading dialog is dismissed only for a finished result.
						if (isFinished)
							hideLoadingDialog();
						switch (response.getRetCode()) {
						case 0:
							if (response.getContact() != null) {
								// The owner name comes from getPartyOfUser().getUsername() when
								// present; otherwise null is passed and the owner field shows
								// empty.
								setDataByContact(
										response.getContact(),
										response.getPartyOfUser() != null ? response
												.getPartyOfUser().getUsername() : null);
							} else {
								// An unknown number still gets an empty entity, so add-coin
								// reaches the birthday check instead of the null-entity warning.
								mContactEntity = new ContactEntity();
								mContactEntity.setName(null);
								mContactEntity.setBirthday(null);
							}
							break;
						default:
							onNetErrorResponse(response.getRetCode());
							break;
						}
					}
				});
	}

	private ContentObserver mUpdateObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Changes this observer itself caused are ignored. Others reload from the local table,
			// which also re-runs the edit-button visibility choice.
			if (!selfChange) {
				getMemberFromDB();
			}
		}
	};
}
