/*
 * Shows one web group's chat, or only the at-messages with one member when a nonzero from-member
 * id is passed in the intent. Messages come from the local message store in batches and are kept
 * oldest first in mDataArrays, which the adapter reads directly. mPullId and mPushId hold the ids
 * of the first and last entries; resetId recomputes them after each change, and they act as
 * cursors for loading older messages on pull-down and newer ones when the content observer fires.
 * Sending stores a SENDING row first, then updates that same row from the network result. onCreate
 * must create both store objects before initData runs the first load.
 */
package com.teldavel.smartpalm.activitys;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetra.pull.lib.PullToRefreshBase;
import com.renvetra.pull.lib.PullToRefreshBase.Mode;
import com.renvetra.pull.lib.PullToRefreshBase.OnRefreshListener2;
import com.renvetra.pull.lib.PullToRefreshListView;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.ChatMessageWebGroupAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.Utils;
import com.teldavel.smartpalm.weixin.api.ApiSendWeixinWebGroupMsg.SendWebGroupMessageResponse;
import com.teldavel.smartpalm.weixin.api.WebGroupMemberStatus;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupChatEntity;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMember;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMemberDb;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMsgDb;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMsgDb.OnGetMsgsListener;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMsgDb.WebGroupMsgParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天对话界面
 *
 */
public class ChatMessageWebGroupActivity extends BaseFragmentActivity implements
		OnClickListener, OnRefreshListener2<ListView>,OnItemLongClickListener {
	private static final String TAG = "ChatMessageWebGroupActivity";



	private EditText mEditMsg;
	
	private ListView mListView;

	/**
	 * Id of the oldest loaded message; pull-down passes it so the store returns messages older
	 * than it. Reset to 0 when the chat is cleared.
	 */
	private long mPullId;

	/**
	 * Id of the newest loaded message; observer-triggered loads start from it, and getRecentMsgs
	 * drops any batch whose newest id is not above it.
	 */
	private long mPushId;

	private PullToRefreshListView mRefreshListView;

	/**
	 * Holds messages oldest first and is shared with the adapter, so every change must be followed
	 * by notifyDataSetChanged.
	 */
	private List<WXWebGroupMessage> mDataArrays = new ArrayList<WXWebGroupMessage>();

	/**
	 * True only while initData makes its call, so that first load is capped at 20 messages. Later
	 * non-pull loads pass -1 as the maximum.
	 */
	private boolean bInitData = true;

	private long mWebGroupId;

	private LinearLayout mLayoutChatMsgContainer;

	private PopupWindow mPopupWindow;

	private ChatMessageWebGroupAdapter mListAdapter;

	private ApiWeixinWebGroupMemberDb webGroupMemberDb ;
	
	private ApiWeixinWebGroupMsgDb weixinWebGroupMsgDb;

	private long mDietitianPersonId;

	private String mDietitianName;

	private String mDietitianHeader;

	private String mWebGroupName;

	/**
	 * Zero means group chat. Nonzero switches the title, menu visibility, adapter mode,
	 * read-status update and send target to that member.
	 */
	private  long mFromMemberId;

	private static final int MSG_UPDATE_CHATLIST = 0;

	/**
	 * Routes observer notifications to getRecentMsgs on the thread that owns this handler, which
	 * is the UI thread here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_CHATLIST:
				getRecentMsgs(mPushId, false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fires for any change under the web-group uri, including child uris because it is registered
	 * with true. This also covers the row this screen inserts when sending.
	 */
	private ContentObserver mChatObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(MSG_UPDATE_CHATLIST);
		}
	};

	private FrameLayout mLayoutToolMenuContainer;

    private String mFromMemberName;

    private String mFromMemberAvatar;

    /**
     * Filled lazily by getOpenId and reused after the first successful lookup.
     */
    private String mFromMemberOpenId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_message);
		
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		
		mDietitianPersonId = getPersonId();
		mDietitianName = getUserName();
		mDietitianHeader = getUserHeader();
		// A missing group id reads as -1, and the check below then asks the activity to finish.
		mWebGroupId = getIntent().getLongExtra("extra_web_group_id", -1);
		mWebGroupName = getIntent().getStringExtra("extra_web_group_name");
		mFromMemberId = getIntent().getLongExtra("extra_web_group_from_member_id",0);
		mFromMemberName = getIntent().getStringExtra("extra_web_group_from_member_name");
		mFromMemberAvatar = getIntent().getStringExtra("extra_web_group_from_member_avatar");
		
		if (mWebGroupId == -1) {
			finish();
		}

		TextView tvTitle = (TextView) findViewById(R.id.title);
		// Group mode shows the name, two spaces and the id, for example "Team  42". At-message
		// mode shows only the member's name.
		tvTitle.setText(mFromMemberId == 0?mWebGroupName + "  "
				+ mWebGroupId:mFromMemberName);
		ImageView ivChatMenu = (ImageView) findViewById(R.id.chat_menu);
		ivChatMenu.setOnClickListener(this);
		// The group menu exists only in group mode. INVISIBLE keeps its space in the title bar.
		ivChatMenu.setVisibility(mFromMemberId==0?View.VISIBLE:View.INVISIBLE);

		mListAdapter = new ChatMessageWebGroupAdapter(this, mDataArrays,
				mDietitianPersonId,mFromMemberId!=0);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mRefreshListView.setPullLabel("");
		mRefreshListView.setRefreshingLabel("");
		mRefreshListView.setReleaseLabel("");
		mRefreshListView.setShowIndicator(false);
		mRefreshListView.setOnRefreshListener(this);
		// Only pull-down is enabled; it loads older messages through onPullDownToRefresh.
		mRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);

		mListView = mRefreshListView.getRefreshableView();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemLongClickListener(this);

		// Any touch on the list hides the keyboard. Returning false leaves the touch to the list,
		// so scrolling and clicks still work.
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.colseInputMethod(ChatMessageWebGroupActivity.this,
						mEditMsg);
				return false;
			}
		});

		mEditMsg = (EditText) findViewById(R.id.et_msg);
		mEditMsg.setOnClickListener(this);

		findViewById(R.id.send_msg).setOnClickListener(this);
		findViewById(R.id.send_msg).setVisibility(View.VISIBLE);
		findViewById(R.id.add_pic).setVisibility(View.GONE);
		ImageView ivFace = (ImageView) findViewById(R.id.iv_face);
		ivFace.setVisibility(View.GONE);
		ivFace.setOnClickListener(this);

		mLayoutChatMsgContainer = (LinearLayout) findViewById(R.id.ll_chat_message_container);
		mLayoutChatMsgContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Root height minus container height grows when the keyboard takes space.
						// For example, 1920 − 1100 = 820 > 100, so the list jumps to its last item
						// and the newest message stays visible.
						int heightDiff = mLayoutChatMsgContainer.getRootView()
								.getHeight() - mLayoutChatMsgContainer.getHeight();
						if (heightDiff > 100) { // 高度差超过100,视为软键盘弹出

							selectIndex(mListView.getCount() - 1);
						}
					}
				});

		mLayoutToolMenuContainer = (FrameLayout) findViewById(R.id.fl_tools_menu_container);


		// Registered here and removed in onDestroy, so notifications stop once the screen is gone.
		getContentResolver().registerContentObserver(
				SmartPalmDatabaseHelper.WeChatWebGroupColumns.CONTENT_URI, true,
				mChatObserver);
		
		weixinWebGroupMsgDb  = new ApiWeixinWebGroupMsgDb(this);
		webGroupMemberDb  = new ApiWeixinWebGroupMemberDb(this);
		
		// Needs weixinWebGroupMsgDb, which is created just above.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks messages read both on entering and on leaving the screen. At-message mode marks
		// only this member's at-messages for the current person.
		if(mFromMemberId == 0)
		    weixinWebGroupMsgDb.updateWebGroupMsgReadStatus(mWebGroupId, true);
		else
			weixinWebGroupMsgDb.updateWebGroupMsgAtReadStatus(mWebGroupId, mFromMemberId,getPersonId(),true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mFromMemberId == 0)
            weixinWebGroupMsgDb.updateWebGroupMsgReadStatus(mWebGroupId, true);
        else
            weixinWebGroupMsgDb.updateWebGroupMsgAtReadStatus(mWebGroupId, mFromMemberId,getPersonId(),true);
	}

	/**
	 * Request codes checked in onActivityResult; a long press on a message starts code 2.
	 */
	public static final int REQUEST_CODE_WX_MSG_1 = 1;
    public static final int REQUEST_CODE_WX_MSG_2 = 2;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_msg:
			String messageText = mEditMsg.getText().toString();
			// Empty text only shows a toast; 0 is the short toast duration. Nothing is stored or
			// sent.
			if (TextUtils.isEmpty(messageText)) {
				Toast.makeText(
						this,
						"请输入要发送的内容",
						0).show();
				return;
			}
			sendMsg(messageText);
			break;
		case R.id.tv_group_members_item:
            if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
            }
            Intent groupMembersIntent=new Intent(this,GroupMembersActivity.class);
            groupMembersIntent.putExtra("extra_web_group_id", mWebGroupId);
            startActivity(groupMembersIntent);
			break;
        case R.id.tv_clear_msg_item:
            if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
            }
            new AlertDialog.Builder(this)
            .setMessage(getString(R.string.warn_confirm_clear_group_msg))
            .setNegativeButton(getString(R.string.desc_cancel_clear), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
            .setPositiveButton(getString(R.string.desc_confirm_clear), new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the list, then deletes this group's rows for this person in the
						// store. Both cursors go back to 0 because resetId leaves them unchanged
						// on an empty list.
						mDataArrays.clear();
						mListAdapter.notifyDataSetChanged();
						weixinWebGroupMsgDb.deleteWebGroupMsgByGroupId(mWebGroupId, mDietitianPersonId);
						mPullId = 0;
						mPushId = 0;
					}
				})
			.create().show();
            break;
        case R.id.chat_menu:
            showChatMenuView();
            break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.d(TAG, "position = " + position);

		// The message's local row id goes to the menu, which sends it back with its result under
		// code 2.
		Intent intent = new Intent(this, MessageMenuActivity2.class);
		intent.putExtra("msg_id", mDataArrays
				.get(position).getId());
		startActivityForResult(intent, REQUEST_CODE_WX_MSG_2);
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_CODE_WX_MSG_1:
			if(data != null){
				final long msgId = data.getLongExtra("msg_id", -1);
				switch (resultCode) {
				// Resend: finds the entry by local id. It marks the entry SENDING and saves it
				// before the request, so the list shows progress. It then rebuilds the chat entity
				// from the stored message.
				case 1001: // 重发
					int curMessageIndex = -1;
					for(int i = 0;i<mDataArrays.size();i++){
						if(mDataArrays.get(i).getId() == msgId){
							curMessageIndex = i;
							break;
						}
					}
					if(curMessageIndex != -1){
						final WXWebGroupMessage webGroupMessage = mDataArrays.get(curMessageIndex);
						webGroupMessage.setChatStatus(ChatStatus.SENDING.value());
						weixinWebGroupMsgDb.updateWebGroupMsg(webGroupMessage);
						mListAdapter.notifyDataSetChanged();
						
						WXWebGroupChatEntity chatEntity = new WXWebGroupChatEntity();
						chatEntity.setOpenid(getOpenId());
						weixinWebGroupMsgDb.wxWebGroupMessage2WXWebGroupChatEntity(webGroupMessage, chatEntity);
						
						NetRequestControl netRequestControl = new NetRequestControl();
						netRequestControl.sendWeixinWebGroupMsg(this,mWebGroupId,
								mDietitianPersonId, chatEntity,
								new ApiResultListener<SendWebGroupMessageResponse>() {
									@Override
									public void onResult(SendWebGroupMessageResponse t,
											boolean isFinished) {
										// A return code of 0 stores the server message id and
										// SUCESS. Any other code stores FAIL and passes the code
										// to onNetErrorResponse. The same object is in the list,
										// so notifying redraws its status.
										switch (t.getRetCode()) {
										case 0:
											webGroupMessage.setMsgId(t.getGroupMsgId());
											webGroupMessage.setChatStatus(ChatStatus.SUCESS.value());
											weixinWebGroupMsgDb.updateWebGroupMsg(webGroupMessage);
											break;
										default:
											webGroupMessage.setChatStatus(ChatStatus.FAIL.value());
											weixinWebGroupMsgDb.updateWebGroupMsg(webGroupMessage);
											onNetErrorResponse( t.getRetCode());
											break;
										}
										mListAdapter.notifyDataSetChanged();
									}
								});
					}
					break;
				case 1002: // 删除
					// Removes the first entry with that id from both the list and the store. The
					// break right after remove stops the iteration before the modified list is
					// read again.
					for(WXWebGroupMessage message : mDataArrays){
						if(message.getId() == msgId){
							mDataArrays.remove(message);
							weixinWebGroupMsgDb.deleteWebGroupMsgById(msgId);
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
        case REQUEST_CODE_WX_MSG_2:
            if (data != null) {
                final long msgId = data.getLongExtra("msg_id", -1);
                switch (resultCode) {
                // Copies the text of each entry with a matching id to the clipboard as plain text.
                case 1001: // 复制
                    for(WXWebGroupMessage message : mDataArrays){
                        if(message.getId() == msgId){
                            ClipboardManager clipboardManager=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData=ClipData.newPlainText("simple text", message.getMsgContent());
                            clipboardManager.setPrimaryClip(clipData);
                        }
                    }
                    break;
                // Delete asks the server to withdraw the message by group id and server message
                // id. The list entry and store row are removed only when the server returns 0. The
                // loading dialog is hidden in the callback whatever the result.
                case 1002: // 删除
                    for(WXWebGroupMessage message : mDataArrays){
                        if(message.getId() == msgId){
                            //在线撤消对应的消息
                            showLoadingDialog(null);
                            NetRequestControl netRequestControl=new NetRequestControl();
                            netRequestControl.deleteWeixinWebGroupMsg(this, message.getGroudId(), message.getMsgId(), new ApiResultListener<BaseResponse>() {

                                @Override
                                public void onResult(BaseResponse t, boolean isFinished) {
                                    hideLoadingDialog();
                                    if(t.getRetCode()==0){
                                        mDataArrays.remove(message);
                                        weixinWebGroupMsgDb.deleteWebGroupMsgById(msgId);
                                        mListAdapter.notifyDataSetChanged();
                                    }
                                    

                                }
                            });
                            
                           
                            // Ends the loop once a request has started, so at most one withdrawal
                            // is sent per result.
                            break;
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        default:
            break;
		}
	}

	/**
	 * Builds the popup once and reuses it. Tapping its background dismisses it, and its two items
	 * go to onClick like the other buttons.
	 */
	private void showChatMenuView() {
        if (mPopupWindow == null) {
            View chatMenuView = LayoutInflater.from(this).inflate(
                    R.layout.chat_menu, null);
            chatMenuView.findViewById(R.id.tv_group_members_item).setOnClickListener(this);
            chatMenuView.findViewById(R.id.tv_clear_msg_item).setOnClickListener(this);
			chatMenuView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing())
						mPopupWindow.dismiss();
				}
			});
            mPopupWindow = new PopupWindow(chatMenuView,
            		LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(0);
        }

		// Drops the menu below the title bar, shifted right by half the screen width minus 10 px.
		mPopupWindow.showAsDropDown(findViewById(R.id.title_bar),
				Utils.getScreenWidth(this) / 2 - 10, 0);

	}


	/**
	 * In at-message mode, sending is refused if the member is missing or its status has the
	 * QUIT_GROUP bit set; any nonzero AND with that bit counts.
	 */
	private void sendMsg(String messageText) {
		
		if(mFromMemberId != 0){
            WXWebGroupMember webGroupMember = webGroupMemberDb.getWebGroupMember(mFromMemberId, mWebGroupId);
			if(webGroupMember == null || (webGroupMember.getStatus() & WebGroupMemberStatus.QUIT_GROUP.value()) != 0){
				Utils.toast(this, R.string.warn_group_member_quited_group);
				return;
			}
		}
		
		final WXWebGroupChatEntity chatEntity = new WXWebGroupChatEntity();
		chatEntity.setMemberid(mDietitianPersonId);
		chatEntity.setMembertype(1);
		chatEntity.setMembername(getUserName());
		chatEntity.setMsgcotent(messageText);
		chatEntity.setTomemberid(mFromMemberId);
		chatEntity.setGroupid(mWebGroupId);
		chatEntity.setMsgtype(0);
		chatEntity.setOpenid(getOpenId());
		
		final WXWebGroupMessage webGroupMessage = new WXWebGroupMessage();
		weixinWebGroupMsgDb.wxWebGroupChatEntity2WXWebGroupMessage(chatEntity, webGroupMessage);
		webGroupMessage.setReceiveTimes(System.currentTimeMillis());
		webGroupMessage.setChatStatus(ChatStatus.SENDING.value());
		webGroupMessage.setGroupName(mWebGroupName);
		webGroupMessage.setMemberName(getUserName());
		webGroupMessage.setMemberAvatar(getUserHeader());
		webGroupMessage.setToMemberName(mFromMemberName);
		webGroupMessage.setToMemberAvatar(mFromMemberAvatar);
		// The row is inserted first so the message has a local id. Appending and calling resetId
		// before the observer's queued reload runs moves mPushId to this id, so the reload does
		// not add the message a second time.
		long id = weixinWebGroupMsgDb.addWebGroupMsg(webGroupMessage);
		Log.d(TAG,"id = " + id);
		webGroupMessage.setId(id);
		
		mDataArrays.add(webGroupMessage);
		resetId();
		
		mListAdapter.notifyDataSetChanged();
		mEditMsg.setText("");
		selectIndex(mListView.getCount() - 1);

		// The callback updates the object already in the list. For example, return code 0 makes it
		// SUCESS with the server id, and any other code makes it FAIL.
		NetRequestControl netRequestControl = new NetRequestControl();
		netRequestControl.sendWeixinWebGroupMsg(this,mWebGroupId, mDietitianPersonId,
				chatEntity, new ApiResultListener<SendWebGroupMessageResponse>() {

					@Override
					public void onResult(SendWebGroupMessageResponse t,
							boolean isFinished) {
						switch (t.getRetCode()) {
						case 0:
							webGroupMessage.setMsgId(t.getGroupMsgId());
							webGroupMessage.setChatStatus(ChatStatus.SUCESS.value());
							weixinWebGroupMsgDb.updateWebGroupMsg(webGroupMessage);
							break;
						default:
							webGroupMessage.setChatStatus(ChatStatus.FAIL.value());
							weixinWebGroupMsgDb.updateWebGroupMsg(webGroupMessage);
							onNetErrorResponse( t.getRetCode());
							break;
						}
						mListAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Group mode always returns null. In at-message mode the member's open id is looked up once
	 * and cached. If the member is not found, null is returned and the lookup is tried again on
	 * the next call because the cache stays empty.
	 */
	private String getOpenId() {
		if(mFromMemberId != 0){
            if(TextUtils.isEmpty(mFromMemberOpenId)){
                WXWebGroupMember webGroupMember=webGroupMemberDb.getWebGroupMember(mFromMemberId, mWebGroupId);
                mFromMemberOpenId=webGroupMember==null?null:webGroupMember.getOpenId();
                return mFromMemberOpenId;
            }else{
                return mFromMemberOpenId;
            }
		}
		
		return null;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for messages older than the oldest shown one.
		getRecentMsgs(mPullId, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	protected void onDestroy() {

		// Unregisters before the activity is torn down so no further reloads are queued.
		getContentResolver().unregisterContentObserver(mChatObserver);

		super.onDestroy();
	}

	private void initData() {
		// Id -1 with pull false and bInitData still true loads at most 20 of the newest messages.
		// Clearing the flag afterwards lifts the cap for later observer loads.
		getRecentMsgs(-1, false);
		bInitData = false;
	}


	private void getRecentMsgs(final long id, final boolean pull) {
		Log.d(TAG, "getRecentMsgs / id = " + id + " pull = " + pull);
		  WebGroupMsgParam param = new WebGroupMsgParam();
		  param.setId(id);
		  // 20 for pulls and for the first load, -1 otherwise. Also sets the group, at-message
		  // mode, member and person, which select which rows the store returns.
		  param.setMax(pull||bInitData?20:-1);
		  param.setPull(pull);
          param.setGroupId(mWebGroupId);
          param.setAtMsg(mFromMemberId != 0);
          param.setFromMemberId(mFromMemberId);
          param.setMemberId(mDietitianPersonId);
          
          weixinWebGroupMsgDb.getWebGroupMsgs(param , new OnGetMsgsListener() {
			@Override
			public void onGet(List<WXWebGroupMessage> msgs) {
				// Stops the pull spinner even when the batch turns out empty.
				if(mRefreshListView.isRefreshing()){
        			mRefreshListView.onRefreshComplete();
        		}
        		if (msgs != null && msgs.size() > 0) {
                    // Reverses the batch before use. After that, its last element is treated as
                    // the newest and its first as the oldest, matching the order of mDataArrays.
                    Collections.reverse(msgs);
                    Log.d(TAG, "msgs size = " + msgs.size());
                    if (!pull) {
                        // 已加载过的消息不再追加
                        if (msgs.size() != 0 && msgs.get(msgs.size() - 1).getId() <= mPushId) {
                            return;
                        }
                        mDataArrays.addAll(msgs);
                        mListAdapter.notifyDataSetChanged();
                        selectIndex(mListView.getCount() - 1);
                    } else {
                        // Older messages go in front. Selecting index msgs.size() − 1 keeps the
                        // view at the boundary; after 20 older messages it lands at index 19, just
                        // above the previously oldest one.
                        mDataArrays.addAll(0, msgs);
                        mListAdapter.notifyDataSetChanged();

                        selectIndex(msgs.size() - 1);
                    }
        
                    // Runs after every non-empty batch, so both cursors follow the new ends of the
                    // list.
                    resetId();
                }
			}
		});
		
	}

	private void selectIndex(int index) {
		selectIndex(index, false);
	}

	/**
	 * With delay false it scrolls to index at once. With delay true it ignores index and, after
	 * 500 ms, scrolls to whatever the last item is then.
	 */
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
	 * An empty list leaves both cursors unchanged; otherwise they become the ids of the first and
	 * last entries.
	 */
	private void resetId() {
		Log.i(TAG, "mPullId = " + mPullId + " / mPushId = " + mPushId);
		if (mDataArrays.size() == 0)
			return;

		mPullId = mDataArrays.get(0).getId();
		mPushId = mDataArrays.get(mDataArrays.size() - 1).getId();
	}

}
