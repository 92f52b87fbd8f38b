/*
 * Shows the order filter screen from the activity_param_select_order layout, setting only its
 * title and a back arrow that finishes the activity. No selection result is set in this code.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

public class ParamSelectOrderActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_param_select_order);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = ((TextView)findViewById(R.id.title));
		title.setText(R.string.title_params_select_order);
		
	}

}
