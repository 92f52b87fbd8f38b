/*
 * Mutable bean for one group message that carries the group, the sender and a mentioned member,
 * each as id, name and avatar fields, alongside the content. Every field has a plain getter and
 * setter with no checks; numbers read 0 and strings null until set. The local database row id and
 * the message's own msgId are separate fields.
 */
package com.teldavel.smartpalm.weixin.entity;

/**
 * 微信群消息
 */
public class WXWebGroupMessage {

    private long id;// 本地数据库id
    /**
     * msgId and id are independent values; nothing here sets one from the other.
     */
    private long msgId;
    private long groudId;// 群id
    /**
     * groupName is stored with the message rather than looked up from groudId, so it keeps
     * whatever name was set.
     */
    private String groupName;
    private int groupMsgType;// 0 文本 1 图片 2 语音
    private long memberId;// 发送者id
    private String memberName;
    private int memberType;
    /**
     * memberTypeName is set independently of memberType; nothing here derives one from the other.
     */
    private String memberTypeName;
    private String memberAvatar;
    private long toMemberId;// @的成员id
    /**
     * toMemberName and toMemberAvatar are set separately from toMemberId; none is derived from the
     * others.
     */
    private String toMemberName;
    private String toMemberAvatar;
    /**
     * msgContent is a plain string for every groupMsgType; this class does not interpret it.
     */
    private String msgContent;
    private long receiveTimes;
    private int chatStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getGroudId() {
        return groudId;
    }

    public void setGroudId(long groudId) {
        this.groudId = groudId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupMsgType() {
        return groupMsgType;
    }

    public void setGroupMsgType(int groupMsgType) {
        this.groupMsgType = groupMsgType;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getMemberTypeName() {
        return memberTypeName;
    }

    public void setMemberTypeName(String memberTypeName) {
        this.memberTypeName = memberTypeName;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

    public long getToMemberId() {
        return toMemberId;
    }

    public void setToMemberId(long toMemberId) {
        this.toMemberId = toMemberId;
    }

    public String getToMemberName() {
        return toMemberName;
    }

    public void setToMemberName(String toMemberName) {
        this.toMemberName = toMemberName;
    }

    public String getToMemberAvatar() {
        return toMemberAvatar;
    }

    public void setToMemberAvatar(String toMemberAvatar) {
        this.toMemberAvatar = toMemberAvatar;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public long getReceiveTimes() {
        return receiveTimes;
    }

    public void setReceiveTimes(long receiveTimes) {
        this.receiveTimes = receiveTimes;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }
}
