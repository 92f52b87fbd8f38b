/*
 * Parcelable holder for one gift order. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order, because a Parcel stores values positionally with no names.
 * Android rebuilds instances through the public static CREATOR, which is the only caller of the
 * Parcel constructor.
 */
package com.teldavel.smartpalm.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderEntity implements Parcelable{
	
	private String giftName;
	private String giftPic;
	private String orderCode;
	private String deliveryName;
	private String deliveryNumber;
	private String deliveryAddress;
	private int exchangeGold;
	private String orderDate;
	
	public OrderEntity(){
	}

	public String getGiftName() {
		return giftName;
	}

	public String getGiftPic() {
		return giftPic;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public String getDeliveryNumber() {
		return deliveryNumber;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public int getExchangeGold() {
		return exchangeGold;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setGiftPic(String giftPic) {
		this.giftPic = giftPic;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public void setDeliveryNumber(String deliveryNumber) {
		this.deliveryNumber = deliveryNumber;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public void setExchangeGold(int exchangeGold) {
		this.exchangeGold = exchangeGold;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(giftName);
		dest.writeString(giftPic);
		dest.writeString(orderCode);
		dest.writeString(deliveryName);
		dest.writeString(deliveryNumber);
		dest.writeString(deliveryAddress);
		dest.writeInt(exchangeGold);
		dest.writeString(orderDate);
	}
	
	/**
	 * Reads back in exactly the write order. Swapping two reads would put one value in the wrong
	 * field, or shift every value after it.
	 */
	private OrderEntity(Parcel in){
		giftName = in.readString();
		giftPic = in.readString();
		orderCode = in.readString();
		deliveryName = in.readString();
		deliveryNumber = in.readString();
		deliveryAddress = in.readString();
		exchangeGold = in.readInt();
		orderDate = in.readString();
	}
	
	/**
	 * Android looks up a public static field with this exact name to unparcel the class.
	 */
	public static final Creator<OrderEntity> CREATOR = new Creator<OrderEntity>() {
		public OrderEntity createFromParcel(Parcel in){
			return new OrderEntity(in);
		}
		
		// Returns an array of the requested size, with every slot null.
		public OrderEntity[] newArray(int size){
			return new OrderEntity[size];
		}
	};
}
