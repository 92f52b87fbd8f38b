/*
 * Activity that shows a string menu in a ListView; addMenuData must follow onCreate, which finds
 * the list, and each call replaces the adapter.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.MenuAdapter;

public class BaseMenuActivity extends Activity {
	
	public ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_menu);
		mListView = (ListView)findViewById(R.id.menu);
	}
	
	public void addMenuData(String[] menus){
		mListView.setAdapter(new MenuAdapter(this,menus));
	}

}
