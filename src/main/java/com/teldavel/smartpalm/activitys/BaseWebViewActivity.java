/*
 * Hosts a web page under a title bar whose back button closes the screen. onCreate builds the
 * WebView, so subclasses must call setLoadUrl only after it has run. setLoadUrl passes the address
 * through Server.rewrite, the same path the API requests take, before loading it.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.utils.Server;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 网页界面的基类：标题栏加一个WebView。子类在super.onCreate之后调用setTitle和setLoadUrl。
 */
public class BaseWebViewActivity extends BaseFragmentActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.webview);
		// Pages may run scripts; without this, pages that rely on JavaScript would load but not
		// respond.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		mWebView.setWebViewClient(new WebViewClient());
	}

	/**
	 * Overrides the Activity title so the text lands in the layout's own title view rather than
	 * the window title.
	 */
	@Override
	public void setTitle(int titleId) {
		((TextView) findViewById(R.id.title)).setText(titleId);
	}

	/**
	 * 和接口请求一样，地址换成设置的服务器(utils.Server)
	 */
	public void setLoadUrl(String url) {
		try {
			// Only the URI constructor throws URISyntaxException here, so a failed parse leaves
			// url untouched and the catch below loads it as given.
			url = Server.getInstance().rewrite(new URI(url)).toString();
		} catch (URISyntaxException e) {
			// 不是合法的URI时原样加载
		}
		mWebView.loadUrl(url);
	}
}
