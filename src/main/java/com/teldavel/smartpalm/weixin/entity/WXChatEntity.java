/*
 * Mutable holder for a single chat message: user, content, type, date, status and duration, each
 * exposed through getters and setters. ApiSendWeixinMsg reads chat_content_type to choose the
 * message kind, chat_user_id as the recipient, and chat_content as either text or a media id.
 * clone returns a shallow field copy, so setters called on the clone do not affect the original,
 * while String fields are shared but immutable.
 */
package com.teldavel.smartpalm.weixin.entity;

/* 微信用的chat*/
public class WXChatEntity implements Cloneable {

    private static final long serialVersionUID = -7112882840714109851L;
    private long id;//ID

    private String chat_local_content;
    private long duration;
    private String chat_user_id;//用户id(openid)
    private String chat_dietitain_login_id;

    private String chat_user_name;
    private String chat_user_number;

    //text:文字 image:图片 voice:语音
    private String chat_content_type;
    private int chat_type;
    private String chat_user_avatar;
    private long chat_date;
    private int chat_status;
    /**
     * For text messages this is the body; for image and voice it is the media id sent to the
     * server.
     */
    private String chat_content;


    public String getChat_local_content() {
        return chat_local_content;
    }

    public void setChat_local_content(String chat_local_content) {
        this.chat_local_content = chat_local_content;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getChat_user_name() {
        return chat_user_name;
    }

    public void setChat_user_name(String chat_user_name) {
        this.chat_user_name = chat_user_name;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public String getChat_user_avatar() {
        return chat_user_avatar;
    }

    public void setChat_user_avatar(String chat_user_avatar) {
        this.chat_user_avatar = chat_user_avatar;
    }

    public long getChat_date() {
        return chat_date;
    }

    public void setChat_date(long chat_date) {
        this.chat_date = chat_date;
    }

    public int getChat_status() {
        return chat_status;
    }

    public void setChat_status(int chat_status) {
        this.chat_status = chat_status;
    }

    public String getChat_content() {
        return chat_content;
    }

    public void setChat_content(String chat_content) {
        this.chat_content = chat_content;
    }

    public String getChat_user_id() {
        return chat_user_id;
    }

    public void setChat_user_id(String chat_user_id) {
        this.chat_user_id = chat_user_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getChat_user_number() {
        return chat_user_number;
    }

    public void setChat_user_number(String chat_user_number) {
        this.chat_user_number = chat_user_number;
    }

    public String getChat_content_type() {
        return chat_content_type;
    }

    public void setChat_content_type(String chat_content_type) {
        this.chat_content_type = chat_content_type;
    }

    public String getChat_dietitain_login_id() {
        return chat_dietitain_login_id;
    }

    public void setChat_dietitain_login_id(String chat_dietitain_login_id) {
        this.chat_dietitain_login_id = chat_dietitain_login_id;
    }

    /**
     * Accessors for thumnail, whose field is declared below them; field order does not matter in
     * Java.
     */
    public String getThumnail() {
        return thumnail;
    }

    public void setThumnail(String thumnail) {
        this.thumnail = thumnail;
    }

    private String thumnail;

    /**
     * Because the class implements Cloneable, super.clone() does not throw here, so the null
     * return through the catch path is not reached. The copy is shallow.
     */
    @Override
    public Object clone() {
        WXChatEntity o=null;
        try{
            o= (WXChatEntity) super.clone();
        }catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return o; }
}
