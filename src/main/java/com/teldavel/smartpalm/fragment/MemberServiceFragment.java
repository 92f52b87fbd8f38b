/*
 * Shows the member-service menu: five entries, each wired in onCreateView to one click handler
 * that opens a matching activity. The shortcut entry is launched for a result through the host
 * activity rather than through this fragment.
 */
package com.teldavel.smartpalm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.GiftGridActivity;
import com.teldavel.smartpalm.activitys.MemberInteractActivity;
import com.teldavel.smartpalm.activitys.MemberManageActivity;
import com.teldavel.smartpalm.activitys.SellerMessageListActivity;
import com.teldavel.smartpalm.activitys.ShortcutMenuActivity;

/**
 * 会员服务
 */
public class MemberServiceFragment extends Fragment implements View.OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, and each menu view is found and given this
		// fragment as its click listener.
		View root = inflater.inflate(R.layout.fragment_member_service, null);
		View menuMemberManage = root.findViewById(R.id.menu_member_manage);
		menuMemberManage.setOnClickListener(this);
		View menuGiftList = root.findViewById(R.id.menu_gift_list);
		menuGiftList.setOnClickListener(this);
		View menuShortcut = root.findViewById(R.id.menu_shortcut_menu);
		menuShortcut.setOnClickListener(this);
		View menuInteract = root.findViewById(R.id.menu_member_interact);
		menuInteract.setOnClickListener(this);
		View menuJblm = root.findViewById(R.id.menu_jblm);
		menuJblm.setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View view) {
		// Menu ids not listed here fall through to default and do nothing.
		switch (view.getId()) {
		case R.id.menu_member_manage:
			// 会员管理
			Intent intent = new Intent();
			intent.setClass(getActivity(), MemberManageActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_gift_list:
			// 礼品列表
			Intent intentGift = new Intent(getActivity(), GiftGridActivity.class);
			startActivity(intentGift);
			break;
		case R.id.menu_shortcut_menu:
			onCreateShortCutMenu();
			break;
		case R.id.menu_member_interact:
			// 会员互动
			Intent intentMemberInteract = new Intent();
			intentMemberInteract.setClass(getActivity(), MemberInteractActivity.class);
			startActivity(intentMemberInteract);
			break;
		// The menu_jblm entry opens SellerMessageListActivity.
		case R.id.menu_jblm:
			Intent intentSellerMsgs = new Intent();
			intentSellerMsgs.setClass(getActivity(), SellerMessageListActivity.class);
			startActivity(intentSellerMsgs);
			break;
		default:
			break;
		}
		
	}
	
	/** 快捷菜单内容 */
	private void onCreateShortCutMenu() {
		// Launched through the host activity with request code 2, so the result goes to the
		// activity's onActivityResult, not to this fragment's.
		Intent intent = new Intent(getActivity(), ShortcutMenuActivity.class);
		getActivity().startActivityForResult(intent, 2);
	}
}
