/*
 * Voice-message request whose media-id payload ApiSendWeixinMsg sends to sendVoiceMsg.
 */
package com.teldavel.smartpalm.weixin.entity;

public class WeixinVoiceMsgRequest extends WeixinMsgRequest {
    private VoiceMsg voice;

    public VoiceMsg getVoice() {
        return voice;
    }

    public void setVoice(VoiceMsg voice) {
        this.voice = voice;
    }

}
