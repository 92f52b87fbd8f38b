/*
 * Serializable holder for one text-message record. It holds a row id, the dietitian's login id,
 * the contact's name and number, the message content and a time value. It also holds a send state
 * and the customer's server id. It has the same shape as CallLog, with content and sendState in
 * place of duration and status.
 */
package com.teldavel.smartpalm.entity;

import java.io.Serializable;

/**
 * 短信记录，对应表mms
 */
public class Mms implements Serializable {

	/**
	 * A fixed serialVersionUID keeps deserialization matched to this value rather than to one
	 * computed from the fields.
	 */
	private static final long serialVersionUID = -6018826716470392541L;

	private long id;
	private String dietitianLoginId;// 营养师工号
	private String name;
	private String number;
	private String content;
	private long date;
	private int sendState;// 发送状态，对应列status
	private int contactId;// 顾客的服务器id

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDietitianLoginId() {
		return dietitianLoginId;
	}

	public void setDietitianLoginId(String dietitianLoginId) {
		this.dietitianLoginId = dietitianLoginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
}
