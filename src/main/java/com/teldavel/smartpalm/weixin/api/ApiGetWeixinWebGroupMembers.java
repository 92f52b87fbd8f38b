/*
 * Queries all members of a group chat. The constructor puts the group id into
 * GetWebGroupMembersParams and builds the request. getHttpResponse parses the raw Response from
 * getHttpContent with Gson into GetWebGroupMembersResponse. The reply holds the group's id, name
 * and masterId along with a list of WXWebGroupMember entries. A read or parse failure, or a null
 * result from Gson, is turned into a response carrying the failure code and 'http error', so
 * callers test the return code before touching the list.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMember;

import java.util.List;

public class ApiGetWeixinWebGroupMembers extends ApiBaseNet {

    class GetWebGroupMembersParams extends RequestParams {

        private long groupid;

        public GetWebGroupMembersParams(Context context, long groupId) {
            super(context);
            this.groupid = groupId;
        }
    }

    /**
     * Shaped like GetWebGroupMemberResponse, but with a members list in place of one member. Gson
     * fills the fields by name and leaves 0 or null for absent keys, so members can be null as
     * well as empty.
     */
    public static class GetWebGroupMembersResponse extends BaseResponse {
        private long groupId;
        private String groupName;
        private long masterId;
        private List<WXWebGroupMember> members;

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public long getMasterId() {
            return masterId;
        }

        public void setMasterId(long masterId) {
            this.masterId = masterId;
        }

        public List<WXWebGroupMember> getMembers() {
            return members;
        }

        public void setMembers(List<WXWebGroupMember> members) {
            this.members = members;
        }
    }

    public ApiGetWeixinWebGroupMembers(Context context, long groupId) {
        super(context);
        RequestParams params = new GetWebGroupMembersParams(context, groupId);
        mRequest = new Request("http://app-server.example/app.ifserver/api/app/groupchat/queryGroupMembers",
                params, 1);
    }

    @Override
    public GetWebGroupMembersResponse getHttpResponse() {
        Response httpResponse = getHttpContent();
        return CQResponse2BaseResponse(httpResponse);
    }

    private GetWebGroupMembersResponse CQResponse2BaseResponse(Response cqResponse) {
        String responseContent = null;
        GetWebGroupMembersResponse baseResponse = null;
        try {
            responseContent = cqResponse.getContent();
            Gson gson = new Gson();
            baseResponse = gson.fromJson(responseContent, GetWebGroupMembersResponse.class);
        } catch (Exception e) {
        }

        // In this fallback, members is null and groupId and masterId are 0, so the return code has
        // to be checked first.
        if (null == baseResponse) {
            baseResponse = new GetWebGroupMembersResponse();
            baseResponse.setRetCode(cqResponse.getFailureCode());
            baseResponse.setRetInfo("http error");
        }

        return baseResponse;
    }
}
