/*
 * Fetches the contacts of one consumer that changed since a given time and returns them together
 * with a time from the server. The consumer id is formatted into the request path, and the same
 * path is passed to generateApiKeyNotIncludeToken. updateTime is sent in ContactsParams.
 * getHttpResponse decodes the JSON with Gson, and getCacheKey returns the Request's cache key.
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

public class ApiContactsList extends ApiBaseNet {

	public static class ContactsParams extends RequestParams {

		private long updateTime;

		public ContactsParams(Context context, long updateTime) {
			super(context);
			this.updateTime = updateTime;
		}

	}

	public static class ContactsResponse extends BaseResponse {
		
		private List<Contact> contacts;
		/**
		 * Gson fills this from the updateTime key in the reply. It is read and written through
		 * getGetTime and setGetTime.
		 */
		private long updateTime;

		@Override
		public String toString() {
			// Appends each contact's toString with no separator. A null list prints "Contacts =
			// null" and an empty list prints "Contacts = ".
			String ret = "Contacts = ";
			if (contacts != null) {
				for (Contact contact : contacts) {
					ret = ret + contact.toString();
				}
			} else {
				ret += "null";
			}
			return ret;
		}
		
		public List<Contact> getContacts() {
			return contacts;
		}

		public long getGetTime() {
			return updateTime;
		}

		public void setGetTime(long updateTime) {
			this.updateTime = updateTime;
		}
		
		
	}

	public ApiContactsList(Context context, long consumerId, long updateTime) {
		super(context);
		ContactsParams params = new ContactsParams(context, updateTime);
		// %s turns the long id into decimal text, so consumerId 42 gives a path ending in
		// contacts/42/byTime. The identical string is then passed to
		// generateApiKeyNotIncludeToken, so both depend on consumerId.
		mRequest = new Request(String.format("http://203.0.113.73:9080/app.ifserver/"
				+ "api/contacts/%s/byTime", consumerId), params, 1);
		mRequest.generateApiKeyNotIncludeToken(String.format("http://203.0.113.73:9080/app.ifserver/"
				+ "api/contacts/%s/byTime", consumerId));
	}

	private ContactsResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		ContactsResponse resp = null;
		try {
			// Exceptions are printed; a failed decode, or a null or empty body, leaves resp null
			// and leads to the fallback.
			resp = gson.fromJson(cqResponse.getContent(), ContactsResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			resp = new ContactsResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public ContactsResponse getHttpResponse() {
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
