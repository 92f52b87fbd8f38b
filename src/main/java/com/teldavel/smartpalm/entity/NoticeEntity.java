/*
 * Holds one notice's id, titles, type, url and read flag. Its fields map one to one onto the
 * notices columns that ApiNoticeDb reads and writes.
 */
package com.teldavel.smartpalm.entity;

import java.io.Serializable;

/**
 * 通知公告，对应表notices。通过Intent传递，所以可序列化
 */
public class NoticeEntity implements Serializable {

	private static final long serialVersionUID = -2460738466152862380L;

	/**
	 * The server's notice id, not the local row id. ApiNoticeDb matches on it when updating a
	 * notice and when carrying the read flag across a refresh.
	 */
	private long noticeId;
	private String noticeTitle;
	private String noticeSubTitle;
	private String noticeType;
	private String noticeUrl;
	private int isRead;// 0未读 1已读

	public long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeSubTitle() {
		return noticeSubTitle;
	}

	public void setNoticeSubTitle(String noticeSubTitle) {
		this.noticeSubTitle = noticeSubTitle;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
