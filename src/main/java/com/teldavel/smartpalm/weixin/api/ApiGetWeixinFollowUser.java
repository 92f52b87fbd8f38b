/*
 * Looks up one followed user by openid. The constructor puts the openid and a stored access token
 * into the request parameters. getHttpResponse parses the reply with Gson into a
 * FollowUserResponse that holds a single FollowUser. A failed read or parse instead gives a
 * FollowUserResponse with the failure code and 'http error'.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.entity.FollowUser;

import java.util.List;

public class ApiGetWeixinFollowUser extends ApiBaseNet {

    public static class FollowUserResponse extends BaseResponse {
        private FollowUser user;

        public FollowUser getUser() {
            return user;
        }

        public void setUser(FollowUser user) {
            this.user = user;
        }
    }

    public static class FollowUserRequest extends RequestParams {
        private String openid;

        public FollowUserRequest(Context context, String openid) {
            super(context);
            this.openid = openid;
        }
    }

    public static class FollowUsersResponse extends BaseResponse {
        private List<FollowUser> users;

        public List<FollowUser> getUsers() {
            return users;
        }

        public void setUsers(List<FollowUser> users) {
            this.users = users;
        }

        /**
         * Declaring this constructor removes the implicit no-argument one, so this class can only
         * be built in code by passing a list.
         */
        public FollowUsersResponse(List<FollowUser> users) {
            this.users = users;
        }
    }

    public ApiGetWeixinFollowUser(Context context, String openId) {
        super(context);
        RequestParams params = new FollowUserRequest(context, openId);
        // The token is read from shared preferences under weixin_accesstoken and copied into
        // params at this point. It must therefore be saved before this object is built, because a
        // later save is not seen.
        String accessToken = SharedPreferencesUtils.getStringPreference(context, "weixin_accesstoken", "");
        params.setAccessToken(accessToken);
        mRequest = new Request("http://app-server.example/app.ifserver/api/weixin/getFollowUser", params, 1);
    }

    @Override
    public FollowUserResponse getHttpResponse() {
        Response httpResponse = getHttpContent();
        return CQResponse2BaseResponse(httpResponse);
    }

    private FollowUserResponse CQResponse2BaseResponse(Response cqResponse) {
        String responseContent = null;
        FollowUserResponse baseResponse = null;
        try {
            responseContent = cqResponse.getContent();
            Gson gson = new Gson();
            baseResponse = gson.fromJson(responseContent, FollowUserResponse.class);
            // If the reply has no user, the exception thrown here is caught below, and the
            // response that was already parsed is still returned.
            Log.d("zzz", "response" + baseResponse.getUser().getNickname());
        } catch (Exception e) {
        }

        // This branch is taken only when the read or parse itself failed or gave null. A missing
        // user alone does not lead here.
        if (null == baseResponse) {
            baseResponse = new FollowUserResponse();
            baseResponse.setRetCode(cqResponse.getFailureCode());
            baseResponse.setRetInfo("http error");

        }

        return baseResponse;
    }
}
