/*
 * Fetches the list of back reasons for contacts and returns it as a ContactBackReasonsResponse.
 * The constructor stores a Request built with plain RequestParams. getHttpResponse runs
 * getHttpContent and decodes the JSON body with Gson. If decoding gives nothing, it falls back to
 * a response with the failure code and "http error".
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;

import java.util.List;

public class ApiContactBackReasons extends ApiBaseNet {

	
	public static class ContactBackReasonsResponse extends BaseResponse {
		
		/**
		 * Filled by Gson from the backReasons key. It stays null when the reply lacks that key.
		 */
		private List<BackReason> backReasons;

		public List<BackReason> getBackReasons() {
			return backReasons;
		}

		public void setBackReasons(List<BackReason> backReasons) {
			this.backReasons = backReasons;
		}
		
	}
	
	public ApiContactBackReasons(Context context) {
		super(context);
		mRequest = new Request("http://203.0.113.73:9080/app.ifserver/"
				+ "api/contacts/getContactBackReasons", new RequestParams(context), 1);
	}
	
	private ContactBackReasonsResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		ContactBackReasonsResponse resp = null;
		try {
			// A decoding exception is printed and leaves resp null. A null or empty body also
			// gives null, so both cases reach the fallback.
			resp = gson.fromJson(cqResponse.getContent(), ContactBackReasonsResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			resp = new ContactBackReasonsResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public ContactBackReasonsResponse getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}
}
