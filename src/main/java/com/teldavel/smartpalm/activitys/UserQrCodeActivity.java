/*
 * Shows the user's QR code screen from a fixed layout, with a hard-coded title and a back button.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

/**
 * Desc：个人二维码
 */
public class UserQrCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        ((TextView) findViewById(R.id.title)).setText("我的二维码");
        // Back only finishes; nothing is returned to the caller.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
