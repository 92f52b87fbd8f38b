/*
 * Lets the user type a number, asks the server for that user's coin data and shows the result in a
 * MemberCoinFragment placed by the hosting QueryCoinActivity. The text field toggles a clear icon,
 * and the query button checks for non-blank input before showing the host's loading dialog and
 * sending the request through NetRequestControl. The result callback hides the dialog and either
 * builds the result fragment's arguments or passes the response code to the host's error handler.
 * The host must be a QueryCoinActivity for these casts to succeed.
 */
package com.teldavel.smartpalm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.QueryCoinActivity;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.api.ApiCoinUser;
import com.teldavel.smartpalm.utils.Utils;

public class QueryCoinFragment extends Fragment {

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// Inflated from the activity's context with no parent, so the inflater and container
    	// passed in are not used.
    	final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_query_coin, null);
    	final EditText mQueryText = (EditText)view.findViewById(R.id.search_edit);
    	final Button mBtnQuery = (Button)view.findViewById(R.id.btn_query_coin);
		final ImageView mDelete = (ImageView) view.findViewById(R.id.delete_icon);
		mQueryText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is visible only while the field holds text.
				if (s.length() == 0) {
					mDelete.setVisibility(View.GONE);
				} else {
					mDelete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Nothing to do
			}

			@Override
			public void afterTextChanged(Editable s) {
				//Nothing to do
			}
		});

		mBtnQuery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming is used only for the blank check; the text is sent untrimmed. For
				// example "  " shows the warning toast, while " 123 " is sent as typed.
				String number = mQueryText.getText().toString();
				if (!TextUtils.isEmpty(number.trim())) {
					getMemberIntegral(number);
				} else {
					Utils.toast(getActivity(), R.string.warn_no_number);
				}
			}
		});

		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the field fires onTextChanged with length 0, which hides the clear
				// icon.
				mQueryText.setText(null);

			}
		});
    	return view;
    }
    
    private void getMemberIntegral(String number){
    	((QueryCoinActivity)getActivity()).showLoadingDialog(R.string.loading_query_coin);
    	NetRequestControl requestObj = new NetRequestControl();
		requestObj.coinUser(getActivity(), number, new ApiResultListener<ApiCoinUser.UserCoinResponse>() {

			@Override
			public void onResult(ApiCoinUser.UserCoinResponse t, boolean isFinished) {
				// The response can arrive after the fragment is detached; then it returns before
				// touching the host.
				if (getActivity() == null) return;
				((QueryCoinActivity)getActivity()).hideLoadingDialog();
				// Return code 0 always produces a result fragment, whether or not the number
				// belongs to a user; any other code goes to the host's network error handling.
				// isFinished is not read.
				switch (t.getRetCode()) {
				case 0:
					Bundle bundle = new Bundle();
					// A number that is not a user yields only the flag set to false; a found user
					// adds the profile fields and the three gold totals plus the is_gold value.
					if (!t.isIsSucceed()) {
						bundle.putBoolean("jblm_user", false);
					} else {
						bundle.putBoolean("jblm_user", true);
						bundle.putString("user_id", t.getUserID());
						bundle.putString("user_name", t.getRealName());
						bundle.putString("user_number", t.getMobile());
						bundle.putInt("valid_gold", t.getValidGold());
						bundle.putInt("history_gold", t.getHistoryGold());
						bundle.putInt("expire_gold", t.getExpireGold());
						bundle.putInt("is_gold", t.getIsGold());
					}
					MemberCoinFragment fragment = new MemberCoinFragment();
					fragment.setArguments(bundle);
					((QueryCoinActivity)getActivity()).initResultFragment(fragment);
					break;

				default:
					((QueryCoinActivity)getActivity()).onNetErrorResponse(t.getResponseCode());
					break;
				}
			}
		}); 
    }
}
