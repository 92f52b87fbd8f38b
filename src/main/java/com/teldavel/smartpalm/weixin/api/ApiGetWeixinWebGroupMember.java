/*
 * Queries one member of a group chat. The constructor puts the group id and member id into
 * GetWebGroupMemberParams and builds the request. getHttpResponse hands the raw Response from
 * getHttpContent to a Gson parse into GetWebGroupMemberResponse. The reply carries the group's id,
 * name and masterId next to one WXWebGroupMember. If reading or parsing throws, or Gson yields
 * null, a GetWebGroupMemberResponse with the failure code and 'http error' is returned instead.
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

public class ApiGetWeixinWebGroupMember extends ApiBaseNet {

    class GetWebGroupMemberParams extends RequestParams {

        private long groupid;

        private long memberid;

        /**
         * groupId comes before memberId, and both are longs, so swapping them at a call site
         * compiles but asks for a different member.
         */
        public GetWebGroupMemberParams(Context context, long groupId, long memberId) {
            super(context);
            this.groupid = groupId;
            this.memberid = memberId;
        }
    }

    /**
     * Gson matches JSON keys to these field names. Keys missing from the reply leave groupId and
     * masterId at 0, and groupName and member at null.
     */
    public static class GetWebGroupMemberResponse extends BaseResponse {
        private long groupId;
        private String groupName;
        private long masterId;
        private WXWebGroupMember member;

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

        public WXWebGroupMember getMember() {
            return member;
        }

        public void setMember(WXWebGroupMember member) {
            this.member = member;
        }
    }

    public ApiGetWeixinWebGroupMember(Context context, long groupId, long memberId) {
        super(context);
        RequestParams params = new GetWebGroupMemberParams(context, groupId, memberId);
        mRequest = new Request("http://app-server.example/app.ifserver/api/app/groupchat/queryGroupMember",
                params, 1);
    }

    @Override
    public GetWebGroupMemberResponse getHttpResponse() {
        Response httpResponse = getHttpContent();
        return CQResponse2BaseResponse(httpResponse);
    }

    private GetWebGroupMemberResponse CQResponse2BaseResponse(Response cqResponse) {
        String responseContent = null;
        GetWebGroupMemberResponse baseResponse = null;
        try {
            responseContent = cqResponse.getContent();
            Gson gson = new Gson();
            baseResponse = gson.fromJson(responseContent, GetWebGroupMemberResponse.class);
        } catch (Exception e) {
        }

        // The fallback object has all group fields unset, so only the return code and info carry
        // meaning.
        if (null == baseResponse) {
            baseResponse = new GetWebGroupMemberResponse();
            baseResponse.setRetCode(cqResponse.getFailureCode());
            baseResponse.setRetInfo("http error");
        }

        return baseResponse;
    }
}
