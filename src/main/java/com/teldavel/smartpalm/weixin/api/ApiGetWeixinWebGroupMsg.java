/*
 * Fetches one group-chat message by group id and message id. The constructor fills
 * GetWebGroupMessageParams and builds the request. getHttpResponse passes the raw Response from
 * getHttpContent to a Gson parse into GetWebGroupMessageResponse. A read or parse failure, or a
 * null parse result, gives a response with the failure code and 'http error' and no message.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;

public class ApiGetWeixinWebGroupMsg extends ApiBaseNet {
    /**
     * Declared static, so it holds no reference to the enclosing API object.
     */
    static class GetWebGroupMessageParams extends RequestParams {

        private long groupid;

        private long groupmsgid;

        /**
         * groupId comes first and groupMsgId second, and swapping the two longs compiles silently.
         */
        public GetWebGroupMessageParams(Context context, long groupId, long groupMsgId) {
            super(context);
            this.groupid = groupId;
            this.groupmsgid = groupMsgId;
        }
    }

    public static class GetWebGroupMessageResponse extends BaseResponse {
        /**
         * Gson fills this field from the JSON key msg, not message. The accessors are named
         * getMessage and setMessage, but Gson goes by the field name, so renaming the field breaks
         * parsing.
         */
        private WXWebGroupMessage msg;

        public WXWebGroupMessage getMessage() {
            return msg;
        }

        public void setMessage(WXWebGroupMessage message) {
            msg = message;
        }
    }

    public ApiGetWeixinWebGroupMsg(Context context, long groupId, long groupMsgId) {
        super(context);
        RequestParams params = new GetWebGroupMessageParams(context, groupId, groupMsgId);
        mRequest = new Request("http://app-server.example/app.ifserver/api/app/groupchat/getGroupMsg",
                params, 1);
    }


    @Override
    public GetWebGroupMessageResponse getHttpResponse() {
        Response httpResponse = getHttpContent();
        return CQResponse2BaseResponse(httpResponse);
    }

    private GetWebGroupMessageResponse CQResponse2BaseResponse(Response cqResponse) {
        String responseContent = null;
        GetWebGroupMessageResponse baseResponse = null;
        try {
            responseContent = cqResponse.getContent();
            Gson gson = new Gson();
            baseResponse = gson.fromJson(responseContent, GetWebGroupMessageResponse.class);
        } catch (Exception e) {
        }

        // In the fallback, getMessage returns null.
        if (null == baseResponse) {
            baseResponse = new GetWebGroupMessageResponse();
            baseResponse.setRetCode(cqResponse.getFailureCode());
            baseResponse.setRetInfo("http error");
        }

        return baseResponse;
    }
}
