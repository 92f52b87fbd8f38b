/*
 * Shows the contact list from the app's contacts provider through a CursorLoader and acts on taps
 * according to the menu_index extra: 0 places a call, 1 opens a message screen (with a check-all
 * bar and multi-send), 3 opens member confirmation and 5 opens the gift grid. The loader query
 * depends on shared flags: bSearchMode and bHighSearch choose between all contacts, a filter URI
 * built from the typed text, or a selection string returned by ParamSelectMemberActivity. Text
 * changes, the clear icon and the advanced-search result all end in restartLoader(0).
 * onLoadFinished then hands the new cursor and filter text to SelectedMembersListAdapter.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.SelectedMembersListAdapter;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.CallTools;
import com.teldavel.smartpalm.utils.Utils;

import java.util.ArrayList;

public class SelectContactsActivity extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
	SelectedMembersListAdapter.OnCheckAllListener,LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Request code for ParamSelectMemberActivity; onActivityResult matches on it.
	 */
	private static final int REQUEST_PARAM_SELECT = 1;
	
	private ListView mListView;
	private EditText mEditText;
	private ImageView mDelteIcon;
	private SelectedMembersListAdapter mAdapter;
	private LoaderManager mLoaderManager;
	private CheckBox mCheckAllBox;
	private TextView mContactNumberView;
	/**
	 * True while the search field holds non-empty text; only reSearchData sets it, and
	 * onCreateLoader reads it.
	 */
	private boolean bSearchMode;
	/**
	 * True after an advanced-search result is applied; onCreateLoader then uses mHighSearchParams
	 * as the raw selection instead of the filter URI.
	 */
	private boolean bHighSearch;
	private String  mHighSearchParams;
	private int     mMenuIndex;
	
	/**
	 * Current search text, written by the TextWatcher. It serves as the filter URI path, as the
	 * adapter's filter params and as the phone number for menus 3 and 5.
	 */
	private String mParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.select_member);
		mListView = (ListView)findViewById(R.id.list);
		View view = findViewById(R.id.menu);
		view.setVisibility(View.GONE);
		mMenuIndex = getIntent().getIntExtra("menu_index", 0);
		mAdapter = new SelectedMembersListAdapter(this, null, true,mMenuIndex);
		mListView.setAdapter(mAdapter);
		mLoaderManager = getSupportLoaderManager();
		// Loader id 0 is the only loader; reSearchData, highSearch and onDestroy all address it by
		// this id.
		mLoaderManager.initLoader(0, null, this);
		mEditText  = (EditText) findViewById(R.id.search_edit);
		mEditText.addTextChangedListener(new TextFliter());
		
		mDelteIcon = (ImageView) findViewById(R.id.delete_icon);
		mDelteIcon.setOnClickListener(this);
		
		mEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isDeleteAll = false;
				// While an advanced search is shown, the field holds a label rather than typed
				// text, so one delete press clears the whole field and the search state.
				// setText("") also fires the TextWatcher, so the loader is restarted twice.
				// Returning true consumes the key so the field does not apply it as well.
				if (keyCode == KeyEvent.KEYCODE_DEL && bHighSearch) {
					mEditText.setText("");
					bHighSearch = false;
					mHighSearchParams = "";
					mParams = "";
					reSearchData();
					isDeleteAll = true;
				} 
				return isDeleteAll;
			}
		});
		
		ImageView gotoNext = (ImageView) findViewById(R.id.goto_next);
		ImageView paramSelect = (ImageView) findViewById(R.id.param_select);
		Button selectOk = (Button) findViewById(R.id.select_ok);
		selectOk.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// Menus 3 and 5 act on a typed number through the next arrow; other menus get the
		// advanced-search button instead.
		if( 3 == mMenuIndex  || 5 == mMenuIndex ) {
			paramSelect.setVisibility(View.GONE);
			gotoNext.setVisibility(View.VISIBLE);
			gotoNext.setOnClickListener(this);
		} else {
			gotoNext.setVisibility(View.GONE);
			paramSelect.setVisibility(View.VISIBLE);
			paramSelect.setOnClickListener(this);
		}
		View bottom = findViewById(R.id.bottom);
		// Only menu 1 gets the check-all bar. mCheckAllBox and mContactNumberView stay null
		// otherwise, which is why callers test mCheckAllBox for null.
		if(1 == mMenuIndex)  {
			bottom.setVisibility(View.VISIBLE);
			mAdapter.setOnCheckAllListener(this);
			mCheckAllBox = (CheckBox) findViewById(R.id.contact_all);
			mCheckAllBox.setOnClickListener(this);
			mContactNumberView = (TextView) findViewById(R.id.contact_number);
		} else {
			bottom.setVisibility(View.GONE);
		}
		bSearchMode = false;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The filter text is set before the swap so the adapter has it when it binds the new rows.
		mAdapter.setFilterParams(mParams);
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Dropping the cursor keeps the adapter from using one the loader is releasing.
		mAdapter.swapCursor(null);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader;
		// Advanced search applies mHighSearchParams as a selection on the plain contacts URI with
		// no selection args. Typed search appends the text as one encoded path segment of
		// CONTENT_FILTER_URI.
		if (bSearchMode) { 
			if( bHighSearch ) {
			      loader = new CursorLoader(this,SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, null,
					 mHighSearchParams, null,null);
			   } else {
		       Uri.Builder builder = SmartPalmDatabaseHelper.ContactColumns.CONTENT_FILTER_URI.
		    		   buildUpon();
		       builder.appendPath(mParams);
		       loader = new CursorLoader(this,builder.build(), null, null,null,null);
			   }
		} else {
			loader = new CursorLoader(this, SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, 
				null, null, null, null);
		}
		return loader;
	}
	
	private class TextFliter implements TextWatcher {
		
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit lands here and restarts the query, including setText calls made by this
			// class.
			mParams = s.toString();
			reSearchData();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
	}

	/**
	 * Empty text switches back to the full list. Non-empty text enters search mode and first
	 * unchecks check-all, so the adapter's select-all state is cleared before the list changes.
	 */
	public void reSearchData() {
		if( TextUtils.isEmpty(mParams) ) {
			bSearchMode = false;
			mDelteIcon.setVisibility(View.GONE);
		} else {
			bSearchMode = true;
			mDelteIcon.setVisibility(View.VISIBLE);
			if( null != mCheckAllBox ) {
				if( mCheckAllBox.isChecked()) {
					mCheckAllBox.setChecked(false);
					updateChecked();
			   }  
			}
		}
		mLoaderManager.restartLoader(0, null, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.param_select:
			Intent intent = new Intent(this, ParamSelectMemberActivity.class);
			startActivityForResult(intent,REQUEST_PARAM_SELECT);
			break;
		case R.id.goto_next:
			if( 3 == mMenuIndex) {
				// Menu 3 needs a valid number: the trimmed text is checked, and a toast is shown
				// when it fails.
				if( TextUtils.isEmpty(mParams)  || !Utils.isPhoneNumberValid(mParams.trim())) {
					Utils.toast(this,R.string.warn_illegal_phone_number);
				 } else {
					 String phoneNum = mParams.trim();
					 Intent confirmInfoIntent = new Intent(this,MemberConfirmActivity.class);
					 confirmInfoIntent.putExtra("bundle_contact_num", phoneNum);
					 startActivity(confirmInfoIntent);
				}
				
			 } else if( 5 == mMenuIndex ) {
				 // Menu 5 always opens the gift grid, passing the trimmed number when it is valid
				 // and an empty string otherwise.
				 String phoneNum = "";
				 if(!TextUtils.isEmpty(mParams)  && Utils.isPhoneNumberValid(mParams.trim())  ) {
					 phoneNum = mParams.trim();
				 }
				 Intent exchangeIntent = new Intent(this, GiftGridActivity.class);
				 exchangeIntent.putExtra("bundle_contact_num",phoneNum);
				 startActivity(exchangeIntent);
			 }
			break;
		case R.id.delete_icon:
			// Clearing the text fires the TextWatcher, which returns to the full contact list; the
			// advanced-search state is reset after that.
			mEditText.setText("");
			bHighSearch = false;
			 mHighSearchParams = "";
			 if( null != mCheckAllBox ) {
				 mCheckAllBox.setChecked(false);
				 updateChecked();
			 }
			break;
		case R.id.contact_all:
			updateChecked();
			break;	
		case R.id.select_ok:
			// More than one checked contact goes to multi-send. Exactly one opens the single
			// message screen with its server id, number and name, and none does nothing.
			ArrayList<SelectedMembersListAdapter.CheckItem> checkedItems = mAdapter.getCheckedList();
			if( checkedItems.size() > 1) {
				Intent mmsIntent = new Intent(this,MultiSendMessageActivity.class);
				mmsIntent.putParcelableArrayListExtra("contacts", checkedItems);
				startActivity(mmsIntent);
			 } else if (1 == checkedItems.size() ) {
				 SelectedMembersListAdapter.CheckItem item = checkedItems.get(0);
				 Intent mmsIntent = new Intent(this,SendMessageActivity.class);
				 mmsIntent.putExtra("bundle_contact_server_id", item.getServerId());
					mmsIntent.putExtra("bundle_contact_num", item.getNumber());
					mmsIntent.putExtra("bundle_contact_name", item.getName());
					startActivity(mmsIntent);
			 }
			 break;
		case R.id.back:
			finish();
			break;
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		String phoneNum = "";
		String contactName = "";
		long serverId = -1;
        // getItemAtPosition returns the adapter's cursor; moveToPosition puts it on the tapped row
        // before the columns are read.
        Cursor cursor = (Cursor)((ListView)parent).getItemAtPosition(pos);
        if( null != cursor && cursor.moveToPosition(pos)) {
        		phoneNum = cursor.getString(cursor.getColumnIndex("number"));
        		contactName = cursor.getString(cursor.getColumnIndex("name"));
        		cursor.getInt(cursor.getColumnIndex("_id"));
        		serverId = cursor.getInt(cursor.getColumnIndex("server_id"));
        		cursor.getLong(cursor.getColumnIndex("birthday"));
        }
		// A row without a number is ignored. Otherwise mMenuIndex picks the action, and values
		// other than 0, 1, 3 and 5 do nothing.
		if(!TextUtils.isEmpty(phoneNum)) {
				switch(mMenuIndex) {
				case 0:
					CallTools.singleInstance().newOutGoingCall(this,phoneNum);
					break;
				case 1:
					Intent mmsIntent = new Intent(this,SendMessageActivity.class);
					mmsIntent.putExtra("bundle_contact_server_id", serverId);
					mmsIntent.putExtra("bundle_contact_num", phoneNum);
					mmsIntent.putExtra("bundle_contact_name", contactName);
					startActivity(mmsIntent);
					break;
				case 3:
					 Intent confirmInfoIntent = new Intent(this,MemberConfirmActivity.class);
					 confirmInfoIntent.putExtra("bundle_contact_num", phoneNum);
					 startActivity(confirmInfoIntent);
					break;
				case 5:
					Intent exchangeIntent = new Intent(this, GiftGridActivity.class);
					exchangeIntent.putExtra("bundle_contact_num",phoneNum);
					startActivity(exchangeIntent);
					break;
				default:
					break;
				}
		}
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only on RESULT_OK; its param_string extra becomes the advanced-search
		// selection.
		if( Activity.RESULT_OK == resultCode) {
			switch(requestCode) {
			case REQUEST_PARAM_SELECT:
				String selection = data.getStringExtra("param_string");
				highSearch(selection);
				break;
			}
		}
	}
		
    /**
     * setText shows the advanced-search label, which fires the TextWatcher: mParams becomes the
     * label text and reSearchData restarts the loader. bHighSearch is set afterwards and the
     * loader restarted again, so onCreateLoader takes the selection branch, provided the label is
     * non-empty and bSearchMode is therefore true.
     */
    private void highSearch(String selection) {
    	mEditText.setText(R.string.high_search);
    	bHighSearch = true;
    	mHighSearchParams = selection;
    	mLoaderManager.restartLoader(0, null, this);
	}

	/**
	 * Pushes the check-all box's state into the adapter and shows the checked count, e.g. "(3)".
	 */
	private void updateChecked() {
		boolean bChecked = mCheckAllBox.isChecked();
		mCheckAllBox.setChecked(bChecked);
		mAdapter.setCheckAll(mCheckAllBox.isChecked());
		mContactNumberView.setText("(" + mAdapter.getCheckedList().size() + ")");	
	}

	@Override
	public void onCheckAll(boolean checkAll) {
		mCheckAllBox.setChecked(checkAll);
		mContactNumberView.setText("(" + mAdapter.getCheckedList().size() + ")");	
	}

	@Override
	protected void onDestroy() {
		// Destroying loader 0 here releases its cursor along with the activity.
		mLoaderManager.destroyLoader(0);
		super.onDestroy();
	}
		
}
