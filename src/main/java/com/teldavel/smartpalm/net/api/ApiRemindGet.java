/*
 * Fetches the reminds for a dietitian id and turns the reply into a RemindGetResponse. The
 * constructor builds mRequest with the id formatted into the path. getHttpResponse then takes the
 * raw Response from getHttpContent and passes it to the converter. The converter parses the JSON
 * content with Gson and, when that fails, returns a response carrying the failure code and "http
 * error", so callers never get null.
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

public class ApiRemindGet extends ApiBaseNet {
	/**
	 * One remind entry, filled by Gson from JSON keys that match the field names below.
	 */
	public static class Remind {

		private long psid;
		private String memberid;
		private String membertel;
		private int mtype;
		private long createddate;
		private String personid;
		private String membername;
		private String content;
		private int status;

		public long getPsid() {
			return psid;
		}

		public void setPsid(long psid) {
			this.psid = psid;
		}

		public String getMemberid() {
			return memberid;
		}

		public void setMemberid(String memberid) {
			this.memberid = memberid;
		}

		public String getMembertel() {
			return membertel;
		}

		public void setMembertel(String membertel) {
			this.membertel = membertel;
		}

		public int getMtype() {
			return mtype;
		}

		public void setMtype(int mtype) {
			this.mtype = mtype;
		}

		public String getPersonid() {
			return personid;
		}

		public void setPersonid(String personid) {
			this.personid = personid;
		}

		public long getCreateddate() {
			return createddate;
		}

		public void setCreateddate(long createddate) {
			this.createddate = createddate;
		}

		public String getMembername() {
			return membername;
		}

		public void setMembername(String membername) {
			this.membername = membername;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		/**
		 * Reads the same field as getMembername, and setMemberName writes the same field as
		 * setMembername.
		 */
		public String getMemberName() {

			return membername;
		}

		public void setMemberName(String memberName) {
			this.membername = memberName;
		}

	}

	public static class RemindGetResponse extends BaseResponse {
		private List<Remind> reminds;

		public List<Remind> getReminds() {
			return reminds;
		}

		public void setReminds(List<Remind> reminds) {
			this.reminds = reminds;
		}

		/**
		 * Gives "reminds = " followed by each entry's toString with no separator; a null list
		 * yields the prefix alone.
		 */
		@Override
		public String toString() {
			String ret = "reminds = ";
			if (reminds != null) {
				for (Remind r : reminds) {
					ret += r.toString();
				}
			}
			return ret;
		}

	}

	/**
	 * The id is inserted with %s, so a null id appears as the text null in the path.
	 */
	public ApiRemindGet(Context context, String id) {
		super(context);
		mRequest = new Request(
				String.format(
						"http://203.0.113.10:9080/ifserver/api/dietitian/%s/remind",
						id),
				new RequestParams(context), 1);
	}

	/**
	 * A parse exception is printed and swallowed; it and a null result from Gson both fall through
	 * to the fallback below.
	 */
	private RemindGetResponse CQResponse2BaseResponse(Response cqResponse) {
		RemindGetResponse rp = null;
		try {
			Gson gson = new Gson();

			rp = gson
					.fromJson(cqResponse.getContent(), RemindGetResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The fallback keeps callers on one type: retCode comes from the Response's failure code
		// and retInfo is fixed.
		if (rp == null) {
			rp = new RemindGetResponse();
			rp.setRetCode(cqResponse.getFailureCode());
			rp.setRetInfo("http error");
		}
		return rp;

	}

	@Override
	public RemindGetResponse getHttpResponse() {
		Response cqResponse = super.getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

}
