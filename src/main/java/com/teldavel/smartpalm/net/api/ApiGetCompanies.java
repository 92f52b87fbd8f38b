/*
 * Fetches all companies for a person and returns them as CompanyEntity items. The constructor
 * stores a Request carrying GetCompaniesParams with the person id. getHttpResponse runs
 * getHttpContent, and CQResponse2BaseResponse decodes the JSON with Gson.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.entity.CompanyEntity;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;

import java.util.List;

public class ApiGetCompanies extends ApiBaseNet {

	static class GetCompaniesParams extends RequestParams {

		private long personId;

		public GetCompaniesParams(Context context, long personId) {
			super(context);
			this.personId = personId;
		}
	}

	public static class GetCompaniesResponse extends BaseResponse {
		/**
		 * Gson fills this from a list key. It stays null, not empty, when the reply omits that
		 * key.
		 */
		private List<CompanyEntity> list;

		public List<CompanyEntity> getList() {
			return list;
		}

		public void setList(List<CompanyEntity> list) {
			this.list = list;
		}

	}

	public ApiGetCompanies(Context context, long personId) {
		super(context);
		mRequest = new Request("http://203.0.113.73:9080/app.ifserver/"
				+ "api/company/all", new GetCompaniesParams(
				context, personId), 1);
	}

	private GetCompaniesResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		GetCompaniesResponse resp = null;
		try {
			// Exceptions are dropped without logging. A failed decode or an empty body leaves resp
			// null and yields the failure code with "http error".
			resp = gson.fromJson(cqResponse.getContent(), GetCompaniesResponse.class);
		} catch (Exception e) {
		}
		if (resp == null) {
			resp = new GetCompaniesResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public GetCompaniesResponse getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}

}
