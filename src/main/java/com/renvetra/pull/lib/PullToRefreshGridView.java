package com.renvetra.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.teldavel.smartpalm.R;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The grid takes the layout's attributes (numColumns, spacing...).
		GridView gridView = new GridView(context, attrs);
		gridView.setId(R.id.gridview);
		return gridView;
	}
}
