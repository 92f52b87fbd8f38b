/*
 * Holds the openid list; the getter returns the stored list itself, possibly null.
 */
package com.teldavel.smartpalm.weixin.entity;

import java.util.List;

/* 关注用户的openid列表*/
public class FollowOpenIds {

    private List<String> openid;

    public List<String> getOpenid() {
        return openid;
    }

}
