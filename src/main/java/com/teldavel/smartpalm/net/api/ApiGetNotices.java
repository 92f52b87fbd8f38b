/*
 * Fetches notices for a person within one post tab and returns them as NoticeEntity items. The
 * constructor stores a Request with GetNoticesParams, which holds both ids. getHttpResponse runs
 * getHttpContent, and CQResponse2BaseResponse decodes the JSON with Gson. If decoding gives
 * nothing, it falls back to the failure code and "http error".
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.entity.NoticeEntity;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;

import java.util.List;

public class ApiGetNotices extends ApiBaseNet {
	static class GetNoticesParams extends RequestParams {

		private long personId;
		private long postTab;	//帖子板块类型
		
		public GetNoticesParams(Context context, long personId, long postTab) {
			super(context);
			this.personId = personId;
			this.postTab = postTab;
		}
	}

	public static class GetNoticesResponse extends BaseResponse {
		/**
		 * Filled by Gson from a notices key. It is null when that key is absent.
		 */
		private List<NoticeEntity> notices;

		public List<NoticeEntity> getNotices() {
			return notices;
		}

		public void setNotices(List<NoticeEntity> notices) {
			this.notices = notices;
		}
	}

	public ApiGetNotices(Context context, long personId, long postTab) {
		super(context);
		mRequest = new Request("http://203.0.113.73:9080/app.ifserver/"
				+ "api/dietitian/getNotices", new GetNoticesParams(
				context, personId, postTab), 1);
	}

	private GetNoticesResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		GetNoticesResponse resp = null;
		// Exceptions are dropped without logging. A null result from a bad or empty body triggers
		// the fallback below.
		try {
			resp = gson.fromJson(cqResponse.getContent(), GetNoticesResponse.class);
		} catch (Exception e) {
		}
		if (resp == null) {
			resp = new GetNoticesResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public GetNoticesResponse getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}
}
