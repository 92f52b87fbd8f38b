/*
 * Builds a POST request that changes an account's password. String.format places the login ID into
 * the URL path. The old and new passwords go in the Gson JSON body as oldPassword and newPassword,
 * together with the shared request fields.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;

public class ApiChangePass extends ApiBaseNet {

	public ApiChangePass(Context context, String loginId, String oldPass, String newPass) {
		super(context);
		ApiChangePassParams params = new ApiChangePassParams(context, oldPass, newPass);
		String url = String.format("http://203.0.113.10:9080/synutra.ifserver/api/dietitian/%s/changePass", loginId);
		mRequest = new Request(url, params, Request.REQUEST_POST);
	}

	static class ApiChangePassParams extends RequestParams {
		private String oldPassword;
		private String newPassword;

		public ApiChangePassParams(Context context, String oldPass, String newPass) {
			super(context);
			this.oldPassword = oldPass;
			this.newPassword = newPass;
		}
	}
}
