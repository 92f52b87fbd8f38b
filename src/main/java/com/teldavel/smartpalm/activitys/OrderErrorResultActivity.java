/*
 * Shows an order-detail title with the error text from the error_order extra, hides the menu
 * button, and closes when back is tapped.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

public class OrderErrorResultActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_order_error_result);
		((TextView) findViewById(R.id.title)).setText(R.string.order_detail);
		findViewById(R.id.menu).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView errorView = (TextView) findViewById(R.id.error_msg);
		// A missing extra gives null, which leaves the message blank.
		errorView.setText(getIntent().getStringExtra("error_order"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderErrorResultActivity.this.finish();
			}
		});
	}

}
