/*
 * Lists the members of one group from the local provider through a CursorLoader. Tapping a row
 * remembers that member and opens GroupMemberMenuActivity with the member's status. When the menu
 * returns a new status, it is sent to the server for the saved group and member. The loader
 * filters rows by mGroupId, so the id must be read from the intent before initLoader runs.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.GroupMembersAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

/**
 * 圈子成员列表。点击成员打开GroupMemberMenuActivity，选中的新状态提交到服务器，成功后本地成员随之更新。
 */
public class GroupMembersActivity extends BaseFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private long mGroupId;
	/** 正在修改状态的成员 */
	private long mMemberId;
	private GroupMembersAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);

		((TextView) findViewById(R.id.title)).setText(R.string.desc_title_group_members);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Falls back to -1 when the extra is missing; the loader then queries group_id = "-1".
		mGroupId = getIntent().getLongExtra("extra_web_group_id", -1);
		mAdapter = new GroupMembersAdapter(this, null, true);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// Uses loader id 0, the only loader here; onCreateLoader reads mGroupId, which is why the
		// id is read first.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		// Kept in a field because the menu result carries only the new status, not which member
		// was tapped.
		mMemberId = cursor.getLong(cursor.getColumnIndex("member_id"));
		Intent intent = new Intent(this, GroupMemberMenuActivity.class);
		// The status is sent as a long, but onActivityResult reads the reply as an int with a
		// default of 0.
		intent.putExtra("group_member_status", cursor.getLong(cursor.getColumnIndex("status")));
		startActivityForResult(intent, GroupMemberMenuActivity.REQUEST_CODE_GROUP_MEMBER_MENU);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 菜单没有选中任何一项时不返回Intent
		if (requestCode == GroupMemberMenuActivity.REQUEST_CODE_GROUP_MEMBER_MENU
				&& resultCode == GroupMemberMenuActivity.REQUEST_CODE_GROUP_MEMBER_MENU && data != null) {
			int status = data.getIntExtra("group_member_status", 0);
			new NetRequestControl().changeWeixinWebGroupMemberStatus(this, mGroupId, mMemberId, status,
					new ApiResultListener<BaseResponse>() {
						@Override
						public void onResult(BaseResponse result, boolean isFinished) {
							// A retCode of 0 counts as success and nothing more happens here; any
							// other code goes to onNetErrorResponse.
							if (result.getRetCode() != 0) {
								onNetErrorResponse(result.getRetCode());
							}
						}
					});
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The group id is bound as a selection argument, so only rows with a matching group_id
		// column are returned.
		return new CursorLoader(this, SmartPalmDatabaseHelper.GroupMemberColumns.CONTENT_URI, null,
				"group_id = ?", new String[] { String.valueOf(mGroupId) }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor hands back the old cursor without closing it; the loader owns its cursors and
		// closes them itself.
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
		mAdapter.swapCursor(null);
	}
}
