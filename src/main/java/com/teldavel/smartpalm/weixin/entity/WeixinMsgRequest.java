/*
 * Holds only the recipient and message-type strings, set through setters; there are no getters.
 */
package com.teldavel.smartpalm.weixin.entity;

/* 发给微信用户的消息*/
public class WeixinMsgRequest {

    private String touser;
    private String msgtype;

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

}
