/*
 * Looks up one contact by phone number. The number is formatted into the request path, and the
 * same path is passed to generateApiKeyNotIncludeToken. getHttpResponse decodes the JSON reply
 * into ContactResponse2 with Gson, and getCacheKey returns the Request's cache key.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;

public class ApiGetContactByNumber extends ApiBaseNet {
	
	/**
	 * Holds a Contact together with an ApiGetUserByDietitianId.PartyOfUser. Gson would fill them
	 * from keys named contact and partyOfUser.
	 */
	public static class ContactWithUserResponse extends BaseResponse {
		
		private Contact contact;
		
		private ApiGetUserByDietitianId.PartyOfUser partyOfUser;

		public Contact getContact() {
			return contact;
		}

		public void setContact(Contact contact) {
			this.contact = contact;
		}

		public ApiGetUserByDietitianId.PartyOfUser getPartyOfUser() {
			return partyOfUser;
		}

		public void setPartyOfUser(ApiGetUserByDietitianId.PartyOfUser partyOfUser) {
			this.partyOfUser = partyOfUser;
		}
		
		
	}
	
	/**
	 * The shape that getHttpResponse decodes: a contact object only.
	 */
	public static class ContactResponse2 extends BaseResponse {
		
		private Contact contact;

		public Contact getContact() {
			return contact;
		}

		public void setContact(Contact contact) {
			this.contact = contact;
		}
		
	}

	public ApiGetContactByNumber(Context context, String phoneNumber) {
		super(context);
		RequestParams params = new RequestParams(context);
		// The number goes into the path exactly as given. For 5551234 the path ends in
		// contacts/5551234/getContactByNumber, and a null number becomes the text null.
		mRequest = new Request(String.format("http://203.0.113.73:9080/app.ifserver/"
				+ "api/contacts/%s/getContactByNumber", phoneNumber), params, 1);
		mRequest.generateApiKeyNotIncludeToken(String.format("http://203.0.113.73:9080/app.ifserver/"
				+ "api/contacts/%s/getContactByNumber", phoneNumber));
	}

	private ContactResponse2 CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		ContactResponse2 resp = null;
		try {
			// A decoding exception is printed. Like a null or empty body, it leaves resp null, so
			// the fallback below supplies the failure code.
			resp = gson.fromJson(cqResponse.getContent(), ContactResponse2.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			resp = new ContactResponse2();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public ContactResponse2 getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}

	/**
	 * Delegates to the Request built in the constructor.
	 */
	public String getCacheKey() {
		return mRequest.getApiCacheKey();
	}

}
