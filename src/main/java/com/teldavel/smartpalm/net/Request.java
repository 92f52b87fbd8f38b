/*
 * Describes one HTTP call for the rest of the networking code to send. The constructor fixes the
 * method code and URL. For POST or PUT, it turns the model into a body string, using
 * BaseCoinParams' own string form or Gson JSON. For other methods, it appends the model to the URL
 * through HttpUrlCompose. Afterwards a cache key can be set as an MD5 of the URL plus optional
 * params, and the parse mode and cache-write flag travel with the request.
 */
package com.teldavel.smartpalm.net;

import com.google.gson.Gson;
import com.teldavel.smartpalm.coins.BaseCoinParams;
import com.teldavel.smartpalm.utils.MD5;

public class Request {
	public static final int REQUEST_POST = 0;
	public static final int REQUEST_GET = 1;
	public static final int REQUEST_DELETE = 2;
	public static final int REQUEST_PUT = 3;



	public enum RequestType {
		JSON,//Json解析方式
		COINS//coins解析方式
	}
	private int mRequestType;
	private String mUrl;
	private String mParams;
	private String mApiCacheKey;
	private RequestType mType = RequestType.JSON;
	private boolean bCache = false;

	public Request(String url, Object model, int requestType) {
		super();
		mRequestType = requestType;
		mUrl = url;
		// Only codes 0 and 3 carry a body: GET, DELETE or any other int takes the else branch and
		// leaves mParams null.
		if (mRequestType == REQUEST_POST||mRequestType == REQUEST_PUT) {
			
			if (model instanceof BaseCoinParams) {
				BaseCoinParams bParams = (BaseCoinParams) model;
				mParams = bParams.toParaString();
			} else {
				Gson gson = new Gson();
				mParams = gson.toJson(model);
			}
		} else {
			mUrl += HttpUrlCompose.compose(model);
		}
	}

	public Request(String mUrl, Object model, int requestType, RequestType type) {
		this(mUrl, model, requestType);
		this.mType = type;
	}

	public void generateApiKey(String url, String params) {
		String tmpUrl = String.valueOf(url);
		if (params != null)
			tmpUrl += params;
		mApiCacheKey = MD5.encodeMD5String(tmpUrl);
	}

	public void generateApiKeyNotIncludeToken(String url) {
		mApiCacheKey = MD5.encodeMD5String(url);
	}

	/**
	 * 
	 * Function:获取接口url
	 * 
	 * @return
	 */
	public String getmUrl() {
		return mUrl;
	}

	public String getApiCacheKey() {
		return mApiCacheKey;
	}

	public String getmParams() {
		return mParams;
	}

	public int getmRequestType() {
		return mRequestType;
	}

	public RequestType getType() {
		return mType;
	}

	public void setWriteCache(boolean isCache) {
		this.bCache = isCache;
	}

	public boolean bCacheable() {
		return bCache;
	}
}
