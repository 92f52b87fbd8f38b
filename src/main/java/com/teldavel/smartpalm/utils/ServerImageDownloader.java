/*
 * Universal Image Loader downloader that, while a server address is set in Server, passes each
 * image URL through Server's rewrite before opening the connection; with no address set, URLs go
 * to the base downloader as given.
 */
package com.teldavel.smartpalm.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;


/**
 * 图片下载。服务器地址(utils.Server)设置后，和 SmartPalmHttpClient 一样，图片从该地址的协议、主机和端口取，路径不变。
 */
public class ServerImageDownloader extends BaseImageDownloader {

	public ServerImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		if (!TextUtils.isEmpty(Server.getInstance().getmAddress())) {
			try {
				// Uri.encode escapes characters outside ALLOWED_URI_CHARS, such as spaces, so new
				// URI accepts the string; a syntax failure is rethrown as IOException so the
				// loader treats it as a failed download.
				url = Server.getInstance().rewrite(new URI(Uri.encode(url, ALLOWED_URI_CHARS))).toString();
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		return super.createConnection(url, extra);
	}
}
