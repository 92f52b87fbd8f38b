/*
 * Screen that either creates a new member or edits one loaded from the local contact database,
 * chosen by the boolean UPDATE intent extra. The birthday, next-buy-date and address pickers
 * return their values through onActivityResult. Picked values are kept as view tags: address ids
 * and names on the address text view, the service status and back-reason code on the status text
 * view, and the introducer choice index on its layout. In add mode, text watchers look up an
 * 11-digit number on the server and set addExist, which later decides between the addContact and
 * addContact2 requests. On submit, setMemberInfo validates the form, fills a ContactEntity and
 * hands it to addMember; the network callbacks hide the loading dialog and then open
 * MemberDetailActivity or close the screen.
 */
package com.teldavel.smartpalm.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.net.api.ApiContactAdd;
import com.teldavel.smartpalm.net.api.ApiContactBackReasons;
import com.teldavel.smartpalm.net.api.ApiGetContactByNumber;
import com.teldavel.smartpalm.net.api.BackReason;
import com.teldavel.smartpalm.net.api.Contact;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.utils.Utils;

import java.util.List;

public class AddMemberActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to send
	 * each returned extra to the birthday label, the next-buy-date label or the address tags.
	 */
	private static final int REQUEST_CODE_BIRTHDAY = 2;
	private static final int REQUEST_CODE_BUY_DATE = 3;
	private static final int REQUEST_CODE_ADDRESS = 4;
	
	/**
	 * Intent extra keys: UPDATE turns on edit mode, and UPDATE_TAG picks what happens after a
	 * successful update.
	 */
	public static final String UPDATE = "update";
	public static final String UPDATE_TAG = "update_tag";
	/**
	 * uploadUpdateContact compares updateTag with 1, the value of MEMBER_DETAIL, to decide whether
	 * to open the detail screen; any other value, such as MEMBER_CONFIRM, just closes this screen.
	 */
	public static final int MEMBER_DETAIL = 1;
	public static final int MEMBER_CONFIRM = 2;
	
	private EditText mEditMemberName;
	private EditText mEditMemberNumber;
	private TextView mTextSelectAddress;
	private EditText mEditDescAddress;
	private EditText mEditDescribe;
	private Button mBtnAdd;
	
	private TextView mTextBabyBirthday;
	private TextView mTextNextBuyDate;
	private View mLayoutBabyBirthday;
	private View mLayoutNextBuyDate;
	
	private LinearLayout mLayoutIntr;
	private LinearLayout mLayoutIsIntr;
	private LinearLayout mLayoutIntrCode;
	private TextView mTextIsIntr;
	private EditText mEditIntrCode;

	private LinearLayout mLayoutServiceStatus;
	private TextView mTextServiceStatus;

	/**
	 * Reset to false at the start of each number lookup and set true only when the server knows
	 * the number but reports no dietitian id above 0; addMember then sends addContact2 instead of
	 * addContact.
	 */
	private boolean addExist = false;
	private boolean update = false;
	/**
	 * Contact loaded in edit mode and changed in place by setMemberInfo, so fields the form never
	 * touches, such as level, keep their stored values. It stays null when the number is empty or
	 * not found, and a fresh entity is built instead.
	 */
	private ContactEntity updateContact;
	private int updateTag;
	/**
	 * Cache of back reasons: null until the first successful fetch, after which getBackReasons
	 * opens the picker from the cache without another request.
	 */
	private List<BackReason> backReasons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.title_add_member));
		ImageView back = (ImageView) findViewById(R.id.back);
		
		mEditMemberName = (EditText) findViewById(R.id.edit_add_member_name);
		mEditMemberNumber = (EditText) findViewById(R.id.edit_add_member_number);
		mTextSelectAddress = (TextView) findViewById(R.id.tv_select_address);
		mEditDescAddress = (EditText) findViewById(R.id.edit_desc_address);
		mEditDescribe = (EditText) findViewById(R.id.edit_detail_member_describe);
		mBtnAdd = (Button) findViewById(R.id.btn_add_member);
		
		mTextBabyBirthday = (TextView) findViewById(R.id.tv_member_baby_birthday);
		mTextNextBuyDate = (TextView) findViewById(R.id.tv_member_next_buy_date);
		mLayoutBabyBirthday = findViewById(R.id.layout_member_baby_birthday);
		mLayoutNextBuyDate = findViewById(R.id.layout_member_next_buy_date);
		
		mLayoutIntr = (LinearLayout) findViewById(R.id.layout_member_intr);
		mLayoutIsIntr = (LinearLayout) findViewById(R.id.layout_member_is_intr);
		mLayoutIntrCode = (LinearLayout) findViewById(R.id.layout_member_intr_code);
		mTextIsIntr = (TextView) findViewById(R.id.tv_member_is_intr);
		mEditIntrCode = (EditText) findViewById(R.id.edit_member_intr_code);
		
		mLayoutServiceStatus = (LinearLayout) findViewById(R.id.layout_member_service_status);
		mTextServiceStatus = (TextView) findViewById(R.id.tv_member_service_status);
		
		back.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
		mLayoutBabyBirthday.setOnClickListener(this);
		mLayoutNextBuyDate.setOnClickListener(this);
		mTextSelectAddress.setOnClickListener(this);
		mLayoutIsIntr.setOnClickListener(this);
		mTextServiceStatus.setOnClickListener(this);
		
		mEditMemberName.addTextChangedListener(memberNameWatcher);
		mEditDescAddress.addTextChangedListener(descAddressWatcher);
		mEditDescribe.addTextChangedListener(descirbeWatcher);
		
		//服务状态、介绍人只有归属会员可见
		mLayoutServiceStatus.setVisibility(View.GONE);
		//默认状态不显示介绍人编码栏
		mLayoutIntr.setVisibility(View.VISIBLE);
		mLayoutIntrCode.setVisibility(View.GONE);
		// The tag is an index into member_is_intr_status: 1 is the default and keeps the code row
		// hidden, while 0 shows the row and makes setMemberInfo require an introducer code.
		mLayoutIsIntr.setTag(Integer.valueOf(1));
		mTextIsIntr.setText(getResources().getStringArray(R.array.member_is_intr_status)[1]);
		
		Intent intent = getIntent();
		update = intent.getBooleanExtra(UPDATE, false);
		// Edit mode hides the introducer section and fills the form from the database. No number
		// or introducer watcher is attached in this mode, so no server lookups run.
		if(update) {
			title.setText(R.string.title_update_member);
			mLayoutIntr.setVisibility(View.GONE);
			String contactNum = intent.getStringExtra("bundle_contact_num");
			getMemberFromDB(contactNum);
			updateTag = intent.getIntExtra(UPDATE_TAG, MEMBER_DETAIL);
		} else {
			// In a new form all four address ids start at -1, which setMemberInfo turns into null.
			// The name tags stay unset and read back as null.
			mTextSelectAddress.setTag(R.id.province_id, Long.valueOf(-1));
			mTextSelectAddress.setTag(R.id.city_id, Long.valueOf(-1));
			mTextSelectAddress.setTag(R.id.county_id, Long.valueOf(-1));
			mTextSelectAddress.setTag(R.id.town_id, Long.valueOf(-1));
			// The prefilled number is set before the watcher is attached, so filling it in does
			// not start a server lookup.
			String number = intent.getStringExtra("bundle_contact_num");
			mEditMemberNumber.setText(number);
			//如果为添加新会员的话，才设置手机号码变化监听器
			mEditMemberNumber.addTextChangedListener(memberNumberWatcher);
			mEditIntrCode.addTextChangedListener(intrCodeWatcher);
		}
	}
	
	/**
	 * Fills the form from the stored contact. An empty number or a missing record leaves the form
	 * blank and updateContact null.
	 */
	private void getMemberFromDB(String contactNumber) {
		if(!TextUtils.isEmpty(contactNumber)) {
			ApiContactDb contactDb = new ApiContactDb(this);
			updateContact = contactDb.getContact(contactNumber);
			if(updateContact != null) {
				mEditMemberName.setText(updateContact.getName());
				mEditMemberNumber.setText(updateContact.getNumber());
				// The number field is locked here, which is why checkInputInfoFormat skips every
				// number check when update is true.
				mEditMemberNumber.setEnabled(false);
				mEditMemberNumber.setTextColor(getResources().getColor(R.color.light_gray));
				if(updateContact.getBirthday() != null) {
					mTextBabyBirthday.setText(TimeUtils.dateToString(updateContact.getBirthday()));
				}
				if(updateContact.getNextSaleDate() != null) {
					mTextNextBuyDate.setText(TimeUtils.dateToString(updateContact.getNextSaleDate()));
				}
				// Only level 0 contacts get the service status row. For other levels the row stays
				// GONE, and setMemberInfo leaves their service type and back reason as they were.
				if(updateContact.getLevel() == 0) {
					setMemberServiceStatus(updateContact.getServiceType(), updateContact.getBackReason());
				}
				// Null parts become "" so that concatenating them never inserts the text "null".
				// If all four are empty, the placeholder prompt is shown instead.
				String provinceName = updateContact.getProvinceName() == null ? "" : updateContact.getProvinceName();
				String cityName = updateContact.getCityName() == null ? "" : updateContact.getCityName();
				String areaName = updateContact.getAreaName() == null ? "" : updateContact.getAreaName();
				String townName = updateContact.getTownName() == null ? "" : updateContact.getTownName();
				String detailAddress = updateContact.getAddress() == null ? "" : updateContact.getAddress();
				String memberAddress = provinceName + cityName + areaName + townName;
				mTextSelectAddress.setText(TextUtils.isEmpty(memberAddress) ? getString(R.string.desc_select_address) : memberAddress);
				// These tag slots are the same ones onActivityResult writes, so setMemberInfo
				// reads them the same way whether they came from the database or the picker.
				mTextSelectAddress.setTag(R.id.province_id, updateContact.getProvinceId());
				mTextSelectAddress.setTag(R.id.city_id, updateContact.getCityId());
				mTextSelectAddress.setTag(R.id.county_id, updateContact.getAreaId());
				mTextSelectAddress.setTag(R.id.town_id, updateContact.getTownId());
				mTextSelectAddress.setTag(R.id.province_name, updateContact.getProvinceName());
				mTextSelectAddress.setTag(R.id.city_name, updateContact.getCityName());
				mTextSelectAddress.setTag(R.id.county_name, updateContact.getAreaName());
				mTextSelectAddress.setTag(R.id.town_name, updateContact.getTownName());
				mEditDescAddress.setText(detailAddress);
			    mEditDescribe.setText(updateContact.getDescribe());
			}
		}
	}
	
	//服务状态，level为0时显示
	private void setMemberServiceStatus(String serviceType, String backReasonCode) {
		// An empty or "A" type shows the first entry with no reason. Any other type shows the
		// second entry, tags it "B" and keeps the reason code. This runs during initView while
		// backReasons is still null, so getBackReasons fetches the list and then rewrites the
		// label as "status   ( caption )".
		String[] types = getResources().getStringArray(R.array.member_service_status);
		if(TextUtils.isEmpty(serviceType) || serviceType.equals("A")) {
			mTextServiceStatus.setText(types[0]);
			mTextServiceStatus.setTag(R.id.service_status, "A");
			mTextServiceStatus.setTag(R.id.back_reason, null);
		} else {
			mTextServiceStatus.setText(types[1]);
			mTextServiceStatus.setTag(R.id.service_status, "B");
			mTextServiceStatus.setTag(R.id.back_reason, backReasonCode);
			getBackReasons(backReasonCode);
		}
		mLayoutServiceStatus.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_member_baby_birthday:
			Intent intentBirthday = new Intent(this, DatePickerActivity.class);
			intentBirthday.putExtra("type", 1);
			startActivityForResult(intentBirthday, REQUEST_CODE_BIRTHDAY);
			break;
		case R.id.layout_member_next_buy_date:
			Intent intentNextBuyDate = new Intent(this, DatePickerActivity.class);
			intentNextBuyDate.putExtra("type", 2);
			startActivityForResult(intentNextBuyDate, REQUEST_CODE_BUY_DATE);
			break;
		case R.id.layout_member_is_intr:
			// The tag holds the index picked last time, so the dialog opens with that item already
			// checked.
			int checkedIsIntrItem = (Integer) v.getTag();
			selectMemberIsIntr(checkedIsIntrItem);
			break;
		case R.id.tv_member_service_status:
			selectMemberServiceStatus();
			break;
		case R.id.tv_select_address:
			Intent intentAddress = new Intent(this, SelectAddressActivity.class);
			startActivityForResult(intentAddress, REQUEST_CODE_ADDRESS);
			break;
		case R.id.btn_add_member:
			setMemberInfo();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void selectMemberIsIntr(int checkedItem) {
		new AlertDialog.Builder(this).setSingleChoiceItems(R.array.member_is_intr_status, checkedItem,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLayoutIsIntr.setTag(Integer.valueOf(which));
						mTextIsIntr.setText(getResources().getStringArray(R.array.member_is_intr_status)[which]);
						// Index 0 means the member has an introducer, so only then is the code row
						// shown.
						mLayoutIntrCode.setVisibility((which == 0) ? View.VISIBLE : View.GONE);
						dialog.dismiss();
					}
				}).create().show();
	}
	
	private void selectMemberServiceStatus() {
		// No item is preselected (-1). Picking the second item clears the reason and calls
		// getBackReasons(null), which opens the reason picker from the cache or fetches first.
		// Until a reason is picked, status "B" with an empty reason stops setMemberInfo from
		// saving.
		new AlertDialog.Builder(this).setSingleChoiceItems(R.array.member_service_status, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTextServiceStatus.setText(getResources().getStringArray(R.array.member_service_status)[which]);
						if(which == 0) {
							mTextServiceStatus.setTag(R.id.service_status, "A");
							mTextServiceStatus.setTag(R.id.back_reason, null);
						} else {
							mTextServiceStatus.setTag(R.id.service_status, "B");
							mTextServiceStatus.setTag(R.id.back_reason, null);
							getBackReasons(null);
						}
						dialog.dismiss();
					}
				}).create().show();
	}

	private void selectMemberBackReasons() {
		if (backReasons == null || backReasons.size() == 0) {
			Utils.toast(AddMemberActivity.this, R.string.back_reasons_null);
		} else {
			// Captions are built in list order, so the picked index `which` maps straight back to
			// backReasons.get(which).
			String[] reasons = new String[backReasons.size()];
			for (int i = 0; i < backReasons.size(); i++) {
				reasons[i] = backReasons.get(i).getCapt_cs();
			}
			// The dialog cannot be cancelled, so once it opens the user must pick a reason.
			new AlertDialog.Builder(this).setSingleChoiceItems(reasons, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					BackReason backReason = backReasons.get(which);
					String reasonCode = backReason.getCapt_code();
					// Reason code "E" also opens the address picker, whose result replaces the
					// address tags in onActivityResult. The status label and tags below are
					// updated either way.
					if (reasonCode.equals("E")) {
						Intent intentAddress = new Intent(AddMemberActivity.this, SelectAddressActivity.class);
						startActivityForResult(intentAddress, REQUEST_CODE_ADDRESS);
					}
					String serviceStatus = getResources().getStringArray(R.array.member_service_status)[1];
					String reason = backReason.getCapt_cs();
					mTextServiceStatus.setText(new StringBuilder(serviceStatus).append("   ( ").append(reason).append(" )").toString());
					mTextServiceStatus.setTag(R.id.service_status, "B");
					mTextServiceStatus.setTag(R.id.back_reason, backReason.getCapt_code());
					dialog.dismiss();
				}
			}).setCancelable(false).create().show();
		}
	}
	
	/**
	 * With a cached list this opens the picker at once. Otherwise it fetches the reasons under a
	 * loading dialog that cannot be cancelled.
	 */
	private void getBackReasons(final String backReasonCode) {
		if(backReasons != null) {
			selectMemberBackReasons();
		} else {
			showLoadingDialog(R.string.loading_get_backreason, false);
			new NetRequestControl().getContactBackReasons(this, new ApiResultListener<ApiContactBackReasons.ContactBackReasonsResponse>() {
						@Override
						public void onResult(ApiContactBackReasons.ContactBackReasonsResponse t, boolean isFinished) {
							// The dialog is hidden only when isFinished is true, but the response
							// is handled in both cases.
							if (isFinished) {
								hideLoadingDialog();
							}
							if (t.getRetCode() == 0) {
								backReasons = t.getBackReasons();
								// A null code means the user asked to choose a reason, so the
								// picker opens. A non-null code restores the label for a stored
								// reason, and getBackReasonByCode falls back to the first caption
								// when the code is not in the list.
								if(backReasonCode == null) {
									selectMemberBackReasons();
								} else {
									String serviceStatus = getResources().getStringArray(R.array.member_service_status)[1];
									String reason = getBackReasonByCode(backReasonCode); 
									mTextServiceStatus.setText(new StringBuilder(serviceStatus).append("   ( ").append(reason).append(" )").toString());
								}
							} else {
								Utils.toast(AddMemberActivity.this, R.string.get_back_reasons_error);
							}
						}
					});
		}
		
	}
	
	/**
	 * Reads the form, validates it, fills an entity (the loaded one in edit mode) and passes it to
	 * addMember. Each failed check shows a toast and returns without sending anything.
	 */
	private void setMemberInfo() {
		
		String memberName = mEditMemberName.getText().toString().trim();
		String memberNumber = mEditMemberNumber.getText().toString();
		String strBirthday = mTextBabyBirthday.getText().toString();
		String strNextBuyDate = mTextNextBuyDate.getText().toString();
		String strDetailAddress = mTextSelectAddress.getText().toString();
		// Every space is removed, not just leading and trailing ones: "Room 5" becomes "Room5".
		// The name is only trimmed.
		String detailAddress = mEditDescAddress.getText().toString().replace(" ", "");
		String describe = mEditDescribe.getText().toString().replace(" ", "");
		int tagIsIntr = (Integer)mLayoutIsIntr.getTag();
		String intrNumber = mEditIntrCode.getText().toString();
		
		// Checks the name, the number (add mode only) and the birthday; the first failure shows
		// its toast and stops the submit.
		if (checkInputInfoFormat(memberName, memberNumber, strDetailAddress, strBirthday)) {
			ContactEntity contactEntity;
			if (updateContact != null && update) {
				contactEntity = updateContact;
			} else {
				contactEntity = new ContactEntity();
			}
			contactEntity.setName(memberName);
			contactEntity.setNumber(memberNumber);
			// An introducer number is read only for a new member who chose index 0. A missing code
			// or one that is not 11 characters aborts the submit.
			if(!update && tagIsIntr == 0) {
				if(!checkIntrCode(intrNumber)) {
					return;
				}
				contactEntity.setIntrNumber(intrNumber);
			}
			
			// Ids come from the -1 seed in initView, from getMemberFromDB, or from
			// onActivityResult, where getLongExtra returns -1 when an extra is absent.
			Long provinceId = (Long) mTextSelectAddress.getTag(R.id.province_id);
			Long cityId = (Long) mTextSelectAddress.getTag(R.id.city_id);
			Long areaId = (Long) mTextSelectAddress.getTag(R.id.county_id);
			Long townId = (Long) mTextSelectAddress.getTag(R.id.town_id);
			// 0、-1或未设置时表示未选择
			contactEntity.setProvinceId(provinceId == null || provinceId == 0L || provinceId == -1L ? null : provinceId);
			contactEntity.setCityId(cityId == null || cityId == 0L || cityId == -1L ? null : cityId);
			contactEntity.setAreaId(areaId == null || areaId == 0L || areaId == -1L ? null : areaId);
			contactEntity.setTownId(townId == null || townId == 0L || townId == -1L ? null : townId);
			// 获得选中省市县的名称
			contactEntity.setProvinceName((String) mTextSelectAddress.getTag(R.id.province_name));
			contactEntity.setCityName((String) mTextSelectAddress.getTag(R.id.city_name));
			contactEntity.setAreaName((String) mTextSelectAddress.getTag(R.id.county_name));
			contactEntity.setTownName((String) mTextSelectAddress.getTag(R.id.town_name));
			
			contactEntity.setAddress(detailAddress);
			contactEntity.setDescribe(describe);
			// The birthday is known to be non-empty because validation passed. The next buy date
			// is optional and is stored as 0L when left blank.
			contactEntity.setBirthday(TimeUtils.dateToMillion(strBirthday));
			if (!TextUtils.isEmpty(strNextBuyDate)) {
				contactEntity.setNextSaleDate(TimeUtils.dateToMillion(strNextBuyDate));
			} else {
				contactEntity.setNextSaleDate(0L);
			}
			
			// Edit mode writes the status tags only for level 0 contacts and refuses "B" without a
			// reason. Add mode always starts a member as "A" with no reason and stamps the bind
			// date with the current time.
			if(update) {
				if(contactEntity.getLevel() == 0) {
					String serviceType = (String)mTextServiceStatus.getTag(R.id.service_status);
					String backReason = (String)mTextServiceStatus.getTag(R.id.back_reason);
					if ("B".equals(serviceType) && TextUtils.isEmpty(backReason)) {
						Utils.toast(AddMemberActivity.this, R.string.warn_back_reason_null);
						return;
					}
					contactEntity.setServiceType(serviceType);
					contactEntity.setBackReason(backReason);
				}
			} else {
				contactEntity.setServiceType("A");
				contactEntity.setBackReason(null);
				contactEntity.setBindDate(System.currentTimeMillis());
			}
			addMember(contactEntity);
		}
	}

	/**
	 * Edit mode sends an update. Add mode sends addContact2 when the number lookup set addExist,
	 * and addContact otherwise.
	 */
	private void addMember(ContactEntity contactEntity) {
		if (update) {
			uploadUpdateContact(contactEntity);
		} else if (addExist) {
			uploadAddContact2(contactEntity);
		} else {
			uploadAddContact(contactEntity);
		}
	}

	/**
	 * On success with updateTag 1, it shows a toast that depends on whether the new service type
	 * is "B", opens MemberDetailActivity with that flag in update_back_member, and closes. Any
	 * other updateTag just closes. A failure shows a network error toast.
	 */
	private void uploadUpdateContact(final ContactEntity entity) {
		showLoadingDialog(R.string.update_contact_ing);
		new NetRequestControl().updateContact(this, null, entity,
				new ApiResultListener<ApiContactAdd.ContactResponse>() {

					@Override
					public void onResult(ApiContactAdd.ContactResponse t, boolean isFinished) {
						if (isFinished) {
							hideLoadingDialog();
						}
						if (t.getRetCode() == 0) {
							// Once the activity is finishing, no toast is shown and no screen is
							// started.
							if (AddMemberActivity.this == null || isFinishing()) {
								return;
							}
							if(updateTag == 1) {
								if ("B".equals(entity.getServiceType())) {
									Utils.toast(AddMemberActivity.this, R.string.info_update_return_member_success);
									Intent intent = new Intent(AddMemberActivity.this, MemberDetailActivity.class);
									intent.putExtra("update_back_member", true);
									startActivity(intent);
									finish();
								} else {
									Utils.toast(AddMemberActivity.this, R.string.info_update_member_success);
									Intent intent = new Intent(AddMemberActivity.this, MemberDetailActivity.class);
									intent.putExtra("update_back_member", false);
									startActivity(intent);
									finish();
								}
							} else {
								finish();
							}
						} else {
							if (AddMemberActivity.this == null || isFinishing()) {
								return;
							}
							Utils.toast(AddMemberActivity.this, R.string.update_contact_net_error);
						}
					}
				});
	}

	/**
	 * addContact and addContact2 share doAddContactResponse and differ only in the
	 * NetRequestControl method they call.
	 */
	private void uploadAddContact(final ContactEntity entity) {
		showLoadingDialog(R.string.add_contact_ing);
		new NetRequestControl().addContact(this, null, entity, new ApiResultListener<ApiContactAdd.ContactResponse>() {

			@Override
			public void onResult(ApiContactAdd.ContactResponse t, boolean isFinished) {
				doAddContactResponse(entity, t, isFinished);
			}
		});
	}

	private void uploadAddContact2(final ContactEntity entity) {
		showLoadingDialog(R.string.add_contact_ing);
		new NetRequestControl().addContact2(this, null, entity, new ApiResultListener<ApiContactAdd.ContactResponse>() {

			@Override
			public void onResult(ApiContactAdd.ContactResponse t, boolean isFinished) {
				doAddContactResponse(entity, t, isFinished);
			}
		});
	}

	/**
	 * On success the server's contact id, plus the entered name and number, are passed to
	 * MemberDetailActivity, and this screen closes. On failure, code 301 shows add_contact_error
	 * and every other code shows the network error.
	 */
	private void doAddContactResponse(final ContactEntity entity, ApiContactAdd.ContactResponse t, boolean isFinished) {
		if (isFinished) {
			hideLoadingDialog();
		}
		int toastResId;
		if (t.getRetCode() == 0) {
			if (AddMemberActivity.this == null || isFinishing()) {
				return;
			}
			toastResId = R.string.info_add_member_success;
			Utils.toast(AddMemberActivity.this, toastResId);
			int resultId = t.getContactId();
			
			Intent intent = new Intent(AddMemberActivity.this, MemberDetailActivity.class);
			intent.putExtra("bundle_contact_id", resultId);
			intent.putExtra("bundle_contact_name", entity.getName());
			intent.putExtra("bundle_contact_num", entity.getNumber());
			startActivity(intent);
			finish();
		} else {
			toastResId = R.string.add_contact_net_error;
			if (t.getRetCode() == 301) {
				toastResId = R.string.add_contact_error;
			}
			if (AddMemberActivity.this == null || isFinishing()) {
				return;
			}

			Utils.toast(AddMemberActivity.this, toastResId);
		}
	}

	/**
	 * Exactly 11 characters starts a lookup. A longer value is cut to its first 11 characters;
	 * that setText fires this watcher again with length 11, so pasting 12 digits still ends in one
	 * lookup.
	 */
	private TextWatcher memberNumberWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 11) {
				getMemberByPhoneNumber(s.toString());
			} else if (s.length() > 11) {
				mEditMemberNumber.setText(s.subSequence(0, 11));
				mEditMemberNumber.setSelection(11);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * No truncation here. The lookup runs only at exactly 11 characters, and an unknown number
	 * clears the field with a toast.
	 */
	private TextWatcher intrCodeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 11) {
				getIntrMemberByPhoneNumber(s.toString());
			} 
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	// 监听输入会员名字
	private TextWatcher memberNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Anything over 6 characters is cut back to 6 with a toast. The setText call fires the
			// watcher again with length 6, which passes, so there is no loop.
			int len = s.length();
			if (len > 6) {
				Utils.toast(AddMemberActivity.this, R.string.warn_member_name_max_length);
				mEditMemberName.setText(s.subSequence(0, 6));
				mEditMemberName.setSelection(6);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher descAddressWatcher = new TextWatcher() {
		
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// The limit counts only non-space characters, but the cut keeps the first 200 raw
        	// characters. For example, 250 characters with 30 spaces count as 220, which is over
        	// the limit, so the text becomes its first 200 characters, spaces included.
        	int len = s.toString().replace(" ", "").length();
        	if(len > 200) {
        		Utils.toast(AddMemberActivity.this, R.string.warn_member_desc_addr_max_length);
                mEditDescAddress.setText(s.subSequence(0, 200));
                mEditDescAddress.setSelection(200);
        	}
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

	// 监听输入描述
	private TextWatcher descirbeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Same rule as the address watcher with a limit of 100: spaces are not counted, and
			// the cut keeps the first 100 raw characters.
			int len = s.toString().replace(" ", "").length();
			if (len > 100) {
				Utils.toast(AddMemberActivity.this, R.string.warn_describe_max_length);
				mEditDescribe.setText(s.subSequence(0, 100));
				mEditDescribe.setSelection(100);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/**
	 * Clears addExist first, so a stale result from an earlier number cannot choose the upload
	 * call. The server is queried only when Utils accepts the number format.
	 */
	private void getMemberByPhoneNumber(String number) {
		addExist = false;
		if (!Utils.isPhoneNumberValid(number)) {
			Utils.toast(this, R.string.warn_member_phone_invalid);
		} else {
			showLoadingDialog(R.string.loading_check_number);
			new NetRequestControl().getContactWithUserByNumber(this, number,
					new ApiResultListener<ApiGetContactByNumber.ContactWithUserResponse>() {

						@Override
						public void onResult(ApiGetContactByNumber.ContactWithUserResponse response, boolean isFinished) {
							if (isFinished) {
								hideLoadingDialog();
							}
							switch (response.getRetCode()) {
							case 0:
								Contact contact = response.getContact();
								if (contact != null) {
									// A known contact with no dietitian id above 0 can be added
									// through addContact2. A contact that already has one is
									// rejected by clearing the field; the resulting empty text
									// fires the watcher, but length 0 starts no lookup. A null
									// contact leaves addExist false.
									if(contact.getDietitianId() <= 0) {
										addExist = true;
									} else {
										mEditMemberNumber.setText("");
										Utils.toast(AddMemberActivity.this, R.string.warn_already_member);
									}
								}
								break;
							default:
								// Any non-zero code goes to onNetErrorResponse, which
								// BaseFragmentActivity provides.
								onNetErrorResponse(response.getRetCode());
								break;
							}
						}
					});
		}

	}
	
	/**
	 * Unlike the member lookup, this one runs without a format check. It only confirms that the
	 * introducer exists, clearing the field when the server returns no contact.
	 */
	private void getIntrMemberByPhoneNumber(String number) {
		showLoadingDialog(R.string.loading_check_number);
		new NetRequestControl().getContactWithUserByNumber(this, number,
				new ApiResultListener<ApiGetContactByNumber.ContactWithUserResponse>() {

					@Override
					public void onResult(ApiGetContactByNumber.ContactWithUserResponse response, boolean isFinished) {
						if (isFinished) {
							hideLoadingDialog();
						}
						switch (response.getRetCode()) {
						case 0:
							Contact contact = response.getContact();
							if (contact == null) {
								mEditIntrCode.setText("");
								Utils.toast(AddMemberActivity.this, R.string.warn_not_intr_member);
							}
							break;
						default:
							onNetErrorResponse(response.getRetCode());
							break;
						}
					}
				});
	}

	/**
	 * Returns the caption of the matching code and falls back to the first reason when none
	 * matches. Returns null when the reasons have not been loaded or the list is empty.
	 */
	private String getBackReasonByCode(String code) {
		if (backReasons != null) {
			for (int i = 0; i< backReasons.size(); i++) {
				String reasonCode = backReasons.get(i).getCapt_code();
				if (reasonCode.equals(code)) {
					return backReasons.get(i).getCapt_cs();
				}
			}
			return backReasons.isEmpty() ? null : backReasons.get(0).getCapt_cs();
		}
		return null;
	}

	/**
	 * Checks run in order: name, then number presence, length and format (each skipped in edit
	 * mode), then birthday. The else-if chain shows at most one toast per call.
	 */
	private boolean checkInputInfoFormat(String memberName, String memberNumber, String detailAddress, String birthday) {
		boolean result = true;
		if (TextUtils.isEmpty(memberName)) {
			Utils.toast(this, R.string.warn_member_name_null);
			result = false;
		} else if (TextUtils.isEmpty(memberNumber) && !update) {
			Utils.toast(this, R.string.warn_member_phone_null);
			result = false;
		} else if (memberNumber.length() != 11 && !update) {
			Utils.toast(this, R.string.warn_member_phone_length);
			result = false;
		} else if (!Utils.isPhoneNumberValid(memberNumber) && !update) {
			Utils.toast(this, R.string.warn_member_phone_invalid);
			result = false;
		} else if (TextUtils.isEmpty(birthday)) {
			Utils.toast(this, R.string.warn_baby_birthday_null);
			result = false;
		}
		return result;
	}
	
	/**
	 * Checks only presence and an 11-character length; whether the introducer exists was checked
	 * by the watcher while typing.
	 */
	private boolean checkIntrCode(String number) {
		boolean result = false;
		if(TextUtils.isEmpty(number)) {
			Utils.toast(this, R.string.warn_intr_number_null);
		} else if(number.length() != 11) {
			Utils.toast(this, R.string.warn_intr_number_length);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * resultCode is ignored: any result with non-null data is applied, and a null Intent (for
	 * example after a back press) leaves the fields unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_BIRTHDAY:
			if (data != null) {
				mTextBabyBirthday.setText(data.getStringExtra("selectDate"));
			}
			break;
		case REQUEST_CODE_BUY_DATE:
			if (data != null) {
				mTextNextBuyDate.setText(data.getStringExtra("selectDate"));
			}
			break;
		case REQUEST_CODE_ADDRESS:
			if (data != null) {
				long provinceId = data.getLongExtra("province_id", -1);
				long cityId = data.getLongExtra("city_id", -1);
				long countyId = data.getLongExtra("county_id", -1);
				long townId = data.getLongExtra("town_id", -1);
				// 获得选中省市县的名称
				String provinceName = data.getStringExtra("province_name");
				String cityName = data.getStringExtra("city_name");
				String countyName = data.getStringExtra("county_name");
				String townName = data.getStringExtra("town_name");

				// The visible label is the picker's combined "address" extra, while the separate
				// ids and names go into the tags read by setMemberInfo.
				mTextSelectAddress.setText((data.getStringExtra("address")));

				mTextSelectAddress.setTag(R.id.province_id, provinceId);
				mTextSelectAddress.setTag(R.id.city_id, cityId);
				mTextSelectAddress.setTag(R.id.county_id, countyId);
				mTextSelectAddress.setTag(R.id.town_id, townId);
				mTextSelectAddress.setTag(R.id.province_name, provinceName);
				mTextSelectAddress.setTag(R.id.city_name, cityName);
				mTextSelectAddress.setTag(R.id.county_name, countyName);
				mTextSelectAddress.setTag(R.id.town_name, townName);
			}
			break;

		default:
			break;
		}
	}
}
