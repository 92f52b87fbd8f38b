/*
 * Uploads an avatar string for a dietitian id and reads back the avatar field from the JSON reply.
 * The caller's string goes into the parameters unchanged. getHttpResponse converts the Response
 * from getHttpContent with Gson. When parsing throws or gives null, it falls back to a response
 * holding the failure code and "http error".
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;

public class ApiUploadAvatar extends ApiBaseNet {

	/**
	 * avatar holds whatever string the server returns under that key.
	 */
	public static class AddAvatarResponse extends BaseResponse {
		private String avatar;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

	}

	static class ApiUploadAvatarParams extends RequestParams {
		private String avatar;

		public ApiUploadAvatarParams(Context context, String avatar) {
			super(context);
			this.avatar = avatar;

		}

	}

	public ApiUploadAvatar(Context context, String id, String avatarBase64) {
		super(context);
		ApiUploadAvatarParams params = new ApiUploadAvatarParams(context,
				avatarBase64);
		mRequest = new Request(String.format(
				"http://203.0.113.10:9080/ifserver/api/dietitian/%s/addAvatar",
				id), params, 0);
	}

	private AddAvatarResponse CQResponse2BaseResponse(Response cqResponse) {
		AddAvatarResponse rp = null;
		try {
			Gson gson = new Gson();

			rp = gson.fromJson(cqResponse.getContent(), AddAvatarResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The fallback guarantees a non-null result, so a caller can always read retCode and
		// retInfo.
		if (rp == null) {
			rp = new AddAvatarResponse();
			rp.setRetCode(cqResponse.getFailureCode());
			rp.setRetInfo("http error");
		}
		return rp;

	}

	@Override
	public AddAvatarResponse getHttpResponse() {
		Response cqResponse = super.getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

}
