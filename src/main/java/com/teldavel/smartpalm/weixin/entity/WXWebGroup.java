/*
 * Mutable bean for one group: numeric id, name, owner's id and avatar address, each with a plain
 * getter and setter and no checks; ids read 0 until set.
 */
package com.teldavel.smartpalm.weixin.entity;

/**
 * 微信群
 */
public class WXWebGroup {

    private long groupId;
    private String groupName;
    private long masterId;// 群主id
    private String avatarURL;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getMasterId() {
        return masterId;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }
}
