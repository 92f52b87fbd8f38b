/*
 * Holds the shared fields that Gson writes into the JSON body next to each subclass's own fields
 * when a subclass is used as a POST or PUT model. The constructor fills the access token from
 * stored preferences, which is null if none was saved, and reads the device MAC address.
 */
package com.teldavel.smartpalm.net;

import android.content.Context;

import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;

public class RequestParams {
	@SuppressWarnings("unused")
	private String appId = "smartpalm";
	@SuppressWarnings("unused")
	private String accessToken;
	@SuppressWarnings("unused")
	private int appVersion = 0;
	@SuppressWarnings("unused")
	private String appKey = "";
	@SuppressWarnings("unused")
	private String clientMAC = "";
	@SuppressWarnings("unused")
	private String clientId = "";
	@SuppressWarnings("unused")
	private int sequenceId = 1;

	public RequestParams(Context context) {
		this.accessToken = SharedPreferencesUtils.getStringPreference(context, "user_accesstoken", null);
		this.clientMAC = Utils.getMobileMacAddress(context);
	}

	/**
	 * Replaces the token that was read from preferences in the constructor.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
