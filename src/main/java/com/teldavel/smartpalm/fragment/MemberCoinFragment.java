/*
 * Shows a member's coin account entirely from the fragment's arguments; the caller fills the
 * bundle using the public key constants declared here. If the "jblm_user" flag is false, only the
 * warning view is shown. Otherwise the name, phone number and three coin counts are displayed. The
 * is_gold value then picks between two label sets and decides whether the service-coin warning is
 * visible.
 */
package com.teldavel.smartpalm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

/**
 * 会员金币
 */
public class MemberCoinFragment extends Fragment {
	
	/**是否是聚比乐美用户**/
	public static final String COIN_JBLM_USER = "jblm_user";
	/**有效积币**/
	public static final String COIN_VALID_GOLD = "valid_gold";
	/**历史总积币记录**/
	public static final String COIN_HISTORY_GOLD = "history_gold";
	/**已过有效期积币**/
	public static final String COIN_EXPIRE_GOLD = "expire_gold";
	/**用户ID，无姓名时显示**/
	public static final String COIN_USER_ID = "user_id";
	/**用户姓名**/
	public static final String COIN_USER_NAME = "user_name";
	/**通过聚比乐美平台绑定的手机号码**/
	public static final String COIN_USER_NUMBER = "user_number";
	/**是否是积币用户**/
	public static final String COIN_IS_GOLD = "is_gold";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_member_coin, null);
		
		LinearLayout coinInfo = (LinearLayout) view.findViewById(R.id.layout_coin_info);
		TextView notJblmUser = (TextView) view.findViewById(R.id.tv_warn_not_jblm_user);
		
		TextView userName     = (TextView) view.findViewById(R.id.tv_coin_user_name);
		TextView userNumber   = (TextView) view.findViewById(R.id.tv_coin_user_number);
		
		TextView descValidGold   = (TextView) view.findViewById(R.id.tv_desc_valid_gold);
		TextView descHistoryGold = (TextView) view.findViewById(R.id.tv_desc_history_gold);
		TextView descExpireGold  = (TextView) view.findViewById(R.id.tv_desc_expire_gold);
		
		TextView validGold   = (TextView) view.findViewById(R.id.tv_coin_valid_gold);
		TextView historyGold = (TextView) view.findViewById(R.id.tv_coin_history_gold);
		TextView expireGold  = (TextView) view.findViewById(R.id.tv_coin_expire_gold);
		TextView warnContent = (TextView) view.findViewById(R.id.tv_warn_service_gold_content);
		
		// The fragment must be created with arguments, because the bundle is read here without a
		// null check.
		Bundle arguments = getArguments();
		// getBoolean returns false when the key is absent, which leads to the not-a-user view.
		boolean isJblmUser = arguments.getBoolean(COIN_JBLM_USER);
		if(isJblmUser){
			coinInfo.setVisibility(View.VISIBLE);
			notJblmUser.setVisibility(View.GONE);
			
			String userId          = arguments.getString(COIN_USER_ID);
			String userNameText    = arguments.getString(COIN_USER_NAME);
			String userNumberText  = arguments.getString(COIN_USER_NUMBER);
			
			// Missing counts read as 0 and are shown as "0".
			int validGoldCount     = arguments.getInt(COIN_VALID_GOLD);
			int historyGoldCount   = arguments.getInt(COIN_HISTORY_GOLD);
			int expireGoldCount    = arguments.getInt(COIN_EXPIRE_GOLD);
			
			int isGold             = arguments.getInt(COIN_IS_GOLD);
			
			// The user id is shown when the name is null or empty. For example, name "" with id
			// "U1" displays "U1".
			userName.setText(!TextUtils.isEmpty(userNameText) ? userNameText : userId);
			userNumber.setText(userNumberText);
			
			validGold.setText(validGoldCount + "");
			historyGold.setText(historyGoldCount + "");
			expireGold.setText(expireGoldCount + "");
			
			// Only the value 1 selects the regular coin labels and hides the warning; any other
			// value, including a missing key read as 0, selects the service-coin labels and shows
			// the warning.
			if(isGold == 1){
				descValidGold.setText(R.string.jblm_valid_gold);
				descHistoryGold.setText(R.string.jblm_history_gold);
				descExpireGold.setText(R.string.jblm_expire_gold);
				warnContent.setVisibility(View.GONE);
			}else{
				descValidGold.setText(R.string.jblm_valid_service_gold);
				descHistoryGold.setText(R.string.jblm_history_service_gold);
				descExpireGold.setText(R.string.jblm_expire_service_gold);
				warnContent.setVisibility(View.VISIBLE);
			}
		}else {
			coinInfo.setVisibility(View.GONE);
			notJblmUser.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
}
