/*
 * Image-message request; ApiSendWeixinMsg sends objects of this subclass to sendPicMsg.
 */
package com.teldavel.smartpalm.weixin.entity;

public class WeixinPicMsgRequest extends WeixinMsgRequest {

    private PicMsg image;

    public PicMsg getImage() {
        return image;
    }

    public void setImage(PicMsg image) {
        this.image = image;
    }


}
