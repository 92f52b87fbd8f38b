/*
 * Holds one media_id string, with a setter but no getter.
 */
package com.teldavel.smartpalm.weixin.entity;

public class PicMsg {

    private String media_id;

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

}
