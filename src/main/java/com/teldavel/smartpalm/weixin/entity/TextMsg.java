/*
 * Holds one content string, with a setter but no getter.
 */
package com.teldavel.smartpalm.weixin.entity;

public class TextMsg {

    private String content;

    public void setContent(String content) {
        this.content = content;
    }

}
