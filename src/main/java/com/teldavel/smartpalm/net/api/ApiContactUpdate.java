/*
 * Sends an edited Member to the contacts update endpoint and returns the server's reply as a
 * ConsumerResponse. The constructor builds its Request with ApiContactAdd.ConsumerAddParams, the
 * same parameter class the add call uses. getHttpResponse logs a marker line, runs getHttpContent
 * and decodes the JSON with Gson.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;

public class ApiContactUpdate extends ApiBaseNet {
	private static final String TAG = "ApiContactUpdate";

	public static class ConsumerResponse extends BaseResponse {

		/**
		 * Filled by Gson from a contact key in the reply. getContacts returns it and toString
		 * prints it.
		 */
		private Member contact;

		public Member getContacts() {
			return contact;
		}

		@Override
		public String toString() {
			return "contacts=" + contact;
		}
	}

	static class ConsumerUpdateParams extends RequestParams {

		private Member contact;

		public ConsumerUpdateParams(Context context, Member contact) {
			super(context);
			this.contact = contact;
		}
	}

	public ApiContactUpdate(Context context, Member contact) {
		super(context);

		mRequest = new Request("http://203.0.113.73:9080/app.ifserver/"
				+ "api/contacts/update", new ApiContactAdd.ConsumerAddParams(
				context, contact), 0);
	}

	private ConsumerResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		ConsumerResponse resp = null;
		try {
			// Exceptions are printed and, like a null or empty body, leave resp null. The failure
			// code and "http error" are then filled in below.
			resp = gson.fromJson(cqResponse.getContent(), ConsumerResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			resp = new ConsumerResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public ConsumerResponse getHttpResponse() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}
}
