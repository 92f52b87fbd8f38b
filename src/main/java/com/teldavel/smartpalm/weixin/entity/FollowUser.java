/*
 * Holds only a nickname string, with a getter and no setter.
 */
package com.teldavel.smartpalm.weixin.entity;

/* 关注公众号的微信用户*/
public class FollowUser {

    private String nickname;

    public String getNickname() {
        return nickname;
    }

}
