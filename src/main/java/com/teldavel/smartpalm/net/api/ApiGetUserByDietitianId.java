/*
 * Looks up the user belonging to a dietitian id with a GET request and maps the JSON reply to
 * GetUserByDietianIdResponse through Gson. getHttpResponse fetches the content through the base
 * class. If parsing throws or yields nothing, a response with the failure code and "http error" is
 * returned, so callers never get null.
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

public class ApiGetUserByDietitianId extends ApiBaseNet {

	public static class PartyOfUser {
		private String username;

		public String getUsername() {
			return username;
		}
	}

	public static class GetUserByDietianIdResponse extends BaseResponse {
		private PartyOfUser user;

		public PartyOfUser getUser() {
			return user;
		}
	}

	public ApiGetUserByDietitianId(Context context, long dietitianId) {
		super(context);
		// The id is substituted into the URL template by String.format, so the template must hold
		// a specifier that accepts a long, such as %d.
		mRequest = new Request(String.format(
				Constant.URL_GET_USER_BY_DIETITIAN_ID, dietitianId),
				new RequestParams(context), Request.REQUEST_GET);
	}

	private GetUserByDietianIdResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		GetUserByDietianIdResponse resp = null;
		try {
			// Gson returns null for empty content, which the null check below turns into the
			// failure response.
			resp = gson.fromJson(cqResponse.getContent(), GetUserByDietianIdResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			resp = new GetUserByDietianIdResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public GetUserByDietianIdResponse getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}
}
