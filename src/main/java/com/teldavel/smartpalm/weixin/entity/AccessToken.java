/*
 * Holds only the access_token string, with a getter and no setter.
 */
package com.teldavel.smartpalm.weixin.entity;

/* 微信公众号的access token*/
public class AccessToken {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

}
