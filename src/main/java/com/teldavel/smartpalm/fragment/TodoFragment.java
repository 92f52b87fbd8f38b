/*
 * Builds a fixed eight-row to-do list, one row per category, each showing a count, and keeps the
 * counts current by watching four content URIs. onCreate registers observers that post handler
 * messages; the handler runs the matching refresh method while the activity is alive, and
 * onDestroy drops queued messages and unregisters the observers. onCreateView resets the rows and
 * fills every count. Rows are found by fixed list positions, so the order in setDefaultData and
 * the indices in the refresh methods must agree. Tapping a row opens a screen chosen by its type,
 * and reminder rows are also marked read; the host must be a SmartPalmActivity.
 */
package com.teldavel.smartpalm.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.CommunicationActivity;
import com.teldavel.smartpalm.activitys.NoticeListActivity;
import com.teldavel.smartpalm.activitys.OrderListActivity;
import com.teldavel.smartpalm.activitys.RemindListActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;
import com.teldavel.smartpalm.activitys.WeMallActivity;
import com.teldavel.smartpalm.adapter.TodoListAdapter;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.model.ApiCommunicationDb;
import com.teldavel.smartpalm.model.ApiNoticeDb;
import com.teldavel.smartpalm.model.ApiOrderDb;
import com.teldavel.smartpalm.model.ApiRemindDb;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TodoFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Each message code belongs to one observer and one refresh method.
	 */
	private static final int MSG_UPDATE_UNREAD_OTHER = 1;
	private static final int MSG_UPDATE_UNREAD_ORDER = 2;
	private static final int MSG_UPDATE_UNREAD_NOTICE = 3;
	private static final int MSG_UPDATE_UNREAD_COMMUNICATION = 4;

	private TodoListAdapter mAdapter;
	/**
	 * Shared with the adapter; the refresh methods change entries in place and then notify the
	 * adapter.
	 */
	private List<TodoListAdapter.TodoItemEntity> mListData = new ArrayList<TodoListAdapter.TodoItemEntity>();
	private ListView mList;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_UNREAD_OTHER:
				// A queued message can run after the fragment is detached or while the activity
				// finishes; the refresh methods need getActivity() for the databases and the
				// person id.
				if (getActivity() != null && !getActivity().isFinishing()) {
					getUnReadOther();
				}
				break;
			case MSG_UPDATE_UNREAD_ORDER:
				if (getActivity() != null && !getActivity().isFinishing()) {
					getUnReadOrder();
				}
				break;
			case MSG_UPDATE_UNREAD_NOTICE:
				if (getActivity() != null && !getActivity().isFinishing()) {
					getUnReadNotice();
				}
				break;
			case MSG_UPDATE_UNREAD_COMMUNICATION:
				if (getActivity() != null && !getActivity().isFinishing()) {
					getCommunicationCount();
				}
				break;
			}
		}
	};

	/**
	 * The reminder URI drives the four reminder-based rows handled by getUnReadOther.
	 */
	private ContentObserver mOtherTodoObserver = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(MSG_UPDATE_UNREAD_OTHER);
		}
	};

	private ContentObserver mOrderTodoObserver = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(MSG_UPDATE_UNREAD_ORDER);
		}
	};

	private ContentObserver mNoticeTodoObserver = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(MSG_UPDATE_UNREAD_NOTICE);
		}
	};

	private ContentObserver mCommunicationTodoObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.sendEmptyMessage(MSG_UPDATE_UNREAD_COMMUNICATION);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Observers live from onCreate to onDestroy, longer than the view. A change that arrives
		// before onCreateView has filled mListData makes get(index) throw
		// IndexOutOfBoundsException, which each refresh method catches.
		getActivity().getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.RemindColumns.CONTENT_URI, true, mOtherTodoObserver);
		getActivity().getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.OrderColumns.CONTENT_URI, true, mOrderTodoObserver);
		getActivity().getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.NoticesColumns.CONTENT_URI, true, mNoticeTodoObserver);
		getActivity().getContentResolver().registerContentObserver(SmartPalmDatabaseHelper.CommunicationColumns.CONTENT_URI, true, mCommunicationTodoObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Queued refreshes are dropped first, then the observers are unregistered so no new ones
		// are posted.
		mHandler.removeMessages(MSG_UPDATE_UNREAD_OTHER);
		mHandler.removeMessages(MSG_UPDATE_UNREAD_ORDER);
		mHandler.removeMessages(MSG_UPDATE_UNREAD_NOTICE);
		mHandler.removeMessages(MSG_UPDATE_UNREAD_COMMUNICATION);

		getActivity().getContentResolver().unregisterContentObserver(mOtherTodoObserver);
		getActivity().getContentResolver().unregisterContentObserver(mOrderTodoObserver);
		getActivity().getContentResolver().unregisterContentObserver(mNoticeTodoObserver);
		getActivity().getContentResolver().unregisterContentObserver(mCommunicationTodoObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_todo, container, false);

		mAdapter = new TodoListAdapter(getActivity(), mListData);
		mList = (ListView) rootView.findViewById(R.id.list);
		mList.setOnItemClickListener(this);
		mList.setAdapter(mAdapter);
		// Runs on every view creation; setDefaultData clears the list first, so rows are not
		// duplicated when the view is rebuilt.
		getListData();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TodoListAdapter.TodoItemEntity todoItemEntity = mAdapter.getItem(position);

		// types 16, 17, 18 and 19 are orders, notices, communications and the goods list; the rest are reminders
		if (todoItemEntity.getType() == 16) {
			Intent intent = new Intent(getActivity(), OrderListActivity.class);
			intent.putExtra("order_tag", "order_unfinished");
			startActivity(intent);
		} else if (todoItemEntity.getType() == 17) {
			Intent intent = new Intent(getActivity(), NoticeListActivity.class);
			startActivity(intent);
		} else if (todoItemEntity.getType() == 18) {
			Intent intent = new Intent(getActivity(), CommunicationActivity.class);
			startActivity(intent);
		} else if (todoItemEntity.getType() == 19) {
			startActivity(new Intent(getActivity(), WeMallActivity.class));
		} else {
			Intent intent = new Intent(getActivity(), RemindListActivity.class);
			// The reminder screen gets the row's title string resource and its type.
			intent.putExtra("remindName", todoItemEntity.getNameRes());
			intent.putExtra("remindType", todoItemEntity.getType());
			startActivity(intent);

			// After the screen opens, the unread reminder ids of this type for the current person
			// are sent to the server as read with no result listener, when any exist, and then the
			// local status is updated; the ids are read before that update.
			ApiRemindDb remindDb = new ApiRemindDb(getActivity());
			long personId = ((SmartPalmActivity) getActivity()).getPersonId();
			String[] ids = remindDb.getRemindReads(todoItemEntity.getType(), personId);
			if (ids != null) {
				new NetRequestControl().remindSetRead(getActivity(), ids, null);
			}
			remindDb.updateRemindStatus(todoItemEntity.getType(), personId);
		}
	}

	private void getListData() {
		// Must run first, because the count methods address rows by position.
		setDefaultData();
		getUnReadOrder();
		getUnReadOther();
		getUnReadNotice();
		getCommunicationCount();
	}

	private void setDefaultData() {
		// Each entry takes an icon, a title string, an initial count of "0" and a type; the types
		// match the switch in getUnReadOther and the dispatch in onItemClick.
		TodoListAdapter.TodoItemEntity add_member = mAdapter.new TodoItemEntity(R.drawable.ic_rmd_add_member, R.string.desc_todo_add_member, "0",
				2);
		TodoListAdapter.TodoItemEntity order = mAdapter.new TodoItemEntity(R.drawable.ic_rmd_order, R.string.desc_todo_order, "0", 16);
		TodoListAdapter.TodoItemEntity birthday = mAdapter.new TodoItemEntity(R.drawable.ic_rmd_birthday, R.string.desc_todo_birthday, "0",
				3);
		TodoListAdapter.TodoItemEntity communication = mAdapter.new TodoItemEntity(R.drawable.ic_rmd_communication, R.string.desc_todo_communication, "0",
				18);
		TodoListAdapter.TodoItemEntity tobuy = mAdapter.new TodoItemEntity(R.drawable.ic_rmd_tobuy, R.string.desc_todo_tobuy, "0", 0);
		TodoListAdapter.TodoItemEntity lost_member = mAdapter.new TodoItemEntity(R.drawable.ic_rmd_lost_member, R.string.desc_todo_lost_member, "0",
				4);
		TodoListAdapter.TodoItemEntity notice = mAdapter.new TodoItemEntity(R.drawable.ic_rmd_notice, R.string.desc_todo_notice, "0", 17);
		TodoListAdapter.TodoItemEntity good_list = mAdapter.new TodoItemEntity(R.drawable.ic_rmd_good_list, R.string.desc_todo_good_list, "0", 19);
		// Resulting positions: 0 add member (type 2), 1 order (16), 2 birthday (3), 3
		// communication (18), 4 to-buy (0), 5 lost member (4), 6 notice (17), 7 goods list (19).
		// The fixed indices used elsewhere depend on this order.
		mListData.clear();
		mListData.add(add_member);
		mListData.add(order);
		mListData.add(birthday);
		mListData.add(communication);
		mListData.add(tobuy);
		mListData.add(lost_member);
		mListData.add(notice);
		mListData.add(good_list);
		mAdapter.notifyDataSetChanged();
	}

	private void getUnReadOrder() {
		try {
			ApiOrderDb orderDb = new ApiOrderDb(getActivity());
			int orderCount = orderDb.getUnReadOrderCount(((SmartPalmActivity) getActivity()).getPersonId());
			// Position 1 is the order row; the count is stored as a string.
			mListData.get(1).setNewCount(String.valueOf(orderCount));
			mAdapter.notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private void getUnReadNotice() {
		try {
			ApiNoticeDb noticeDb = new ApiNoticeDb(getActivity());
			// Position 6 is the notice row; this count is queried without a person id.
			int noticeCount = noticeDb.getUnReadNoticeCount();
			mListData.get(6).setNewCount(String.valueOf(noticeCount));
			mAdapter.notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private void getCommunicationCount() {
		try {
			ApiCommunicationDb communicationDb = new ApiCommunicationDb(getActivity());
			int communicationCount = communicationDb.getAllCommunicationCount();
			// Position 3 is the communication row, filled from a count queried without a person
			// id.
			mListData.get(3).setNewCount(String.valueOf(communicationCount));
			mAdapter.notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private void getUnReadOther() {
		Cursor cursor = null;
		try {
			// The four reminder rows are reset to "0" first so a type missing from the cursor
			// shows zero rather than a stale count; for example, birthday showing 3 drops to 0
			// when no type-3 row comes back.
			mListData.get(0).setNewCount("0");
			mListData.get(2).setNewCount("0");
			mListData.get(4).setNewCount("0");
			mListData.get(5).setNewCount("0");

			ApiRemindDb remindDb = new ApiRemindDb(getActivity());
			cursor = remindDb.getRemindNumByType(((SmartPalmActivity) getActivity()).getPersonId());
			// Each cursor row holds a type in column 0 and a count in column 1. Types 0, 2, 3 and
			// 4 go to positions 4, 0, 2 and 5, and other types are ignored; a row (3, 5) sets the
			// birthday row to "5".
			while (cursor != null && cursor.moveToNext()) {
				int type = cursor.getInt(0);
				int count = cursor.getInt(1);
				switch (type) {
				case 0:
					mListData.get(4).setNewCount(String.valueOf(count));
					break;
				case 2:
					mListData.get(0).setNewCount(String.valueOf(count));
					break;
				case 3:
					mListData.get(2).setNewCount(String.valueOf(count));
					break;
				case 4:
					mListData.get(5).setNewCount(String.valueOf(count));
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
