/*
 * Fetches follow data. The constructor sends plain request parameters plus the access token read
 * from shared preferences. getHttpResponse parses the body with Gson into a FollowsResponse, whose
 * single FollowData field is filled from the key follows. On a failed read or parse, a
 * FollowsResponse carrying the failure code and 'http error' is returned instead.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.entity.FollowData;

public class ApiGetWeixinFollows extends ApiBaseNet {

    public static class FollowsResponse extends BaseResponse {
        private FollowData follows;

        public FollowData getFollows() {
            return follows;
        }

        public void setFollows(FollowData follows) {
            this.follows = follows;
        }
    }

    public ApiGetWeixinFollows(Context context) {
        super(context);
        RequestParams params = new RequestParams(context);
        // The token is read once, at construction, and whatever value is stored is sent as is.
        String accessToken = SharedPreferencesUtils.getStringPreference(context, "weixin_accesstoken", "");
        params.setAccessToken(accessToken);
        mRequest = new Request("http://app-server.example/app.ifserver/api/weixin/getFollows", params, 1);
    }

    @Override
    public FollowsResponse getHttpResponse() {
        Response httpResponse = getHttpContent();
        return CQResponse2BaseResponse(httpResponse);
    }

    private FollowsResponse CQResponse2BaseResponse(Response cqResponse) {
        String responseContent = null;
        FollowsResponse baseResponse = null;
        try {
            responseContent = cqResponse.getContent();
            Gson gson = new Gson();
            baseResponse = gson.fromJson(responseContent, FollowsResponse.class);

        } catch (Exception e) {
        }

        // Covers both a caught exception and a null result from Gson, so callers get an object
        // with a return code rather than null.
        if (null == baseResponse) {
            baseResponse = new FollowsResponse();
            baseResponse.setRetCode(cqResponse.getFailureCode());
            baseResponse.setRetInfo("http error");

        }

        return baseResponse;
    }
}
