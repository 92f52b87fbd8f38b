/*
 * Holds a chat-list reply: an unread total, a typed list of Chat entries and a loosely typed
 * listDatas list, each with plain accessors. Nothing here fills the two lists or keeps them
 * consistent with each other.
 */
package com.teldavel.smartpalm.weixin.api;

import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.weixin.entity.Chat;

import java.util.List;

public class GetChatListResponse extends BaseResponse {

    private int unReadMsgTotalCount;

    private List<Chat> chats;
    private List<Object> listDatas;

    public int getUnReadMsgTotalCount() {
        return unReadMsgTotalCount;
    }

    public void setUnReadMsgTotalCount(int unReadMsgTotalCount) {
        this.unReadMsgTotalCount = unReadMsgTotalCount;
    }

    public List<Object> getListDatas() {
        return this.listDatas;
    }

    public void setListDatas(List<Object> listDatas) {
        this.listDatas = listDatas;
    }

    public List<Chat> getChats() {
        return chats;
    }

    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

}
