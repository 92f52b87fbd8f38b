package com.teldavel.smartpalm.net.api;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 2983071538405625218L;

	private long orderId;
	private String orderNo;
	private String consumerName;
	private String consumerMobile;
	private long createDate;
	private long integralDate;// 积分时间，0表示没有
	private int orderStatus;// OrderStatus
	private String orderStatusString;
	private String orderSource;// OrderSource
	private String orderClearanceStatus;// OrderClearanceStatus
	private String orderPayment;// OrderPayment
	private String consigneeInfo;// 收货人信息：地址 姓名 电话
	private int isRead;// OrderReadStatus
	private List<Product> products;
	private List<OrderLog> orderLogs;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public String getConsumerMobile() {
		return consumerMobile;
	}

	public void setConsumerMobile(String consumerMobile) {
		this.consumerMobile = consumerMobile;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getIntegralDate() {
		return integralDate;
	}

	public void setIntegralDate(long integralDate) {
		this.integralDate = integralDate;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatusString() {
		return orderStatusString;
	}

	public void setOrderStatusString(String orderStatusString) {
		this.orderStatusString = orderStatusString;
	}

	public String getOrderSource() {
		return orderSource;
	}

	public String getOrderClearanceStatus() {
		return orderClearanceStatus;
	}

	public String getOrderPayment() {
		return orderPayment;
	}

	public void setOrderPayment(String orderPayment) {
		this.orderPayment = orderPayment;
	}

	public String getConsigneeInfo() {
		return consigneeInfo;
	}

	public void setConsigneeInfo(String consigneeInfo) {
		this.consigneeInfo = consigneeInfo;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public List<OrderLog> getOrderLogs() {
		return orderLogs;
	}

	public void setOrderLogs(List<OrderLog> orderLogs) {
		this.orderLogs = orderLogs;
	}
}
