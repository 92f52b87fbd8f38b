package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.utils.Constant;

public class ApiOrderGet extends ApiBaseNet {

	public static class GetOrderResponse extends BaseResponse {
		private Order order;

		public Order getOrder() {
			return order;
		}
	}

	public ApiOrderGet(Context context, long orderId) {
		super(context);
		mRequest = new Request(String.format(Constant.URL_ORDER_GET, orderId),
				new RequestParams(context), Request.REQUEST_GET);
	}

	private GetOrderResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		GetOrderResponse resp = null;
		try {
			resp = gson.fromJson(cqResponse.getContent(), GetOrderResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			resp = new GetOrderResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public GetOrderResponse getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}
}
