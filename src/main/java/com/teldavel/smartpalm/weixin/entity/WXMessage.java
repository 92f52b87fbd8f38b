/*
 * Read-only view of one message as the server sends it: the fields have no setters or constructor,
 * so they can only be filled by reflection, as a JSON parser does, and are read through the
 * getters.
 */
package com.teldavel.smartpalm.weixin.entity;

/**
 * 服务器返回的微信消息
 */
public class WXMessage {

    private String fromUserName;// 微信openid
    private String memberName;
    private String memberPhoneNum;
    private String msgType;// text/image/voice
    private String text;// 文本内容，语音和图片为其地址
    private String thumnail;// 图片缩略图
    private long createTime;

    public String getFromUserName() {
        return fromUserName;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberPhoneNum() {
        return memberPhoneNum;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getText() {
        return text;
    }

    public String getThumnail() {
        return thumnail;
    }

    public long getCreateTime() {
        return createTime;
    }
}
