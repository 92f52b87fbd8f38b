/*
 * Mutable bean for one group member with three separate identifiers, the numeric memberId and
 * principalId and the string openId, plus names, role, avatar and status. Every field has a plain
 * getter and setter with no checks, so numbers read 0 and strings null until set.
 */
package com.teldavel.smartpalm.weixin.entity;

/**
 * 微信群成员
 */
public class WXWebGroupMember {

    private long memberId;
    private String memberName;
    /**
     * nickName and memberName are separate values; neither falls back to the other.
     */
    private String nickName;
    /**
     * roleCode and role are set independently; nothing here keeps the code and its text in step.
     */
    private int roleCode;
    private String role;
    private String avatar;
    private int status;
    private long principalId;
    private String openId;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(int roleCode) {
        this.roleCode = roleCode;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(long principalId) {
        this.principalId = principalId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
