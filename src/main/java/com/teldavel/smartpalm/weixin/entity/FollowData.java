/*
 * Wraps the follower openid list under a field named data; getter only.
 */
package com.teldavel.smartpalm.weixin.entity;

/* 关注公众号的用户列表*/
public class FollowData {

    private FollowOpenIds data;

    public FollowOpenIds getData() {
        return data;
    }

}
