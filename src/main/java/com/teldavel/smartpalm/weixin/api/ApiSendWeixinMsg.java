/*
 * Sends one chat message to a user. The constructor converts a WXChatEntity into a text, image or
 * voice request object, wraps it in MsgSendRequest, and picks the endpoint from the object's
 * runtime subclass. Conversion runs after super(context) because it reads the nick_name preference
 * through mContext. For text, the sender's nick name is appended as a signature; for image and
 * voice, chat_content is sent as the media id. Unlike the group-chat calls, this class defines no
 * reply parsing of its own.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;
import android.util.Log;

import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.weixin.entity.PicMsg;
import com.teldavel.smartpalm.weixin.entity.TextMsg;
import com.teldavel.smartpalm.weixin.entity.VoiceMsg;
import com.teldavel.smartpalm.weixin.entity.WXChatEntity;
import com.teldavel.smartpalm.weixin.entity.WeixinMsgRequest;
import com.teldavel.smartpalm.weixin.entity.WeixinPicMsgRequest;
import com.teldavel.smartpalm.weixin.entity.WeixinTextMsgRequest;
import com.teldavel.smartpalm.weixin.entity.WeixinVoiceMsgRequest;

/**
 * 发送微信消息
 */
public class ApiSendWeixinMsg extends ApiBaseNet {

    public ApiSendWeixinMsg(Context context, WXChatEntity chatDTO) {
        super(context);
        WeixinMsgRequest msg = chatEntity2WexinMsg(chatDTO);
        MsgSendRequest msgRequest = new MsgSendRequest(context, msg);
        // instanceof is false for null, so a content type other than text, image or voice leaves
        // mRequest unassigned by this constructor.
        if (msg instanceof WeixinTextMsgRequest) {
            mRequest = new Request("http://app-server.example/smartpalm.ifserver/api/weixin/sendTextMsg", msgRequest, 0);
        } else if (msg instanceof WeixinVoiceMsgRequest) {
            mRequest = new Request("http://app-server.example/smartpalm.ifserver/api/weixin/sendVoiceMsg", msgRequest, 0);
        } else if (msg instanceof WeixinPicMsgRequest) {
            mRequest = new Request("http://app-server.example/smartpalm.ifserver/api/weixin/sendPicMsg", msgRequest, 0);
        }
    }

    /**
     * Branches on chat_content_type. msgtype copies that string unchanged, so the outgoing type
     * matches the input, and touser is always chat_user_id.
     */
    private WeixinMsgRequest chatEntity2WexinMsg(WXChatEntity chatDTO) {

        // An unset nick name yields an empty string, which leaves nothing after the colon in the
        // signature line.
        String userName = SharedPreferencesUtils.getStringPreference(mContext, "nick_name", "");
        WeixinMsgRequest msg =null;
        String msgType = chatDTO.getChat_content_type();
        if ("text".equals(msgType)) {
            msg = new WeixinTextMsgRequest();
            msg.setMsgtype(msgType);
            msg.setTouser(chatDTO.getChat_user_id());
            TextMsg textMsg = new TextMsg();
            // Example: content "hi" and nick name "abc" give "hi\n---顾问:abc". A null content
            // becomes "null\n---顾问:abc" through string concatenation.
            textMsg.setContent(chatDTO.getChat_content()+"\n---顾问:"+userName);
            ((WeixinTextMsgRequest)msg).setText(textMsg);
        } else if ("image".equals(msgType)) {
            msg = new WeixinPicMsgRequest();
            msg.setMsgtype(msgType);
            msg.setTouser(chatDTO.getChat_user_id());
            Log.d("zzz","chatId"+chatDTO.getChat_user_id());
            PicMsg picMsg = new PicMsg();
            // For images, chat_content holds the media id, not display text.
            picMsg.setMedia_id(chatDTO.getChat_content());
            ((WeixinPicMsgRequest)msg).setImage(picMsg);
        } else if ("voice".equals(msgType)) {
            msg = new WeixinVoiceMsgRequest();
            msg.setMsgtype(msgType);
            msg.setTouser(chatDTO.getChat_user_id());
            VoiceMsg voiceMsg = new VoiceMsg();
            // As with images, the voice payload is the media id taken from chat_content.
            voiceMsg.setMedia_id(chatDTO.getChat_content());
            ((WeixinVoiceMsgRequest)msg).setVoice(voiceMsg);
        }
        return msg;
    }


    /**
     * Holds the built message as given, including null when the content type matched no branch.
     */
    public static class MsgSendRequest extends RequestParams {

        private WeixinMsgRequest msg;

        public MsgSendRequest(Context context, WeixinMsgRequest msg) {
            super(context);
            this.msg = msg;
        }
    }
}
