/*
 * Fetches an access token. The constructor prepares a request with plain parameters, and
 * getHttpResponse turns the raw Response from getHttpContent into an AccessTokenResponse by
 * parsing the body with Gson. When the body cannot be read or parsed, a fallback response carries
 * the failure code and the text 'http error', so a failed parse yields an error-coded object
 * instead of null.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.weixin.entity.AccessToken;

public class ApiGetWeixinAccessToken extends ApiBaseNet {

    public static class AccessTokenResponse extends BaseResponse {
        /**
         * By default Gson fills this field from the JSON key access_token, so renaming the field
         * breaks parsing.
         */
        private AccessToken access_token;

        public AccessToken getAccess_token() {
            return access_token;
        }

        public void setAccess_token(AccessToken access_token) {
            this.access_token = access_token;
        }
    }

    public ApiGetWeixinAccessToken(Context context) {
        super(context);
        mRequest = new Request("http://app-server.example/app.ifserver/api/weixin/getAccessToken",
                new RequestParams(context), 1);
    }

    @Override
    public AccessTokenResponse getHttpResponse() {
        Response httpResponse = getHttpContent();
        return CQResponse2BaseResponse(httpResponse);
    }

    private AccessTokenResponse CQResponse2BaseResponse(Response cqResponse) {
        String responseContent = null;
        AccessTokenResponse baseResponse = null;
        // Any exception from reading or parsing is swallowed here, and the null check below is the
        // only error path.
        try {
            responseContent = cqResponse.getContent();
            Gson gson = new Gson();
            baseResponse = gson.fromJson(responseContent, AccessTokenResponse.class);

        } catch (Exception e) {
        }

        // This branch is reached when an exception was caught or Gson returned null, as Gson does
        // for a null body.
        if (null == baseResponse) {
            baseResponse = new AccessTokenResponse();
            baseResponse.setRetCode(cqResponse.getFailureCode());
            baseResponse.setRetInfo("http error");

        }

        return baseResponse;
    }
}
