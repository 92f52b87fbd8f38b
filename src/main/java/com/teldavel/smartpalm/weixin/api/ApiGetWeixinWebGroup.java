/*
 * Queries a group chat by id. The constructor stores the group id in GetWebGroupParams and builds
 * the request. getHttpResponse takes the raw Response from getHttpContent and parses the body with
 * Gson into a GetWebGroupResponse. The reply is shaped as a masterId plus a list of WXWebGroup
 * entries, even though a single id is sent. Read or parse failures produce a response with the
 * failure code and 'http error'.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.weixin.entity.WXWebGroup;

import java.util.List;

public class ApiGetWeixinWebGroup extends ApiBaseNet {

    class GetWebGroupParams extends RequestParams {

        private long groupid;

        public GetWebGroupParams(Context context, long groupId) {
            super(context);
            this.groupid = groupId;
        }
    }

    /**
     * Gson maps the keys masterId and groupList onto these fields by name. If the reply omits
     * them, masterId stays 0 and groupList stays null.
     */
    public static class GetWebGroupResponse extends BaseResponse {
        private long masterId;
        private List<WXWebGroup> groupList;

        public long getMasterId() {
            return masterId;
        }

        public void setMasterId(long masterId) {
            this.masterId = masterId;
        }

        public List<WXWebGroup> getGroupList() {
            return groupList;
        }

        public void setGroupList(List<WXWebGroup> groupList) {
            this.groupList = groupList;
        }
    }

    public ApiGetWeixinWebGroup(Context context, long groupId) {
        super(context);
        RequestParams params = new GetWebGroupParams(context, groupId);
        mRequest = new Request("http://app-server.example/app.ifserver/api/app/groupchat/queryGroup",
                params, 1);
    }


    @Override
    public GetWebGroupResponse getHttpResponse() {
        Response httpResponse = getHttpContent();
        return CQResponse2BaseResponse(httpResponse);
    }

    private GetWebGroupResponse CQResponse2BaseResponse(Response cqResponse) {
        String responseContent = null;
        GetWebGroupResponse baseResponse = null;
        try {
            responseContent = cqResponse.getContent();
            Gson gson = new Gson();
            baseResponse = gson.fromJson(responseContent, GetWebGroupResponse.class);
        } catch (Exception e) {
        }

        // In the fallback, masterId is 0 and groupList is null, so callers must check the return
        // code before reading the list.
        if (null == baseResponse) {
            baseResponse = new GetWebGroupResponse();
            baseResponse.setRetCode(cqResponse.getFailureCode());
            baseResponse.setRetInfo("http error");
        }

        return baseResponse;
    }
}
