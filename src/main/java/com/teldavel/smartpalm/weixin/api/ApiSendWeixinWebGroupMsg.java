/*
 * Posts one group-chat message and parses the server reply. The constructor packs the message and
 * the two recipient lists into SendWeixinWebGroupParams and stores the request in mRequest.
 * getHttpResponse fetches the raw Response through getHttpContent and converts it with Gson into
 * SendWebGroupMessageResponse. A reply that cannot be parsed is replaced by an error response
 * carrying the raw failure code, so callers never receive null.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupChatEntity;

import java.util.List;

/**
 * 发送微聊群消息
 */
public class ApiSendWeixinWebGroupMsg extends ApiBaseNet {
    public ApiSendWeixinWebGroupMsg(Context context, WXWebGroupChatEntity msg, List<String> leaders,
                                    List<String> atleaders) {
        super(context);

        mRequest = new Request("http://app-server.example/smartpalm.ifserver/api/smartpalm/groupchat/sendChatMsg",
                new SendWeixinWebGroupParams(context, msg, leaders,atleaders), 0);
    }

    /**
     * Keeps the caller's lists by reference, so changing them after construction changes what this
     * object holds.
     */
    static class SendWeixinWebGroupParams extends RequestParams {
        private WXWebGroupChatEntity msg;
        private List<String> leaders;
        private List<String> atleaders;

        public SendWeixinWebGroupParams(Context context, WXWebGroupChatEntity msg, List<String> leaders,
                                        List<String> atleaders) {
            super(context);
            this.msg = msg;
            this.leaders = leaders;
            this.atleaders = atleaders;
        }
    }

    /**
     * groupMsgId comes from the JSON field of that name and stays 0 when that field is absent.
     */
    public static class SendWebGroupMessageResponse extends BaseResponse {
        private long groupMsgId;

        public long getGroupMsgId() {
            return groupMsgId;
        }

        public void setGroupMsgId(long groupMsgId) {
            this.groupMsgId = groupMsgId;
        }
    }


    /**
     * Uses the same fallback as the group-list call: null, empty or unparseable content yields
     * retCode from getFailureCode and retInfo "http error".
     */
    private SendWebGroupMessageResponse CQResponse2BaseResponse(Response cQResponse) {
        SendWebGroupMessageResponse httpRsp = null;
        try {
            Gson gson = new Gson();
            httpRsp = gson.fromJson(cQResponse.getContent(), SendWebGroupMessageResponse.class);
        } catch (Exception e) {
        }

        // 解析失败时返回一个本身的Response对象（retCode=http status code, retInfo="http error"），避免调用方的空指针异常
        if (httpRsp == null) {
            httpRsp = new SendWebGroupMessageResponse();
            httpRsp.setRetCode(cQResponse.getFailureCode());
            httpRsp.setRetInfo("http error");
        }

        return httpRsp;
    }

    @Override
    public SendWebGroupMessageResponse getHttpResponse() {
        Response httpRsp = getHttpContent();
        return CQResponse2BaseResponse(httpRsp);
    }

}
