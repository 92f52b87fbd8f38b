package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.utils.Constant;

public class ApiLogout extends ApiBaseNet {

	public ApiLogout(Context context) {
		super(context);
		mRequest = new Request(Constant.URL_LOGOUT, new RequestParams(context),
				Request.REQUEST_POST);
	}

}
