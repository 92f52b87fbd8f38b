/*
 * Builds a request that deletes one message from a group chat, nesting the group id and message id
 * in a data object inside the request parameters. Only the request is prepared here, because
 * getHttpResponse is not overridden and the inherited ApiBaseNet behaviour is used.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;

import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;

public class ApiDeleteWeixinWebGroupMsg extends ApiBaseNet {

    class DeleteChatGroupMessage {
        private long groupid;
        private long messageid;

        /**
         * The parameter groupMsgId lands in the field messageid. Callers pass the group id first,
         * and swapping the two longs still compiles.
         */
        public DeleteChatGroupMessage(long groupId, long groupMsgId) {
            this.groupid = groupId;
            this.messageid = groupMsgId;
        }
    }

    class DeleteWebGroupMsgParams extends RequestParams {

        private DeleteChatGroupMessage data;

        public DeleteWebGroupMsgParams(Context context, long groupId, long groupMsgId) {
            super(context);
            data = new DeleteChatGroupMessage(groupId, groupMsgId);
        }
    }

    public ApiDeleteWeixinWebGroupMsg(Context context, long groupId, long groupMsgId) {
        super(context);
        RequestParams params = new DeleteWebGroupMsgParams(context, groupId, groupMsgId);
        mRequest = new Request("http://app-server.example/app.ifserver/api/app/groupchat/deleteGroupMsg",
                params, 0);
    }
}
