/*
 * Holds one shared server address for the process; rewrite replaces a URI's scheme, host and port
 * with those of the address and keeps the path.
 */
package com.teldavel.smartpalm.utils;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.client.utils.URIUtils;

public class Server {
	private static Server mServer;
	
	private String mAddress;
	
	public static Server getInstance(){
		if(mServer==null){
			mServer = new Server();
		}
		return mServer;
	}

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	/**
	 * 设置的服务器地址，没写协议时按 http
	 */
	public URI getServerURI() throws URISyntaxException {
		return new URI(mAddress.contains("://") ? mAddress : "http://" + mAddress);
	}

	/**
	 * 地址设置后，换成该地址的协议、主机和端口，路径不变；未设置时原样返回
	 */
	public URI rewrite(URI uri) throws URISyntaxException {
		if (TextUtils.isEmpty(mAddress)) {
			return uri;
		}
		URI server = getServerURI();
		return URIUtils.rewriteURI(uri, new HttpHost(server.getHost(), server.getPort(), server.getScheme()));
	}
	
}
