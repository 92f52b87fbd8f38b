/*
 * Logs a dietitian in by POSTing the login id and password and parses the JSON reply into
 * LoginResponse. That response carries an access token and a User with server ids, name, avatar
 * and two long values. getHttpResponse fetches the content through the base class. When parsing
 * throws or yields null, a response with the failure code and "http error" is used instead, so
 * callers always get an object whose retCode they can check.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.utils.Constant;

public class ApiLogin extends ApiBaseNet {

	static class LoginParams extends RequestParams {
		private String loginId;
		private String password;

		public LoginParams(Context context, String loginId, String password) {
			super(context);
			this.loginId = loginId;
			this.password = password;
		}
	}

	/**
	 * Gson maps JSON keys to these fields by name, as no annotations rename them, so renaming a
	 * field stops it from being filled.
	 */
	public static class User {
		private long personId;
		private String dietitianId;
		private String username;
		private String avatar;
		private long nextUpdate;
		private long postTab;

		public long getPersonId() {
			return personId;
		}

		public String getDietitianId() {
			return dietitianId;
		}

		public String getUsername() {
			return username;
		}

		public String getAvatar() {
			return avatar;
		}

		public long getNextUpdate() {
			return nextUpdate;
		}

		public long getPostTab() {
			return postTab;
		}
	}

	public static class LoginResponse extends BaseResponse {
		private String accessToken;
		private User user;

		public String getAccessToken() {
			return accessToken;
		}

		public User getUser() {
			return user;
		}
	}

	public ApiLogin(Context context, String loginId, String pwd) {
		super(context);
		mRequest = new Request(Constant.URL_LOGIN, new LoginParams(context,
				loginId, pwd), Request.REQUEST_POST);
	}

	private LoginResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		LoginResponse resp = null;
		try {
			resp = gson.fromJson(cqResponse.getContent(), LoginResponse.class);
		} catch (Exception e) {
		}
		if (resp == null) {
			resp = new LoginResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public LoginResponse getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}
}
