/*
 * Common status part of every API response; subclasses add payload fields. When a reply can't be
 * parsed, the API classes set retCode to the request's failure code and retInfo to "http error".
 */
package com.teldavel.smartpalm.net;

/**
 * 接口返回的公共部分，json键为retCode和retInfo
 */
public class BaseResponse {

	private int retCode;
	private String retInfo;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getRetInfo() {
		return retInfo;
	}

	public void setRetInfo(String retInfo) {
		this.retInfo = retInfo;
	}
}
