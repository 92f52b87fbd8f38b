/*
 * Shows the user's chat list and opens the matching conversation screen when a row is tapped.
 * Changes under three content provider URIs are watched, and each change posts MSG_UPDATE_CHATLIST
 * to the handler. The handler, like onResume, asks the hosting SmartPalmActivity to rebuild its
 * chat list with this fragment as the listener. The activity then calls onDataRefresh, which fills
 * the adapter from the activity's chats or shows the error panel. A tap matches the adapter's Chat
 * against the activity's raw chat list data by chat type and id, then starts the matching screen;
 * the host must be a SmartPalmActivity, since refresh, data reads and clicks all cast
 * getActivity() to it.
 */
package com.teldavel.smartpalm.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.ChatMessageActivity;
import com.teldavel.smartpalm.activitys.ChatMessageWebGroupActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.adapter.ChatListAdapter;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.entity.Chat;
import com.teldavel.smartpalm.weixin.entity.WXChatEntity;
import com.teldavel.smartpalm.weixin.entity.WXWebGroup;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;

import java.util.List;

public class ChatListFragment extends Fragment implements AdapterView.OnItemClickListener, SmartPalmActivity.OnRefreshChatListListener {

    /**
     * Message code posted by the content observer so that the refresh runs through mHandler rather
     * than directly inside onChange.
     */
    private static final int MSG_UPDATE_CHATLIST = 0;
    private ListView mListView;
    private LinearLayout mLayoutResultError;
    private TextView mTextResultError;
    private ChatListAdapter mAdapter;

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment. Any
     * message code other than MSG_UPDATE_CHATLIST is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CHATLIST:
                    refreshChatList();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The observer is built with mHandler, so onChange is delivered on the handler's thread. It
     * only queues a refresh message, and the selfChange flag is not used.
     */
    private ContentObserver mChatObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.sendEmptyMessage(MSG_UPDATE_CHATLIST);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The second argument is true, so changes to any URI below each base URI also notify. One
        // observer instance is registered for chats, web group chats and web groups.
        getActivity().getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.WeChatColumns.CONTENT_URI, true, mChatObserver);
        getActivity().getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.WeChatWebGroupColumns.CONTENT_URI, true, mChatObserver);
        getActivity().getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.WebGroupColumns.CONTENT_URI, true, mChatObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // One unregister call removes the observer from all three URIs. Because it was registered
        // in onCreate and is removed only here, change callbacks can arrive while no view exists;
        // onDataRefresh guards this with isAdded.
        getActivity().getContentResolver().unregisterContentObserver(mChatObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View chatView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_list, null);

        mLayoutResultError = (LinearLayout) chatView.findViewById(R.id.layout_result_error);
        mTextResultError = (TextView) chatView.findViewById(R.id.tv_result_error);

        // The login id and nick name come from shared preferences and are empty strings when
        // nothing is stored.
        mAdapter = new ChatListAdapter(getActivity(), getLoginId(), getUserName());
        mListView = (ListView) chatView.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // A context menu is registered on the list, but onCreateContextMenu and
        // onContextItemSelected below only delegate to the superclass, so no items are added here.
        registerForContextMenu(mListView);
        return chatView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume picks up changes made while the fragment was paused.
        refreshChatList();
    }

    /**
     * Nothing is loaded here: the activity receives this fragment as its refresh listener and
     * reports back through onDataRefresh.
     */
    private void refreshChatList() {
        ((SmartPalmActivity)getActivity()).initChatList(this);
    }

    @Override
    public void onDataRefresh() {
        // Callbacks that arrive after the fragment is detached are dropped, because getActivity()
        // and getString would not be usable then.
        if (isAdded()) {
            List<Chat> chats = ((SmartPalmActivity)getActivity()).getChats();
            // A null list and an empty list both hide the list and show the no-chats warning.
            if (chats == null || chats.size() == 0) {
                resultErrorView(getString(R.string.warn_no_chat_list));
            } else {
                mLayoutResultError.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mAdapter.addData(chats);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps are ignored until the activity has raw chat data to match against.
        List<Object> chatListDatas = ((SmartPalmActivity) getActivity()).getChatListDatas();
        if (chatListDatas == null) return;

        Chat chat = (Chat) mAdapter.getItem(position);
        // Type 0 matches a WXChatEntity whose user id equals the chat id. Type 1 matches a web
        // group, and type 2 matches a web group message. Any other type, or a tap with no match,
        // does nothing, and each loop stops at the first match.
        if (chat.getChatType() == 0) {
            for (Object chatListData : chatListDatas) {
                if (chatListData instanceof WXChatEntity) {
                    WXChatEntity wxChatEntity = (WXChatEntity) chatListData;
                    if (wxChatEntity.getChat_user_id().equals(chat.getChatId())) {
                        Intent intent = new Intent(getActivity(), ChatMessageActivity.class);
                        intent.putExtra("chat_name", wxChatEntity.getChat_user_name());
                        intent.putExtra("chat_number", wxChatEntity.getChat_user_number());
                        intent.putExtra("chat_openid", wxChatEntity.getChat_user_id());
                        startActivity(intent);
                        break;
                    }
                }
            }
        } else if (chat.getChatType() == 1) {
            for (Object chatListData : chatListDatas) {
                if (chatListData instanceof WXWebGroup) {
                    WXWebGroup webGroup = (WXWebGroup) chatListData;
                    // The numeric group id is turned into a string before comparing, so group 42
                    // matches chat id "42".
                    if (String.valueOf(webGroup.getGroupId()).equals(chat.getChatId())) {
                        Intent intent = new Intent(getActivity(), ChatMessageWebGroupActivity.class);
                        intent.putExtra("extra_web_group_id", webGroup.getGroupId());
                        intent.putExtra("extra_web_group_name", webGroup.getGroupName());
                        startActivity(intent);
                        break;
                    }
                }
            }
        } else if (chat.getChatType() == 2) {
            for (Object chatListData : chatListDatas) {
                if (chatListData instanceof WXWebGroupMessage) {
                    WXWebGroupMessage webGroupMessage = (WXWebGroupMessage) chatListData;
                    if (String.valueOf(webGroupMessage.getMsgId()).equals(chat.getChatId())) {
                        long fromMemberId;
                        String fromMemberName;
                        String fromMemberAvatar;
                        // Picks the other party of the message. If the sender is not the logged-in
                        // user, the sender is used; otherwise the recipient is used. For example,
                        // with user_id 7, memberId 7 and toMemberId 9, the screen opens for member
                        // 9.
                        if (webGroupMessage.getMemberId() != getPersonId()) {
                            fromMemberId = webGroupMessage.getMemberId();
                            fromMemberName = webGroupMessage.getMemberName();
                            fromMemberAvatar = webGroupMessage.getMemberAvatar();
                        } else {
                            fromMemberId = webGroupMessage.getToMemberId();
                            fromMemberName = webGroupMessage.getToMemberName();
                            fromMemberAvatar = webGroupMessage.getToMemberAvatar();
                        }

                        Intent intent = new Intent(getActivity(), ChatMessageWebGroupActivity.class);
                        intent.putExtra("extra_web_group_id", webGroupMessage.getGroudId());
                        intent.putExtra("extra_web_group_name", webGroupMessage.getGroupName());
                        intent.putExtra("extra_web_group_from_member_id", fromMemberId);
                        intent.putExtra("extra_web_group_from_member_name", fromMemberName);
                        intent.putExtra("extra_web_group_from_member_avatar", fromMemberAvatar);
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * 失败页面设置
     */
    private void resultErrorView(String error) {
        // Hides the list and shows the error panel with the given text; onDataRefresh reverses
        // this when chats exist.
        mListView.setVisibility(View.GONE);

        mLayoutResultError.setVisibility(View.VISIBLE);
        mTextResultError.setText(error);
    }

    /**
     * Returns an empty string when no login id is stored.
     */
    private String getLoginId() {
        return SharedPreferencesUtils.getStringPreference(getActivity(), "login_id", "");
    }

    private String getUserName() {
        return SharedPreferencesUtils.getStringPreference(getActivity(), "nick_name", "");
    }

    /**
     * Returns -1 when no user id is stored, so the check in the type 2 branch then treats the
     * sender as the other party unless the sender's id is also -1.
     */
    private long getPersonId() {
        return SharedPreferencesUtils.getLongPreference(getActivity(), "user_id", -1L);
    }
}
