/*
 * Text-message request; ApiSendWeixinMsg sends this subclass to sendTextMsg with the signature
 * appended.
 */
package com.teldavel.smartpalm.weixin.entity;

public class WeixinTextMsgRequest extends WeixinMsgRequest {

    private TextMsg text;

    public TextMsg getText() {
        return text;
    }

    public void setText(TextMsg text) {
        this.text = text;
    }

}
