package com.teldavel.smartpalm.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

/**
 * Shows the app's label and version name, both read from the PackageManager at runtime.
 */
public class AboutActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_about);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.desc_about_palm);
		// This screen has no menu, so the shared title bar's menu button is hidden.
		findViewById(R.id.menu).setVisibility(View.GONE);
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		TextView textVersion = (TextView)findViewById(R.id.tv_app_version);

        try {
			// 获取应用名称和版本号
        	PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
			String versionName = packageInfo.versionName;
			textVersion.setText(appName + "   "+ this.getResources().getString(R.string.text_app_version) + "   " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
        
	}	
}
