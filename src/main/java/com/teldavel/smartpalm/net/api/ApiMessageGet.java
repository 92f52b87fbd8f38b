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
 * 获取短信模板，type 为 1 的是含下级的分类
 */
public class ApiMessageGet extends ApiBaseNet {

	public static class Message {
		private long id;
		private int type;
		private String content;

		public long getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getContent() {
			return content;
		}
	}

	public static class MessageResponse extends BaseResponse {
		private List<Message> messages;

		public List<Message> getMessages() {
			return messages;
		}
	}

	public ApiMessageGet(Context context, long id) {
		super(context);
		mRequest = new Request(String.format(Constant.URL_MESSAGE_GET, id),
				new RequestParams(context), Request.REQUEST_GET);
	}

	private MessageResponse CQResponse2BaseResponse(Response cqResponse) {
		MessageResponse rp = null;
		try {
			Gson gson = new Gson();
			rp = gson.fromJson(cqResponse.getContent(), MessageResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (rp == null) {
			rp = new MessageResponse();
			rp.setRetCode(cqResponse.getFailureCode());
			rp.setRetInfo("http error");
		}
		return rp;
	}

	@Override
	public MessageResponse getHttpResponse() {
		Response cqResponse = super.getHttpContent();
		return CQResponse2BaseResponse(cqResponse);
	}

}
