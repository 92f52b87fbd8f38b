/*
 * Shows a query screen with two fragment slots. The upper slot holds QueryCoinFragment, added
 * once. Each call to initResultFragment swaps the lower slot to show a new result.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.fragment.QueryCoinFragment;

/**
 * 查询金币：上方是查询输入，下方显示查询结果。
 */
public class QueryCoinActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_coin);

		((TextView) findViewById(R.id.title)).setText(R.string.title_query_coin);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// After a recreation the fragment manager restores the query fragment by itself, so adding
		// it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container_query, new QueryCoinFragment()).commit();
		}
	}

	/**
	 * 显示查询结果，替换上一次的结果
	 */
	public void initResultFragment(Fragment fragment) {
		// replace removes the previous result. commitAllowingStateLoss lets this run even after
		// the state has been saved, though such a change can be lost if the activity is later
		// restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container_result, fragment).commitAllowingStateLoss();
	}
}
