/*
 * Fetches a member's group-chat list and turns the server reply into a typed GetWebGroupsResponse.
 * The constructor builds the request from the member id and type and stores it in the inherited
 * mRequest. getHttpResponse later fetches the raw Response through getHttpContent and passes it to
 * CQResponse2BaseResponse, which parses the JSON with Gson. A reply that cannot be parsed is
 * replaced by an error response, so the caller never receives null.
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

/**
 * 获取微聊群列表
 */
public class ApiGetWeixinWebGroups extends ApiBaseNet {
    public ApiGetWeixinWebGroups(Context context,long memberId,int memberType) {
        super(context);
        // 不屏蔽的微聊群信息
        mRequest = new Request("http://app-server.example/smartpalm.ifserver/api/smartpalm/groupchat/queryGroupListWithoutForbidReceive",
                new GetWebGroupsParams(context, memberId, memberType), 1);
    }


    /**
     * Reply shape parsed by Gson: masterId and groupList are filled from JSON fields of the same
     * names, and an absent field leaves 0 or null.
     */
    public static class GetWebGroupsResponse extends BaseResponse {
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

    /**
     * Carries memberid and membertype with the request; this class offers no accessor for them.
     */
    class GetWebGroupsParams extends RequestParams {
        private long memberid;
        private int membertype;
        public GetWebGroupsParams(Context context,long memberId,int memberType) {
            super(context);
            this.memberid = memberId;
            this.membertype = memberType;

        }
    }





    /**
     * Gson returns null for null or empty content, and any parse exception is swallowed, so both
     * cases reach the null check below.
     */
    private GetWebGroupsResponse CQResponse2BaseResponse(Response cQResponse) {
        GetWebGroupsResponse httpRsp = null;
        try {
            Gson gson = new Gson();
            httpRsp = gson.fromJson(cQResponse.getContent(), GetWebGroupsResponse.class);
        } catch (Exception e) {
        }

        // 解析失败时返回一个本身的Response对象（retCode=http status code, retInfo="http error"），避免调用方的空指针异常
        if (httpRsp == null) {
            httpRsp = new GetWebGroupsResponse();
            // retCode takes the raw response's failure code, so the caller reads that code in
            // place of a parsed one.
            httpRsp.setRetCode(cQResponse.getFailureCode());
            httpRsp.setRetInfo("http error");
        }

        return httpRsp;
    }

    @Override
    public GetWebGroupsResponse getHttpResponse() {
        Response httpRsp = getHttpContent();
        return CQResponse2BaseResponse(httpRsp);
    }
}
