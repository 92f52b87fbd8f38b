/*
 * Plain serializable holder for one call record: a row id, the dietitian's login id, the other
 * party's name and number, a time value, call length, status code and the customer's server id. It
 * holds no logic beyond getters and setters.
 */
package com.teldavel.smartpalm.entity;

import java.io.Serializable;

/**
 * 通话记录，对应表call
 */
public class CallLog implements Serializable {

	/**
	 * A fixed serialVersionUID makes Java serialization check against this value instead of one
	 * computed from the class shape, so compatible field changes keep older serialized objects
	 * readable.
	 */
	private static final long serialVersionUID = 4127601937468411533L;

	private long id;
	private String dietitianLoginId;// 营养师工号
	private String name;
	private String number;
	private long date;
	private long duration;// 通话时长
	private int status;// 通话类型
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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
}
