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
 * 获取地区列表，type 0:省；1:市；2:区/县；3:乡镇，id 为父地区ID
 */
public class ApiPlaceGet extends ApiBaseNet {

	static class PlaceParams extends RequestParams {
		private int type;
		private String id;

		public PlaceParams(Context context, int type, String id) {
			super(context);
			this.type = type;
			this.id = id;
		}
	}

	public static class Place {
		private String id;
		private String name;
		private int jblmId;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getJblmId() {
			return jblmId;
		}

		public void setJblmId(int jblmId) {
			this.jblmId = jblmId;
		}
	}

	public static class PlaceResponse extends BaseResponse {
		private List<Place> places;

		public List<Place> getPlaces() {
			return places;
		}

		public void setPlaces(List<Place> places) {
			this.places = places;
		}
	}

	public ApiPlaceGet(Context context, int type, String id) {
		super(context);
		mRequest = new Request(Constant.URL_PLACE, new PlaceParams(context,
				type, id), Request.REQUEST_GET);
	}

	private PlaceResponse CQResponse2BaseResponse(Response cqResponse) {
		Gson gson = new Gson();
		PlaceResponse resp = null;
		try {
			resp = gson.fromJson(cqResponse.getContent(), PlaceResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			resp = new PlaceResponse();
			resp.setRetCode(cqResponse.getFailureCode());
			resp.setRetInfo("http error");
		}
		return resp;
	}

	@Override
	public PlaceResponse getHttpResponse() {
		Response response = getHttpContent();
		return CQResponse2BaseResponse(response);
	}
}
