/*
 * Fetches a batch of group-chat messages. The constructor copies its seven query values into
 * GetWebGroupMessagesParams in the same order and builds the request. getHttpResponse parses the
 * raw Response from getHttpContent with Gson into GetWebGroupMessagesResponse, reading the list
 * from the JSON key msgs. A read or parse failure, or a null result, becomes a response with the
 * failure code, 'http error' and a null list.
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

import java.util.List;

public class ApiGetWeixinWebGroupMsgs extends ApiBaseNet {

    static class GetWebGroupMessagesParams extends RequestParams {

        private long groupid;
        private long anchor;
        private int msgcount;
        private long personid;
        private long atpersonid;
        private boolean bmymsg;
        private boolean bupmsg;

        /**
         * Values are stored unchecked: msgCount is not range-checked, and no id is validated here.
         */
        public GetWebGroupMessagesParams(Context context, long groupId, long anchor, int msgCount, long personId, long atpersonid, boolean bMyMsg, boolean bUpMsg) {
            super(context);
            this.groupid = groupId;
            this.anchor = anchor;
            this.msgcount = msgCount;
            this.personid = personId;
            this.atpersonid = atpersonid;
            this.bmymsg = bMyMsg;
            this.bupmsg = bUpMsg;
        }
    }

    public static class GetWebGroupMessagesResponse extends BaseResponse {
        /**
         * Named msgs to match the JSON key that Gson reads. getMessages and setMessages only wrap
         * it.
         */
        private List<WXWebGroupMessage> msgs;

        public List<WXWebGroupMessage> getMessages() {
            return msgs;
        }

        public void setMessages(List<WXWebGroupMessage> messages) {
            this.msgs = messages;
        }
    }

    /**
     * The arguments are passed straight through. personId and atPersonId are adjacent longs, and
     * bMyMsg and bUpMsg are adjacent booleans, so swapping either pair compiles but changes the
     * query sent.
     */
    public ApiGetWeixinWebGroupMsgs(Context context, long groupId, long anchor, int msgCount, long personId, long atPersonId, boolean bMyMsg, boolean bUpMsg) {
        super(context);
        RequestParams params = new GetWebGroupMessagesParams(context, groupId, anchor, msgCount, personId, atPersonId, bMyMsg, bUpMsg);
        mRequest = new Request("http://app-server.example/app.ifserver/api/app/groupchat/getGroupMsgs",
                params, 1);
    }


    @Override
    public GetWebGroupMessagesResponse getHttpResponse() {
        Response httpResponse = getHttpContent();
        return CQResponse2BaseResponse(httpResponse);
    }

    private GetWebGroupMessagesResponse CQResponse2BaseResponse(Response cqResponse) {
        String responseContent = null;
        GetWebGroupMessagesResponse baseResponse = null;
        try {
            responseContent = cqResponse.getContent();
            Gson gson = new Gson();
            baseResponse = gson.fromJson(responseContent, GetWebGroupMessagesResponse.class);
        } catch (Exception e) {
        }

        // getMessages is null in this fallback, so callers must check the return code before
        // iterating.
        if (null == baseResponse) {
            baseResponse = new GetWebGroupMessagesResponse();
            baseResponse.setRetCode(cqResponse.getFailureCode());
            baseResponse.setRetInfo("http error");
        }

        return baseResponse;
    }
}
