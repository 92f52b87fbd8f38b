/*
 * Opens the in-app shop as a web page by setting a title and handing a fixed mall address to the
 * base web view activity to load.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;

import com.teldavel.smartpalm.R;

public class WeMallActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.desc_wemall_title);
        setLoadUrl("http://shop-server.example/mall.ifserver/ecommerce/shopView");
    }
}
