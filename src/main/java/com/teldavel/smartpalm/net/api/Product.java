package com.teldavel.smartpalm.net.api;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class Product implements Serializable {

	private static final long serialVersionUID = -4712336518742296163L;

	private String name;
	private int count;

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
