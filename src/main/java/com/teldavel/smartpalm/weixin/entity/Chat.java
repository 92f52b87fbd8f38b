/*
 * Mutable bean for one row of the chat list, each field with a plain getter and setter and no
 * checks. A new Chat holds null strings and zero numbers, so an unset chatType reads as type 0 in
 * the chatType comment and an unset chatCount as no unread messages.
 */
package com.teldavel.smartpalm.weixin.entity;

/**
 * 聊天列表中的一项
 */
public class Chat {

    private String chatId;
    private String chatAvatar;
    private String chatTitle;
    private String chatContent;
    /**
     * Nothing here keeps the count non-negative; callers set it directly.
     */
    private int chatCount;// 未读数
    private long chatDate;
    private int chatType;// 0 微信 1 群 2 @消息

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatAvatar() {
        return chatAvatar;
    }

    public void setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    public void setChatTitle(String chatTitle) {
        this.chatTitle = chatTitle;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public int getChatCount() {
        return chatCount;
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }

    public long getChatDate() {
        return chatDate;
    }

    public void setChatDate(long chatDate) {
        this.chatDate = chatDate;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }
}
