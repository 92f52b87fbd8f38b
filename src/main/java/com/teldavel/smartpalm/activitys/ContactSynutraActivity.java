/*
 * Shows the contact screen, with a back button and a link-style text that opens the official
 * website. The link label is the resource string padded with arrows and spaces. A tap builds an
 * ACTION_VIEW intent for the URL string resource.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

/**
 * 联系我们界面
 */
public class ContactSynutraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_synutra);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_contact_synutra);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactSynutraActivity.this.finish();
            }
        });

        //转入官网
        TextView mTextGotoWebsite = (TextView) findViewById(R.id.tv_to_official_website);
        String gotoWebsite = getString(R.string.desc_synutra_to_official_website);
        gotoWebsite = ">>       " + gotoWebsite + "       <<";
        mTextGotoWebsite.setText(gotoWebsite);
        mTextGotoWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from parsing the URL or starting the activity is swallowed,
                    // including the case where no app can open it. The tap then simply does
                    // nothing.
                    Uri uri = Uri.parse(ContactSynutraActivity.this.getResources().getString(R.string.official_website_url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }catch (Exception e){}
            }
        });
    }
}
