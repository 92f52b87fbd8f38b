/*
 * Shows a menu of actions for one group member, with entries chosen from the status bits passed
 * in, and returns the member's new status to the caller. onCreate picks the menu entries.
 * onItemClick matches the tapped label's text against string resources and combines the old status
 * with a flag value. It then hands the result back through setResult and closes the screen.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.weixin.api.WebGroupMemberStatus;

public class GroupMemberMenuActivity extends BaseMenuActivity implements AdapterView.OnItemClickListener {

	/**
	 * Status bit flags; defaults to NORMAL when the extra is missing.
	 */
	private long mGroupMemberStatus;
	/**
	 * Passed to setResult as the result code.
	 */
	public static final int REQUEST_CODE_GROUP_MEMBER_MENU = 1; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGroupMemberStatus = getIntent().getLongExtra("group_member_status", 
				WebGroupMemberStatus.NORMAL.value());
		if(mGroupMemberStatus == WebGroupMemberStatus.NORMAL.value()){
			addMenuData(getResources().getStringArray(R.array.group_member_menu_1));
		}else {
			// QUIT_GROUP is tested before SHUTUP, so a member with both bits gets menu 3.
			if((mGroupMemberStatus & WebGroupMemberStatus.QUIT_GROUP.value()) != 0){
				addMenuData(getResources().getStringArray(R.array.group_member_menu_3));
			}else if((mGroupMemberStatus & WebGroupMemberStatus.SHUTUP.value()) != 0){
				addMenuData(getResources().getStringArray(R.array.group_member_menu_2));
			}else
			   finish();
		}
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Entries are told apart by their displayed text, so changing a string resource changes
		// which branch runs.
		TextView tvItemName = (TextView) view.findViewById(R.id.item_name);
    	String itemName = tvItemName.getText().toString();
    	Intent intent = null;
    	if(itemName.equals(getString(R.string.group_member_menu_delete))){
    		intent = new Intent();
    		// Setting a bit uses OR; the long is cast to int, so only the low 32 bits are
    		// returned.
    		intent.putExtra("group_member_status", 
    				(int)(mGroupMemberStatus | WebGroupMemberStatus.QUIT_GROUP.value()));
    	}else if(itemName.equals(getString(R.string.group_member_menu_shutup))){
    		intent = new Intent();
    		intent.putExtra("group_member_status", 
    				(int)(mGroupMemberStatus | WebGroupMemberStatus.SHUTUP.value()));
    	}else if(itemName.equals(getString(R.string.group_member_menu_release_shutup))){
    		intent = new Intent();
    		// RELEASE_SHUTUP is applied as an AND mask rather than added as a bit.
    		intent.putExtra("group_member_status", 
    				(int)(mGroupMemberStatus & WebGroupMemberStatus.RELEASE_SHUTUP.value()));
    	}else if(itemName.equals(getString(R.string.group_member_menu_add))){
    		intent = new Intent();
    		// The combined mask applies only when the status is exactly QUIT_GROUP plus SHUTUP;
    		// any other status is masked with ADD_GROUP alone.
    		if(mGroupMemberStatus == (WebGroupMemberStatus.QUIT_GROUP.value()|
    				WebGroupMemberStatus.SHUTUP.value())){
    			//解除禁言并且加入群聊,去掉“禁言”、“移除群聊”标志
    			intent.putExtra("group_member_status", 
    					(int)(mGroupMemberStatus & WebGroupMemberStatus.ADD_GROUP.value() &
    							WebGroupMemberStatus.RELEASE_SHUTUP.value()));
    		}else{
    			intent.putExtra("group_member_status", 
    					(int)(mGroupMemberStatus & WebGroupMemberStatus.ADD_GROUP.value()));
    		}
    	}
    	// If the label matched none of the four strings, intent stays null and no status extra is
    	// returned.
    	setResult(REQUEST_CODE_GROUP_MEMBER_MENU, intent);
    	finish();
	}

}
