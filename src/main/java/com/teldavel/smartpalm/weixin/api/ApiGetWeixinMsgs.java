/*
 * Pulls messages for the id given to the constructor, which goes into the request path rather than
 * the parameters. getHttpResponse takes the raw Response from getHttpContent and parses it with
 * Gson into a MessagesResponse. Its messages list comes from the JSON key messages. Any failure
 * yields a MessagesResponse with the failure code and 'http error'.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.weixin.entity.WXMessage;

import java.util.List;

public class ApiGetWeixinMsgs extends ApiBaseNet {

    public static class MessagesResponse extends BaseResponse {
        private List<WXMessage> messages;

        public List<WXMessage> getMessages() {
            return messages;
        }

        public void setMessages(List<WXMessage> messages) {
            this.messages = messages;
        }
    }

    public ApiGetWeixinMsgs(Context context, String dieritianId) {
        super(context);
        RequestParams params = new RequestParams(context);
        // String.format inserts the id as the path segment before pullWXMsg. For example, an id of
        // abc gives .../weixin/abc/pullWXMsg, and a null id becomes the text null. The id is
        // inserted without escaping.
        mRequest = new Request(String.format("http://app-server.example/app.ifserver/api/weixin/%s/pullWXMsg",
                dieritianId), params, 1);
    }


    @Override
    public MessagesResponse getHttpResponse() {
        Response httpResponse = getHttpContent();
        return CQResponse2BaseResponse(httpResponse);
    }

    private MessagesResponse CQResponse2BaseResponse(Response cqResponse) {
        String responseContent = null;
        MessagesResponse baseResponse = null;
        try {
            responseContent = cqResponse.getContent();
            Gson gson = new Gson();
            baseResponse = gson.fromJson(responseContent, MessagesResponse.class);
        } catch (Exception e) {
        }

        // In this fallback, getMessages returns null, so callers check the return code before
        // reading the list.
        if (null == baseResponse) {
            baseResponse = new MessagesResponse();
            baseResponse.setRetCode(cqResponse.getFailureCode());
            baseResponse.setRetInfo("http error");
        }

        return baseResponse;
    }
}
