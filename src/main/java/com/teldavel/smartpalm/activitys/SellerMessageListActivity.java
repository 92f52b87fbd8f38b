/*
 * Loads the signed-in seller's messages from the server into a list, and shows an error panel in
 * place of the list when loading fails or returns nothing. Tapping a message opens its link if it
 * has one. It then sets the message's new-message flag to 1, saves the message to the local store
 * by its message id, and gives the adapter the position of the changed row.
 */
package com.teldavel.smartpalm.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.SellerMessageListAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.model.ApiSellerMsgDb;
import com.teldavel.smartpalm.net.api.ApiGetSellerMessages;

import java.util.List;

public class SellerMessageListActivity extends BaseFragmentActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private SellerMessageListAdapter mAdapter;
	private View mLoadingView;

	/**
	 * Error panel and its text, which resultErrorView shows in place of the list.
	 */
	private LinearLayout mLayoutResultError;
	private TextView mTextResultError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_message);
		((TextView) findViewById(R.id.title)).setText(R.string.title_seller_message);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new SellerMessageListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mLoadingView = findViewById(R.id.loading_layout);
		// Visible until the first server response arrives.
		mLoadingView.setVisibility(View.VISIBLE);

		mLayoutResultError = (LinearLayout)findViewById(R.id.layout_result_error);
		mTextResultError = (TextView)findViewById(R.id.tv_result_error);
		getSellerMessages();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ApiGetSellerMessages.SellerMessage sellerMessage = (ApiGetSellerMessages.SellerMessage) mAdapter.getItem(position);
		String link = sellerMessage.getLink();
		// Needs an app that can view this URI; if none can, or the link is empty, nothing is
		// opened and the steps below still run.
		if (!TextUtils.isEmpty(link)) {
			try {
				Uri uri = Uri.parse(link);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app can view this link.
			}
		}
		sellerMessage.setNewMsg(1);
		// The change is saved by message id so that it persists beyond this screen; the adapter is
		// then given the list position of the same item.
		new ApiSellerMsgDb(this).updateMsgByMsgId(sellerMessage.getMsgId(), sellerMessage);
		mAdapter.updateMsgStatus(position);
	}

	public void getSellerMessages() {
		new NetRequestControl().getSellerMessages(this,
				getLoginId(),
				new ApiResultListener<ApiGetSellerMessages.GetSellerMessagesResponse>() {
					@Override
					public void onResult(ApiGetSellerMessages.GetSellerMessagesResponse result, boolean isFinished) {
						// The loading view hides on every response, without checking isFinished.
						mLoadingView.setVisibility(View.GONE);
						switch (result.getRetCode()) {
							case 0:
								List<ApiGetSellerMessages.SellerMessage> msgs = result.getList();
								// A successful reply with a null or empty list is shown as the
								// no-messages error, and the list is hidden.
								if (msgs == null || msgs.size()==0) {
									resultErrorView(R.string.warn_no_seller_message);
								}else{
									mAdapter.setData(msgs);
								}
								break;
							default:
								// A failed call runs the shared error handling and also shows the
								// load-failure text in the panel.
								onNetErrorResponse(result.getRetCode());
								resultErrorView(R.string.warn_load_seller_message_failure);
								break;
						}
					}
				});
	}

	/**
	 * Hides the list and shows the panel with the given string resource; nothing in this class
	 * shows the list again.
	 */
	private void resultErrorView(int resId){
		mListView.setVisibility(View.GONE);
		mLayoutResultError.setVisibility(View.VISIBLE);
		mTextResultError.setText(resId);
	}
}
