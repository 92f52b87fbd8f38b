/*
 * Collects inventory barcodes for one company and uploads them. Codes arrive three ways: a list
 * returned by the scan screen, fast input that the text watcher classes as OTG by keystroke
 * timing, and slower keyboard typing. Each code passes through setInventory, which checks length
 * and duplicates against the unlocked list and writes the entry through ApiInventoryCodeDb. A
 * ContentObserver on the inventory URI posts MSG_WHAT_UPDATE, which reloads the unsynced and
 * unlocked lists and refreshes the counters and list view. getDataFromDb runs in onCreate before
 * any input, because the duplicate check and upload read both lists.
 */
package com.teldavel.smartpalm.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.InventoryListAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.entity.InventoryEntity;
import com.teldavel.smartpalm.model.ApiInventoryCodeDb;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.Utils;
import com.teldavel.smartpalm.widget.TextWatcherAdapter;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class InventoryActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener{
	/**调用扫描界面返回的请求码**/
	private static final int REQUEST_CODE_SCAN = 1;
	/**
	 * Intent extra keys. The company ID defaults to -1 when absent, and onCreate closes the screen
	 * in that case.
	 */
	public static final String EXTRA_COMPANY_ID = "extra_company_id";
	public static final String EXTRA_COMPANY_NAME = "extra_company_name";
	private TextView mTvInventoryCode;
	private EditText mEditInventoryCode;
	private TextView mTvAddInventory;
	private LinearLayout mLayoutAddInventory;
	private TextView mTvInventoryScan;
	private ListView mListView;
	private InventoryListAdapter mAdapter;
	private long companyId;
	private String companyName;
	// 未上报的盘点信息
	private List<InventoryEntity> noSyncInventoryEntitys;
	private ApiInventoryCodeDb inventoryCodeDb;
	// 未解锁的盘点信息
	private List<InventoryEntity> unLockInventoryEntitys;
	/**
	 * Start of the current text change, compared with previousTime (the end of the last change) to
	 * tell scanner input from typing.
	 */
	private long currTime;
	private long previousTime;
	private boolean isOTGInput = false;
	/**
	 * True while typed text is not yet a valid length; the handler drops a delayed input message
	 * if this is set when it fires.
	 */
	private boolean isHasNext = false;
	/**
	 * Holds the latest OTG-classed code, read when MSG_WHAT_OTG_INPUT fires, so only the last one
	 * queued is used.
	 */
	private String otgCode = null;
	private static final int MSG_WHAT_KEYBOARD_INPUT = 1;
	private static final int MSG_WHAT_OTG_INPUT = 2;
	private static final int MSG_WHAT_UPDATE = 3;
	/**
	 * The length alone decides whether a code is stored as a box code (16) or a serial number
	 * (10).
	 */
	private static final int BOX_CODE_LENGTH = 16;
	private static final int SERIAL_NO_LENGTH = 10;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Keyboard codes carry their text in msg.obj, while OTG codes are read from the
			// otgCode field.
			case MSG_WHAT_KEYBOARD_INPUT:
				if(!isHasNext){
					String code = (String) msg.obj;
					setInventory(code);
					updateUI();
				}				
				break;
			case MSG_WHAT_OTG_INPUT:
				if(!isHasNext){
					setInventory(otgCode);
					updateUI();
				}				
				break;
				
			case MSG_WHAT_UPDATE:
				getDataFromDb();
				break;
			}
		}
	};
	/**
	 * onChange does not reload directly; it queues MSG_WHAT_UPDATE so the reload runs as a handler
	 * message.
	 */
	private ContentObserver inventoryObserver = new ContentObserver(mHandler) {
		
		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(MSG_WHAT_UPDATE);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory);
		companyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, -1);
		companyName = getIntent().getStringExtra(EXTRA_COMPANY_NAME);
		if (companyId == -1) {
			finish();
		}

		String title = getString(R.string.title_inventory) + "("
				+ companyName + ")";
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.back).setOnClickListener(this);
		mAdapter = new InventoryListAdapter(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		mTvInventoryCode = (TextView) findViewById(R.id.tv_inventory_code);
		mEditInventoryCode = (EditText) findViewById(R.id.edit_inventory_code);
		mEditInventoryCode.addTextChangedListener(new InventoryCodeWatcher());
		mTvAddInventory = (TextView) findViewById(R.id.tv_inventory_add);
		// The counter shows 0 until getDataFromDb fills the lists.
		mTvAddInventory.setText(String.format(getString(R.string.format_inventory_add), 0));
		mTvInventoryScan = (TextView) findViewById(R.id.tv_inventory_scan);
		mTvInventoryScan.setOnClickListener(this);
		mLayoutAddInventory = (LinearLayout) findViewById(R.id.layout_inventory_add);
		mLayoutAddInventory.setOnClickListener(this);
		getDataFromDb();

		// 监听盘点条码数据变化，变化后重新读取数据库
		getContentResolver().registerContentObserver(
				SmartPalmDatabaseHelper.InventoryCodesColumns.CONTENT_URI, true, inventoryObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration at the end of onCreate.
		getContentResolver().unregisterContentObserver(inventoryObserver);
	}

	/**
	 * The DB helper is created once and reused. Both lists are replaced by fresh query results, so
	 * entries held only in memory are superseded on each reload.
	 */
	private void getDataFromDb(){
		if(inventoryCodeDb == null){
			inventoryCodeDb = new ApiInventoryCodeDb(this);
		}
		noSyncInventoryEntitys = inventoryCodeDb.getNoSyncInventoryEntitys(getLoginId(), companyId);
		unLockInventoryEntitys = inventoryCodeDb.getUnLockInventoryEntitys(getLoginId(), companyId);
		updateUI();
	}
	/**
	 * Does nothing while either list is null. Clearing the edit text fires the watcher with an
	 * empty string, which sets isHasNext and cancels pending input messages. The add counter is
	 * unsynced plus unlocked, for example 3 + 2 shows 5.
	 */
	private void updateUI(){		
		if(noSyncInventoryEntitys != null && unLockInventoryEntitys != null){
			mEditInventoryCode.setText("");
			mTvInventoryCode.setText(String.format(getString(R.string.format_inventory_code), unLockInventoryEntitys.size()));
			mAdapter.setDatas(unLockInventoryEntitys);
			mTvAddInventory.setText(String.format(getString(R.string.format_inventory_add),
					(noSyncInventoryEntitys.size() + unLockInventoryEntitys.size())));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SCAN:
			// 扫描完成后，逐条加入扫描得到的条码
			if (data != null) {
				ArrayList<String> codeList = data.getStringArrayListExtra("code_list");
				if(codeList != null){
					// Each scanned code is validated on its own; the UI refreshes once after the
					// loop.
					for(int i=0;i<codeList.size();i++){
						setInventory(codeList.get(i));
					}
					updateUI();
				}
			}
			break;
		}
	}
	
	/**
	 * A code counts as present if it equals the box code or the serial number of any unlocked
	 * entry; unsynced entries are not checked.
	 */
	private boolean isExistCode(String code){
		boolean isExist = false;
		for(int i=0;i<unLockInventoryEntitys.size();i++){
			if(code.equals(unLockInventoryEntitys.get(i).getBoxCode()) ||
					code.equals(unLockInventoryEntitys.get(i).getSerialNo())){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/**
	 * With no unlocked entries a new ID is built from the current time in milliseconds; otherwise
	 * the first entry's document ID is reused, so entries share one ID.
	 */
	private String getDocumentId(){
		if(unLockInventoryEntitys.size() == 0){
			return System.currentTimeMillis() + "";
		}else{
			return unLockInventoryEntitys.get(0).getDocumentId();
		}
	}
	/**
	 * 增加一条盘点条码
	 * @param code 箱码或序列号
	 */
	private void setInventory(String code) {
		Log.d("InventorActivity", "code = " + code);
		// Accepted only if not already present, exactly 10 or 16 characters long, and free of
		// spaces. A 16-character code fills boxCode and leaves serialNo empty; a 10-character code
		// does the reverse.
		if (!isExistCode(code)
				&& ( code.length() == BOX_CODE_LENGTH || code.length() == SERIAL_NO_LENGTH)) {
			if (code.contains(" ")) {
				Utils.toast(this, R.string.warn_invalid_inventory_code);
			} else {
				InventoryEntity inventoryEntity = new InventoryEntity();
				inventoryEntity.setCompanyId(companyId);
				inventoryEntity.setScanDate(System.currentTimeMillis());
				inventoryEntity.setSource(1L);
				inventoryEntity.setWarehouse(companyId+"");
				inventoryEntity.setBoxCode(code.length() == BOX_CODE_LENGTH ? code : "");
				inventoryEntity.setSerialNo(code.length() == SERIAL_NO_LENGTH ? code : "");
				inventoryEntity.setPersonId(getLoginId());
				inventoryEntity.setUserId(getPersonId());
				inventoryEntity.setPdaNo("111");
				// Inserted at index 0 so the newest entry is listed first, then written to the
				// database.
				unLockInventoryEntitys.add(0, inventoryEntity);
				inventoryCodeDb.addInventoryEntity(inventoryEntity,false);				
			}
		} else {
			// Shown both for duplicates and for codes of the wrong length.
			Utils.toast(this, "条码重复或条码不合法");
		}
	}
	
	/**
	 * The two lists are combined only to check that something exists to upload. The request itself
	 * gets the login ID, company ID and uploadAll flag, not the lists.
	 */
	private void addInventorys(final boolean uploadAll){
		List<InventoryEntity> allInventoryEntitys = new ArrayList<InventoryEntity>();
		allInventoryEntitys.addAll(noSyncInventoryEntitys);
		allInventoryEntitys.addAll(unLockInventoryEntitys);
		if (allInventoryEntitys.size() == 0) {
			Utils.toast(this, R.string.warn_inventory_code_null);
		} else {
			showLoadingDialog(R.string.loading_inventory_add, false);
			new NetRequestControl().addInventorys(this, getLoginId(), companyId, uploadAll, new ApiResultListener<BaseResponse> (){

				@Override
				public void onResult(BaseResponse t, boolean isFinished) {
					hideLoadingDialog();
					// A retCode of 0 means success; both in-memory lists are then emptied and the
					// counters drop to 0.
					if(t.getRetCode() == 0){
						Utils.toast(InventoryActivity.this, R.string.info_inventory_add_success);
						noSyncInventoryEntitys.clear();
						unLockInventoryEntitys.clear();
						updateUI();
					}else{
						showAddFailDialog(t.getRetInfo());
					}
				}});
		}
	}
	
	private void showAddFailDialog(String failMessage) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(failMessage)
				.setNegativeButton(
						R.string.desc_inventory_add_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(
						R.string.desc_inventory_add_again,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retries with uploadAll false, while the add button passes true.
								addInventorys(false);
							}
						}).create().show();
	}
	private void showDeleteInventoryDialog(final int position){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("确定删除该盘点条码？")
		.setNegativeButton(
				"取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				})
		.setPositiveButton(
				"删除",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Only entries with a positive row ID are deleted from the database. The
						// in-memory list is not changed here; it changes only when getDataFromDb
						// reloads it.
						InventoryEntity inventoryEntity = unLockInventoryEntitys.get(position);
						if(inventoryEntity.getId() > 0){
							inventoryCodeDb.deleteInventoryEntity(inventoryEntity.getId());
						}
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_inventory_scan:
			Intent intent = new Intent(this, CaptureActivity.class);
			// Opens the scanner with scan_type 2; the codes come back as the "code_list" extra
			// handled in onActivityResult.
			intent.putExtra("scan_type", 2);
			startActivityForResult(intent, REQUEST_CODE_SCAN);
			break;
		case R.id.layout_inventory_add:
			addInventorys(true);
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	/**
	 * Classes each change as scanner (OTG) or keyboard input by the gap since the previous change,
	 * then schedules a delayed message once the text reaches a valid length.
	 */
	private class InventoryCodeWatcher extends TextWatcherAdapter{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			super.beforeTextChanged(s, start, count, after);
			// Stamped before the text changes, so the gap measures only the time between edits.
			currTime = System.currentTimeMillis();
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			// Any edit marks more input as pending, and only a length of 10 or 16 clears it. Any
			// edit also cancels a delayed message that has not fired yet.
			isHasNext=true;
			mHandler.removeMessages(MSG_WHAT_KEYBOARD_INPUT);
			mHandler.removeMessages(MSG_WHAT_OTG_INPUT);
			// Example: the last change ended at t=1000 and this one starts at t=1030. The gap is
			// 30 ms, under 50, so the input is OTG and is handled after 200 ms. Typing at 300 ms
			// intervals is keyboard input and waits 2000 ms, and any further edit in that time
			// cancels it.
			long intervalTime = currTime - previousTime;
			isOTGInput = (intervalTime < 50);
			previousTime = System.currentTimeMillis();

			String code = s.toString();
			if (code.length() == BOX_CODE_LENGTH ||  code.length() == SERIAL_NO_LENGTH) {
				isHasNext = false;
				if (isOTGInput) {
					otgCode = code;
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_OTG_INPUT, 200);
				} else {
					Message msg = new Message();
					msg.obj = code;
					msg.what = MSG_WHAT_KEYBOARD_INPUT;
					mHandler.sendMessageDelayed(msg, 2000);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showDeleteInventoryDialog(position);
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
}
