/*
 * Read-only company id and name with no setters or constructor, so values arrive only through
 * reflection, such as a JSON parser.
 */
package com.teldavel.smartpalm.entity;

import java.io.Serializable;

/**
 * 公司，由服务器返回的json解析
 */
public class CompanyEntity implements Serializable {

	private static final long serialVersionUID = 5304196716224931657L;

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
