package com.teldavel.smartpalm.net.webdav;

import android.content.Context;
import android.util.Base64;

import com.teldavel.smartpalm.net.SmartPalmHttpClient;
import com.teldavel.smartpalm.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 文件服务器(WebDAV)上传
 */
public class WebDavClient {

	private Context mContext;

	public WebDavClient(Context context) {
		this.mContext = context;
	}

	/**
	 * 把输入流从 offset 起的内容 PUT 到 url，失败抛出 IOException
	 */
	public void upload(String url, InputStream in, int offset) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[4 * 1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		byte[] data = baos.toByteArray();

		HttpPut put = new HttpPut(url);
		String auth = Constant.UPLOAD_USERNAME + ":" + Constant.UPLOAD_PASSWORD;
		put.addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
		put.setEntity(new ByteArrayEntity(data, offset, data.length - offset));
		HttpResponse response = SmartPalmHttpClient.execute(mContext, put);
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			throw new IOException("upload failed: " + response.getStatusLine());
		}
	}
}
