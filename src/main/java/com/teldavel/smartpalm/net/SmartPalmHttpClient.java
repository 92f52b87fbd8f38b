/*
 * Sends every API request through one shared, pooled HttpClient. execute first rewrites the
 * request URI to the configured server and then runs the request. It then buffers the whole reply
 * body, so the pooled connection is freed before the caller reads it. The connection manager and
 * client are static, so all callers share the pool and timeouts.
 */
package com.teldavel.smartpalm.net;

import android.content.Context;

import com.teldavel.smartpalm.utils.Server;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 所有接口请求的出口。服务器地址(utils.Server)设置后，请求发往该地址的协议、主机和端口，路径不变。
 */
public class SmartPalmHttpClient {

	/**
	 * 30 seconds, applied to connecting, to each socket read and to waiting for a pooled
	 * connection.
	 */
	private static final int TIMEOUT = 30 * 1000;

	// 接口地址都是 http。Android 自带的旧版 org.apache.http.conn.ssl 与 httpclient 4.5 的 SSL 工厂不兼容，所以只注册 http
	private static final PoolingHttpClientConnectionManager sConnectionManager = new PoolingHttpClientConnectionManager(
			RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());

	// ApiBaseNet 不解压，所以不要求也不解开 gzip
	private static final HttpClient sClient = HttpClients.custom()
			.disableContentCompression()
			.setConnectionManager(sConnectionManager)
			.setDefaultRequestConfig(RequestConfig.custom()
					.setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT)
					.setConnectionRequestTimeout(TIMEOUT).build())
			.build();

	public static HttpResponse execute(Context context, HttpUriRequest request) throws IOException {
		// Only HttpRequestBase exposes setURI; other request types are sent with their URI
		// unchanged.
		if (request instanceof HttpRequestBase) {
			try {
				((HttpRequestBase) request).setURI(Server.getInstance().rewrite(request.getURI()));
			} catch (URISyntaxException e) {
				// Wrapping keeps IOException as the only checked exception, so callers handle a
				// bad rewritten URI like a network failure.
				throw new IOException(e);
			}
		}
		HttpResponse response = sClient.execute(request);
		// 读完回复，连接立即回到连接池，调用方没读的回复也不会占住连接
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			// BufferedHttpEntity reads a non-repeatable body fully into memory, so the whole reply
			// is held at once; a null entity is left as it is.
			response.setEntity(new BufferedHttpEntity(entity));
		}
		return response;
	}
}
