/*
 * Shows one chat conversation with a partner named by intent extras. Messages are loaded from a
 * local store into a pull-to-refresh list, and the user can send text or images. Outgoing messages
 * are first written to the store with a sending status and appended to the list. They are then
 * posted over the network, and the callback writes the final status to both the list entry and its
 * store row. mPullId and mPushId hold the ids of the first and last list entries and act as
 * cursors. Pulling down loads older rows, a content observer on the store loads rows after the
 * last one, and pulling up asks the server for new messages.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetra.pull.lib.PullToRefreshBase;
import com.renvetra.pull.lib.PullToRefreshListView;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.ChatMessageAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinMsgs;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.WXChatEntity;
import com.teldavel.smartpalm.weixin.model.ApiWeixinMsgDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信聊天消息界面
 */
public class ChatMessageActivity extends BaseFragmentActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = "ChatMessageActivity";

	/**
	 * What code of the Handler message that reloads rows newer than mPushId; it is sent by the
	 * content observer.
	 */
	private static final int MSG_UPDATE_CHATLIST = 0;

	/**
	 * Intent extra keys read in onCreate. The open id is required and the activity finishes
	 * without it; the name falls back to the number for the title.
	 */
	public static final String CHAT_USER_OPENID = "chat_openid";
	public static final String CHAT_USER_NUMBER = "chat_number";
	public static final String CHAT_USER_NAME = "chat_name";

	/**
	 * 获取图片请求
	 */
	private static final int REQUEST_CODE_GET_PIC = 1;
	/**
	 * 压缩图片请求
	 */
	private static final int REQUEST_CODE_COMPRESS_PIC = 2;

	/**
	 * 从微信消息设置返回后 1001重新发送，1002删除
	 */
	public static final int REQUEST_CODE_WXMMS = 3;

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private ChatMessageAdapter mListAdapter;
	private EditText mEtSms;
	private LinearLayout mLayoutChatMsgContainer;
	private FrameLayout mLayoutToolMenuContainer;
	
	/**
	 * 获取图片路径返回的地址
	 */
	private String mPicUri;

	/**
	 * 这是一组微信消息
	 */
	private List<WXChatEntity> mChatEntitys = new ArrayList<WXChatEntity>();

	/**
	 * 聊天对象OpenId
	 */
	private String mChatOpenId;
	/**
	 * 聊天对象微信号
	 */
	private String mChatNum;
	/**
	 * 聊天对象昵称
	 */
	private String mChatName;

	/**
	 * Id of the first entry in mChatEntitys, set by resetId; pulling down passes it to load rows
	 * before it.
	 */
	private long mPullId;
	/**
	 * Id of the last entry in mChatEntitys; a non-pull load whose last id is not greater than this
	 * is treated as already shown and dropped.
	 */
	private long mPushId;

	/**
	 * True only during the first getRecentMsgs call from initData, which limits that load to 20
	 * rows; later non-pull loads pass -1 as the max.
	 */
	private boolean bInitData = true;

	/**
	 * Created in onCreate before initData, because initData, the lifecycle callbacks and every
	 * send path use it.
	 */
	private ApiWeixinMsgDb weixinMsgDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_message);

		mChatName = getIntent().getStringExtra(CHAT_USER_NAME);
		mChatNum = getIntent().getStringExtra(CHAT_USER_NUMBER);
		mChatOpenId = getIntent().getStringExtra(CHAT_USER_OPENID);
		// Without an open id the activity finishes before any view, adapter, store or observer is
		// set up.
		if (TextUtils.isEmpty(mChatOpenId)) {
			finish();
		} else {
			View back = findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(!TextUtils.isEmpty(mChatName) ? mChatName : mChatNum);
			View chatMenu = findViewById(R.id.chat_menu);
			chatMenu.setVisibility(View.INVISIBLE);

			mRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
			// Empty labels and no indicator leave the refresh header and footer without text.
			mRefreshListView.setPullLabel("");
			mRefreshListView.setRefreshingLabel("");
			mRefreshListView.setReleaseLabel("");
			mRefreshListView.setShowIndicator(false);

			mRefreshListView.setOnRefreshListener(this);
			// BOTH enables pull-down, which loads older stored rows, and pull-up, which asks the
			// server for new messages.
			mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView = mRefreshListView.getRefreshableView();

			mListAdapter = new ChatMessageAdapter(ChatMessageActivity.this,
					mChatEntitys, mChatNum);
			mListView.setAdapter(mListAdapter);
			mListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Hides the keyboard on any touch; returning false lets the list still handle
					// the event and scroll.
					Utils.colseInputMethod(ChatMessageActivity.this, mEtSms);
					return false;
				}
			});
			final View sendMsg = findViewById(R.id.send_msg);
			sendMsg.setOnClickListener(this);
			final View addPic = findViewById(R.id.add_pic);
			addPic.setOnClickListener(this);

			ImageView ivFace = (ImageView) findViewById(R.id.iv_face);
			ivFace.setOnClickListener(this);
			//先不显示表情功能
			ivFace.setVisibility(View.GONE);

			mEtSms = (EditText) findViewById(R.id.et_msg);
			mEtSms.setOnClickListener(this);
			mEtSms.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Keeps exactly one of send and add-picture visible: empty input shows
					// add-picture, any text shows send.
					String txt = s.toString();
					if (TextUtils.isEmpty(txt)) {
						sendMsg.setVisibility(View.GONE);
						addPic.setVisibility(View.VISIBLE);
					} else {
						sendMsg.setVisibility(View.VISIBLE);
						addPic.setVisibility(View.GONE);
					}
				}
			});
			mLayoutChatMsgContainer = (LinearLayout) findViewById(R.id.ll_chat_message_container);
			mLayoutChatMsgContainer.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// A height gap above 100 px between the root view and the container is
							// taken as the keyboard being open, so the list jumps to its last row.
							// For example, 1920 minus 1100 gives 820, which exceeds 100 and
							// triggers the jump.
							if (mLayoutChatMsgContainer
									.getRootView()
									.getHeight()
									- mLayoutChatMsgContainer.getHeight() > 100) {
								mListView.setSelection(mListView.getCount() - 1);
							}
						}
					});

			mLayoutToolMenuContainer = (FrameLayout) findViewById(R.id.fl_tools_menu_container);

			// The store must exist before initData. The observer is registered only after the
			// initial load has been requested.
			weixinMsgDb = new ApiWeixinMsgDb(this);
			initData();

			getContentResolver().registerContentObserver(
					SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI, true,
					mChatObserver);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this chat's messages as read both on resume and on pause.
		weixinMsgDb.updateMsgRead(mChatNum, 1, getLoginId());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		weixinMsgDb.updateMsgRead(mChatNum, 1, getLoginId());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_face:
			if(mLayoutToolMenuContainer.getVisibility()==View.VISIBLE){
				mLayoutToolMenuContainer.setVisibility(View.GONE);
			} else {
				mLayoutToolMenuContainer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.send_msg:
			final String txt = mEtSms.getText().toString();
			if (TextUtils.isEmpty(txt)) {
				// Empty input is refused with a toast and nothing is stored or sent.
				Toast.makeText(this, "请输入要发送的内容", Toast.LENGTH_SHORT).show();
			} else {
				sendMsg(txt);
			}
			break;
		case R.id.add_pic:
			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GET_PIC);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 发送信息
	 * @param txt
	 */
	private void sendMsg(String txt){
		// Builds an outgoing text entity in the sending state, stores it, shows it, clears the
		// input and posts it. The network result then decides success or failure.
		final WXChatEntity chatEntity = new WXChatEntity();
		chatEntity.setChat_content_type("text");
		chatEntity.setChat_content(txt);
		chatEntity.setChat_user_id(mChatOpenId);
		chatEntity.setChat_user_name(mChatName);
		chatEntity.setChat_user_number(mChatNum);
		chatEntity.setChat_dietitain_login_id(getLoginId());
		chatEntity.setChat_type(1);
		chatEntity.setChat_status(ChatStatus.SENDING.value());
		chatEntity.setChat_date(System.currentTimeMillis());

		// Inserting first gives the entity its row id, which later status updates use. resetId
		// right after makes mPushId equal this id, so the reload triggered by the insert drops it
		// instead of adding it twice.
		final long id = weixinMsgDb.addWeixinToMsg(chatEntity);
		chatEntity.setId(id);
		mChatEntitys.add(chatEntity);
		resetId();
		mListAdapter.notifyDataSetChanged();
		// Clearing the input fires afterTextChanged, which swaps send back to add-picture.
		mEtSms.setText("");
		selectIndex(mListView.getCount() - 1);

		NetRequestControl netRequestControl = new NetRequestControl();
		netRequestControl.sendWeixinMsg(this, chatEntity,
				new ApiResultListener<BaseResponse>() {

					@Override
					public void onResult(BaseResponse t, boolean isFinished) {
						// Return code 0 marks success and any other code marks failure. Both
						// branches update the same entity object shown in the list and its store
						// row before the adapter refresh.
						switch (t.getRetCode()) {
						case 0:
							chatEntity.setChat_status(ChatStatus.SUCESS.value());
							weixinMsgDb.updateMsgStatusById(id, chatEntity.getChat_status(), getLoginId());
							break;
						default:
							chatEntity.setChat_status(ChatStatus.FAIL.value());
							weixinMsgDb.updateMsgStatusById(id, chatEntity.getChat_status(), getLoginId());
							Utils.toast(ChatMessageActivity.this,
									R.string.warn_invalid_openid_or_net_error);
							break;
						}
						mListAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_GET_PIC:
			// The picked path is kept in mPicUri and saved across recreation. It is then handed to
			// the image screen, whose result arrives under REQUEST_CODE_COMPRESS_PIC.
			if (data != null) {
				mPicUri = data.getStringExtra("uploadPicTemp");
				
			     //调用压缩
				final Intent intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra("imgUrl", mPicUri);
				intent.putExtra("browser", false);
				startActivityForResult(intent, REQUEST_CODE_COMPRESS_PIC);
				overridePendingTransition(R.anim.activity_alpha_in,
						R.anim.activity_alpha_out);
			}
			break;
		case REQUEST_CODE_COMPRESS_PIC:
			// Only a RESULT_OK return with data sends the compressed picture; a cancelled return
			// sends nothing.
			if (data != null && resultCode == RESULT_OK) {
				String compressPic = data.getStringExtra("compresspic");
				sendPic(compressPic);
			}
			break;
		case REQUEST_CODE_WXMMS:
			if (data != null) {
				// A missing id yields -1, which matches no entry, so neither branch changes
				// anything.
				final long msgId = data.getLongExtra("msg_id", -1);
				switch (resultCode) {
				// Resend: the matching entry is reset to sending in the list and store, then the
				// same entity object is posted again. If no entry matches, nothing is posted.
				case 1001:
					WXChatEntity currChatEntity = null;
					for (WXChatEntity chatEntity : mChatEntitys) {
						if (chatEntity.getId()==msgId) {
							chatEntity.setChat_status(ChatStatus.SENDING.value());
							weixinMsgDb.updateMsgStatusById(msgId, chatEntity.getChat_status(), getLoginId());
							currChatEntity = chatEntity;
							break;
						}
					}
					if(currChatEntity!=null){
						mListAdapter.notifyDataSetChanged();
						final WXChatEntity chatEntity = currChatEntity;
						NetRequestControl netRequestControl = new NetRequestControl();
						netRequestControl.sendWeixinMsg(this, chatEntity,
								new ApiResultListener<BaseResponse>() {

									@Override
									public void onResult(BaseResponse t,
											boolean isFinished) {
										switch (t.getRetCode()) {
										case 0:
											chatEntity
													.setChat_status(ChatStatus.SUCESS
															.value());
											weixinMsgDb.updateMsgStatusById(msgId, chatEntity.getChat_status(), getLoginId());
											break;
										default:
											chatEntity
													.setChat_status(ChatStatus.FAIL
															.value());
											weixinMsgDb.updateMsgStatusById(msgId, chatEntity.getChat_status(), getLoginId());
											onNetErrorResponse(t.getRetCode());
											break;
										}
										mListAdapter.notifyDataSetChanged();
									}
								});
					}
				
					break;
				case 1002:
					// The loop breaks right after the removal, so iteration never continues over
					// the modified list.
					for (WXChatEntity chatEntity : mChatEntitys) {
						if (chatEntity.getId()==msgId) {
							mChatEntitys.remove(chatEntity);
							weixinMsgDb.deleteMsgByChatId(msgId);
							break;
						}
					}
					mListAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
			break;
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mPicUri = savedInstanceState.getString("picUri");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the picked picture path so the compression result can still be matched after the
		// activity is recreated.
		outState.putCharSequence("picUri", mPicUri);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the observer and closes the adapter session before the base teardown.
		getContentResolver().unregisterContentObserver(mChatObserver);
		if (mListAdapter != null) {
			mListAdapter.closeSession();
		}
		super.onDestroy();
	}

	/**
	 * Same flow as sendMsg, but for an image: the compressed path serves as both the content and
	 * the thumbnail. Failures go to onNetErrorResponse instead of a fixed toast.
	 */
	private void sendPic(String compressedUri){
		final WXChatEntity chatEntity = new WXChatEntity();
		chatEntity.setChat_content_type("image");
		chatEntity.setChat_content(compressedUri);
		chatEntity.setChat_user_id(mChatOpenId);
		chatEntity.setChat_user_name(mChatName);
		chatEntity.setChat_user_number(mChatNum);
		chatEntity.setChat_dietitain_login_id(getLoginId());
		chatEntity.setChat_type(1);
		chatEntity.setChat_status(ChatStatus.SENDING.value());
		chatEntity.setChat_date(System.currentTimeMillis());
		chatEntity.setThumnail(compressedUri);

		final long id = weixinMsgDb.addWeixinToMsg(chatEntity);
		chatEntity.setId(id);
		mChatEntitys.add(chatEntity);
		resetId();
		mListAdapter.notifyDataSetChanged();
		// The delayed form waits 500 ms and then selects the last position counted at that moment,
		// ignoring the passed index.
		selectIndex(mListView.getCount() - 1, true);

		NetRequestControl netRequestControl = new NetRequestControl();
		netRequestControl.sendWeixinMsg(this, chatEntity,
				new ApiResultListener<BaseResponse>() {

					@Override
					public void onResult(BaseResponse t, boolean isFinished) {
						switch (t.getRetCode()) {
						case 0:
							chatEntity.setChat_status(ChatStatus.SUCESS.value());
							weixinMsgDb.updateMsgStatusById(id, chatEntity.getChat_status(), getLoginId());
							break;
						default:
							chatEntity.setChat_status(ChatStatus.FAIL.value());
							weixinMsgDb.updateMsgStatusById(id, chatEntity.getChat_status(), getLoginId());
							onNetErrorResponse(t.getRetCode());
							break;
						}
						mListAdapter.notifyDataSetChanged();
					}
				});
	}

	private void initData() {
		// With id -1, no pull and bInitData still true, the first load requests at most 20 rows
		// for this chat.
		getRecentMsgs(-1, false);
		bInitData = false;
	}

	private void getRecentMsgs(final long id, final boolean pull) {
		ApiWeixinMsgDb.MsgParam param = new ApiWeixinMsgDb.MsgParam();
		param.setId(id);
		// Example: a pull-down or the initial load asks for 20 rows, while an observer-triggered
		// load passes -1.
		param.setMax(pull||bInitData ? 20 : -1);
		param.setNumber(mChatNum);
		param.setPull(pull);
		param.setLoginId(getLoginId());

		weixinMsgDb.getWeixinMsg(param, new ApiWeixinMsgDb.OnGetMsgsListener() {

			@Override
			public void onGet(List<WXChatEntity> chatEntitys) {
				// Ends any running refresh animation before the result is handled, even when no
				// rows come back.
				if (mRefreshListView.isRefreshing()) {
					mRefreshListView.onRefreshComplete();
				}
				if (chatEntitys != null && chatEntitys.size() > 0) {
					// Non-pull rows are appended only when they are newer. With mPushId 42, a
					// result ending at id 42 is dropped, while one ending at 45 is appended and
					// scrolled to.
					if (!pull) {
						WXChatEntity chatEntity = chatEntitys.get(chatEntitys
								.size() - 1);
						if (chatEntity.getId() <= mPushId) {
							return;
						} else {
							mChatEntitys.addAll(chatEntitys);
							mListAdapter.notifyDataSetChanged();
							selectIndex(mListView.getCount() - 1);
						}
					} else {
						// Older rows go to the front. Selecting index size-1 puts the last loaded
						// row in view: with 20 rows that is index 19, just above the previous
						// first entry.
						mChatEntitys.addAll(0, chatEntitys);
						mListAdapter.notifyDataSetChanged();
						selectIndex(chatEntitys.size() - 1);
					}
					// Recomputes both cursors only when rows were added, since resetId needs a
					// non-empty list.
					resetId();
				}
			}
		});
	}

	private void selectIndex(int index) {
		selectIndex(index, false);
	}

	private void selectIndex(final int index, boolean delay) {
		if (!delay) {
			mListView.setSelection(index);
		} else {
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					selectIndex(mListView.getCount() - 1);
				}
			}, 500);

		}
	}

	/**
	 * Requires mChatEntitys to be non-empty; every call comes right after entries were added.
	 */
	private void resetId() {
		mPullId = mChatEntitys.get(0).getId();
		mPushId = mChatEntitys.get(mChatEntitys.size() - 1).getId();
	}

	/**
	 * Built as the activity is constructed, so it handles messages on the thread that created the
	 * activity, and the reload runs there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_UPDATE_CHATLIST:
				getRecentMsgs(mPushId, false);
				break;
			}
		}
		
	};
	
	/**
	 * Registered for descendant URIs as well, so any change under the URI fires, including this
	 * screen's own inserts and status updates. Each change requests a reload after mPushId.
	 */
	private ContentObserver mChatObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            mHandler.sendEmptyMessage(MSG_UPDATE_CHATLIST);
        }
    };

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Loads up to 20 stored rows before the current first entry and prepends them.
		getRecentMsgs(mPullId, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNewMsgs();
	}

	/**
	 * 获取新消息
	 */
	private void getNewMsgs() {
		// A stored user id of -1 means none is available; the refresh is then ended without a
		// request.
		final long personId = SharedPreferencesUtils.getLongPreference(this,
				"user_id", -1);
		if (personId != -1) {
			NetRequestControl netRequestControl = new NetRequestControl();
			netRequestControl.getWeixinMsgs(this, String.valueOf(personId),
					new ApiResultListener<ApiGetWeixinMsgs.MessagesResponse>() {

						@Override
						public void onResult(ApiGetWeixinMsgs.MessagesResponse t,
								boolean isFinished) {
							// The refresh footer is closed first, whatever the return code.
							mRefreshListView.onRefreshComplete();
							switch (t.getRetCode()) {
							case 0:
								if (t.getMessages() != null
										&& t.getMessages().size() > 0) {
									// Vibrates and refreshes the adapter only when code 0 comes
									// back with at least one message.
									vibrate();
									mListAdapter.notifyDataSetChanged();
								}
								break;
							default:
								break;
							}
						}
					});
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}
	
	private void vibrate(){
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Vibrates for 300 ms.
		vibrator.vibrate(300);
	}

}
