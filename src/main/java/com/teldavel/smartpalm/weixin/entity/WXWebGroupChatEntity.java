/*
 * Plain holder for one group-chat message, sent by ApiSendWeixinWebGroupMsg. It holds group and
 * member ids, member type and name, a target member id, a second member id, an integer message
 * type, the content and an openid. Every field has a getter and a setter, and none of them checks
 * its value.
 */
package com.teldavel.smartpalm.weixin.entity;

public class WXWebGroupChatEntity {

  /**
   * Id fields are long and stay 0 when never set.
   */
  private long groupid;
  private long memberid;
  private int membertype;
  private String membername;
  private long tomemberid;
  private long realermemberid;
  /**
   * The type here is an int, unlike the string chat_content_type of WXChatEntity, so type values
   * cannot pass between the two entities directly.
   */
  private int msgtype;
  private String msgcotent;
  private String openid;

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public long getMemberid() {
        return memberid;
    }

    public void setMemberid(long memberid) {
        this.memberid = memberid;
    }

    public int getMembertype() {
        return membertype;
    }

    public void setMembertype(int membertype) {
        this.membertype = membertype;
    }

    public String getMembername() {
        return membername;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    public long getTomemberid() {
        return tomemberid;
    }

    public void setTomemberid(long tomemberid) {
        this.tomemberid = tomemberid;
    }

    public long getRealermemberid() {
        return realermemberid;
    }

    public void setRealermemberid(long realermemberid) {
        this.realermemberid = realermemberid;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getMsgcotent() {
        return msgcotent;
    }

    public void setMsgcotent(String msgcotent) {
        this.msgcotent = msgcotent;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
