/*
 * Send states of a chat message with codes 1 to 3; value() returns the code, which is always
 * ordinal() plus one.
 */
package com.teldavel.smartpalm.weixin.entity;

public enum ChatStatus {
    // 发送中
    SENDING(1),
    // 已经发出
    SUCESS(2),
    //发送失败
    FAIL(3);

    private int mChatStatus;

    private ChatStatus(int chatStatus) {
        mChatStatus = chatStatus;
    }

    public int value() {
        return mChatStatus;
    }

}
