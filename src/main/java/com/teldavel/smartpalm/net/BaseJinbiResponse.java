/*
 * Holds a success flag and a numeric response code, each with a plain getter and setter.
 */
package com.teldavel.smartpalm.net;

public class BaseJinbiResponse {
	
	private boolean IsSucceed;
	private int ResponseCode;
	
	public boolean isIsSucceed() {
		return IsSucceed;
	}
	public int getResponseCode() {
		return ResponseCode;
	}
	public void setIsSucceed(boolean isSucceed) {
		IsSucceed = isSucceed;
	}
	public void setResponseCode(int responseCode) {
		ResponseCode = responseCode;
	}
	

}
