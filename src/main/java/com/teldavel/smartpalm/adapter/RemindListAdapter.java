/*
 * Binds rows of a cursor over the remind table to list items: newView inflates one remind_item
 * layout and bindView fills its text, so recycled views are only rebound.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

/**
 * 提醒列表，每行显示remind表的content列。
 */
public class RemindListAdapter extends CursorAdapter {

	public RemindListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView remindContent = (TextView) view.findViewById(R.id.remind_content);
		// The cursor must contain a column named content; its index is looked up by name on every
		// bind.
		remindContent.setText(cursor.getString(cursor.getColumnIndex("content")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing the parent with attachToRoot false gives the item the parent's layout params
		// without adding it, since the list adds the view itself.
		return LayoutInflater.from(context).inflate(R.layout.remind_item, parent, false);
	}
}
