/*
 * Cursor adapter for follow-up rows. newView inflates communication_list_item, and bindView fills
 * the member name and number from the member_name and member_number columns.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

/**
 * 跟进列表，每行显示communication表的会员姓名和号码。
 */
public class CommunicationListAdapter extends CursorAdapter {

	public CommunicationListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView memberName = (TextView) view.findViewById(R.id.tv_communication_member_name);
		TextView memberNumber = (TextView) view.findViewById(R.id.tv_communication_member_number);
		String name = cursor.getString(cursor.getColumnIndex("member_name"));
		// A null or empty name falls back to the default member name string.
		if (TextUtils.isEmpty(name)) {
			name = context.getResources().getString(R.string.default_member_name);
		}
		memberName.setText(name);
		// The number is shown as stored; columns are looked up by name, so the cursor must include
		// both.
		memberNumber.setText(cursor.getString(cursor.getColumnIndex("member_number")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.communication_list_item, parent, false);
	}
}
