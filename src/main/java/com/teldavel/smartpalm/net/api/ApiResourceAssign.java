/*
 * Requests a resource id, URI and quota for the current month and parses the JSON reply. The
 * constructor stamps the month into the parameters. getHttpResponse converts the raw Response with
 * Gson and substitutes an "http error" response holding the failure code whenever parsing throws
 * or yields nothing.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;

import java.text.SimpleDateFormat;

public class ApiResourceAssign extends ApiBaseNet {

	static class ResouceAssignParams extends RequestParams {

		private String date;

		public ResouceAssignParams(Context context, String date) {
			super(context);
			this.date = date;
		}
	}

	public static class UriAssignResponse extends BaseResponse {
		private String resId;
		private String uri;
		/**
		 * Has no accessors; only Gson sets it, and only toString reads it.
		 */
		private long quota;

		public String getResId() {
			return resId;
		}

		public void setResId(String resId) {
			this.resId = resId;
		}

		public String getUri() {
			return uri;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

		@Override
		public String toString() {
			return "\n resId=" + resId + "\n uri=" + uri
					+ "\n quota=" + quota;
		}
	}

	public ApiResourceAssign(Context context) {
		super(context);
		long timeNow = System.currentTimeMillis();
		// The pattern gives six digits: the year, then the zero-padded month, e.g. 05 for May. The
		// device's default time zone decides which month applies near a month boundary.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String date = sdf.format(timeNow);
		mRequest = new Request(
				"http://203.0.113.10:9080/ifserver/app/resources/uri/assign",
				new ResouceAssignParams(context, date),
				0);
	}

	private UriAssignResponse CQResponse2BaseResponse(Response cqResponse) {
		UriAssignResponse rp = null;
		try {
			Gson gson = new Gson();

			// Exceptions are discarded without logging, so a malformed body and an empty one both
			// end in the fallback below.
			rp = gson.fromJson(cqResponse.getContent(), UriAssignResponse.class);
		} catch (Exception e) {
		}

		if (rp == null) {
			rp = new UriAssignResponse();
			rp.setRetCode(cqResponse.getFailureCode());
			rp.setRetInfo("http error");
		}
		return rp;

	}

	@Override
	public UriAssignResponse getHttpResponse() {
		Response cqResponse = super.getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

}
