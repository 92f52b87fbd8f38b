/*
 * Sends one Member to the contacts add endpoint and reads back the ids in the reply. The
 * constructor wraps the context and the member in a ConsumerAddParams and stores the Request.
 * getHttpResponse runs the inherited getHttpContent, and CQResponse2BaseResponse maps the JSON
 * body onto a ContactResponse with Gson.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;

public class ApiContactAdd extends ApiBaseNet {

	/**
	 * Package-private, which lets ApiContactUpdate reuse it for its own request.
	 */
	static class ConsumerAddParams extends RequestParams {

		private Member contact;

		public ConsumerAddParams(Context context, Member contact) {
			super(context);
			this.contact = contact;
		}

	}

	public static class ContactResponse extends BaseResponse {
		
		/**
		 * Gson fills consumerId and contactId by field name, so renaming either field stops it
		 * being read from the reply.
		 */
		private long consumerId;
		
		private int contactId;

		public long getConsumerId() {
			return consumerId;
		}

		public void setConsumerId(long consumerId) {
			this.consumerId = consumerId;
		}

		public int getContactId() {
			return contactId;
		}

		public void setContactId(int contactId) {
			this.contactId = contactId;
		}
		
		
	}

	public ApiContactAdd(Context context, Member contact) {
		super(context);
		mRequest = new Request("http://203.0.113.73:9080/app.ifserver/"
				+ "api/contacts/add", new ConsumerAddParams(
				context, contact), 0);
	}

	private ContactResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		ContactResponse resp = null;
		try {
			// Any Gson exception is swallowed, and a null or empty body makes fromJson return
			// null. Both cases end in the "http error" response that carries the failure code.
			resp = gson.fromJson(cqResponse.getContent(), ContactResponse.class);
		} catch (Exception e) {
		}
		if (resp == null) {
			resp = new ContactResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public ContactResponse getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}
}
