/*
 * A serializable record of four fields, read and written through plain getters and setters with no
 * checks.
 */
package com.teldavel.smartpalm.net.api;

import java.io.Serializable;

public class OrderLog implements Serializable{
	/**
	 * A fixed serialVersionUID lets previously serialized instances be read back while the fields
	 * stay compatible. Changing it makes deserialization of those instances fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -133884264902912529L;

	private int pocd_code;
	private String pocd_text;
	private long pocd_date;
	private int pocd_type;
	
	public int getPocd_code() {
		return pocd_code;
	}
	public void setPocd_code(int pocd_code) {
		this.pocd_code = pocd_code;
	}
	public String getPocd_text() {
		return pocd_text;
	}
	public void setPocd_text(String pocd_text) {
		this.pocd_text = pocd_text;
	}
	public long getPocd_date() {
		return pocd_date;
	}
	public void setPocd_date(long pocd_date) {
		this.pocd_date = pocd_date;
	}
	public int getPocd_type() {
		return pocd_type;
	}
	public void setPocd_type(int pocd_type) {
		this.pocd_type = pocd_type;
	}
}
