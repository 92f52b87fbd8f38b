package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.utils.Constant;

import java.util.List;

/**
 * 按订单标签(OrderTag)获取营养师的订单列表
 */
public class ApiOrderListGet extends ApiBaseNet {

	public static class GetOrderListResponse extends BaseResponse {
		private List<Order> orders;

		public List<Order> getOrders() {
			return orders;
		}
	}

	public ApiOrderListGet(Context context, long personId, int tag) {
		super(context);
		mRequest = new Request(String.format(Constant.URL_ORDER_LIST_GET,
				personId, tag), new RequestParams(context), Request.REQUEST_GET);
	}

	private GetOrderListResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		GetOrderListResponse resp = null;
		try {
			resp = gson.fromJson(cqResponse.getContent(), GetOrderListResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			resp = new GetOrderListResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public GetOrderListResponse getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}
}
