/*
 * Searches contacts in two modes that share loader 0. In normal mode, each text change stores the
 * text in mParams and restarts the loader, which queries CONTENT_FILTER_URI with that text
 * appended as a path segment. In advanced mode, ParamSelectMemberActivity returns a selection
 * string that runs against CONTENT_URI, and the edit box shows a label. The delete key or delete
 * icon leaves advanced mode. Tapping a result opens MemberDetailActivity with the contact's id,
 * name and number.
 */
package com.teldavel.smartpalm.activitys;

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
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.MyMembersListAdapter;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

public class SearchContactActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, OnItemClickListener {
    private EditText mEditText;
    private MyMembersListAdapter mAdapter;
    private ListView mListView;
    private LoaderManager mLoaderManager;
    private String mParams;
    private ImageView mDeleteIcon;
    private boolean bHighSearch;
    private String mHighSearchParams;
    public static final int REQUEST_PARAM_SELECT = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new MyMembersListAdapter(this, null, true);
        mListView.setAdapter(mAdapter);
        mLoaderManager = getSupportLoaderManager();
        mLoaderManager.initLoader(0, null, this);
        
        mEditText = (EditText)findViewById(R.id.search_edit);
        // Every text change, including setText calls made in code, updates mParams and restarts
        // the loader through this watcher.
        mEditText.addTextChangedListener(new TextFliter());
        mDeleteIcon = (ImageView)findViewById(R.id.delete_icon);
        mDeleteIcon.setOnClickListener(this);
        mEditText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// In advanced mode one delete press wipes the label and returns to normal search.
				// The event is consumed so the label is not edited character by character.
				// setText("") fires the watcher while bHighSearch is still true, and the
				// reSearchData after the reset then runs a normal query with empty text.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					//高级查询模式，需要调用按后退键删除查询条件
					if (bHighSearch) {
						mEditText.setText("");
						bHighSearch = false;
						mHighSearchParams = "";
						mParams = "";
						reSearchData();
						ret = true;
					}
				}
				return ret;
			}
		});
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        ImageView paramSelect = (ImageView)findViewById(R.id.param_select);
        paramSelect.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        View contentView = findViewById(R.id.content_layout);
        contentView.setOnClickListener(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	// The adapter's filter is updated only for non-empty text, so clearing the box leaves the
    	// previous filter value in the adapter.
    	if(!TextUtils.isEmpty(mParams)){
    		mAdapter.setFilterParams(mParams);
    	}
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	CursorLoader cl;
    	if(bHighSearch){
    		// mHighSearchParams is used as the full selection, with no selection arguments.
    		cl = new CursorLoader(this, SmartPalmDatabaseHelper.ContactColumns.CONTENT_URI, null,
    				mHighSearchParams, null, null);
    	}else{
	        Uri.Builder builder = SmartPalmDatabaseHelper.ContactColumns.CONTENT_FILTER_URI.buildUpon();
	        // Uri.Builder encodes the text as the final path segment, so characters such as "/"
	        // cannot split it.
	        builder.appendPath(mParams);
	        cl = new CursorLoader(this, builder.build(), null, null, null, null);
    	}
        return cl;
    }
    
    
    public void reSearchData(){
    	mLoaderManager.restartLoader(0, null, this);
		// Empty text gives a translucent search bar and hides the delete icon; any text turns it
		// white and shows the icon.
		if(TextUtils.isEmpty(mParams)){
			findViewById(R.id.search_layout).setBackgroundColor(getResources().getColor(R.color.half_translucent));
			mDeleteIcon.setVisibility(View.GONE);
		}else{
			findViewById(R.id.search_layout).setBackgroundColor(getResources().getColor(R.color.white));
			mDeleteIcon.setVisibility(View.VISIBLE);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.param_select:
			//启动筛选界面
			Intent intent = new Intent(this, ParamSelectMemberActivity.class);
			startActivityForResult(intent, REQUEST_PARAM_SELECT);
			break;
		case R.id.delete_icon:
			//取消高级搜索
			bHighSearch = false;
			mHighSearchParams = "";
			mEditText.setText("");
			break;
        case R.id.content_layout:
        	// A tap outside the list closes the screen only while the search text is empty.
        	if(TextUtils.isEmpty(mParams)){
        		finish();
        	}
        	break;
		}
		
	}
	
	private class TextFliter implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			mParams = s.toString();
			reSearchData();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor)mAdapter.getItem(position);
		if(c != null){
			// Columns are read by name, so the cursor must contain _id, name and number.
			int _id = c.getInt(c.getColumnIndex("_id"));
			String name = c.getString(c.getColumnIndex("name"));
			String number = c.getString(c.getColumnIndex("number"));
			Intent intent = new Intent(this, MemberDetailActivity.class);
			intent.putExtra("bundle_contact_id", _id);
			intent.putExtra("bundle_contact_name", name);
			intent.putExtra("bundle_contact_num", number);
			startActivity(intent);
		}
	}
	
    private void highSearch(String selection){
    	// The flag is set after setText, so the watcher's restart still uses the filter URI with
    	// the label as mParams. The restart below then replaces it with the selection query.
    	mEditText.setText(R.string.high_search);
    	bHighSearch = true;
    	mHighSearchParams = selection;	
    	mLoaderManager.restartLoader(0, null, this);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are read only for RESULT_OK, and "param_string" becomes the advanced selection.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PARAM_SELECT:
				String selection = data.getStringExtra("param_string");
				highSearch(selection);
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Loader 0 is destroyed before the superclass teardown runs.
		mLoaderManager.destroyLoader(0);
		super.onDestroy();
	}
}
