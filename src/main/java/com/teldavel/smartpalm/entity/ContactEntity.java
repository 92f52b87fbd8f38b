/*
 * Mutable record of a customer contact, with plain getters and setters for every field. toContact
 * copies a subset of the fields into a Member for the network API. It also supplies two values of
 * its own: a fixed source code and the consultant id read from preferences.
 */
package com.teldavel.smartpalm.entity;

import android.content.Context;

import com.teldavel.smartpalm.net.api.Member;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

public class ContactEntity {
	
	/**
	 * Values for level. toContact passes level unchanged as cons_status.
	 */
	public static final int LEVEL_POTENTIAL = 0;
	public static final int LEVEL_NEW = 1;
	public static final int LEVEL_SENIOR = 2;
	
	/**
	 * Values for state. toContact sends state as a decimal string, so STATE_BREAK becomes "2".
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_TRANSFER = 1;
	public static final int STATE_BREAK = 2;
	
	/**
	 * NO_SERVER_ID is the initial value of server_id. A contact whose server id was never set
	 * reaches Member with id -1.
	 */
	public static final long NO_SERVER_ID = -1L;
	public static final long SERVER_ID = 0L;
	
	public static final String SERVICE_NORMAL = "A";//正常护理服务
	public static final String SERVICE_ABNORMAL = "B";//不正常护理服务

	/**
	 * Local id, separate from server_id. toContact sends server_id and leaves this out.
	 */
	private long id;
	private String name;
	private String productName;
	private String number;
	/**
	 * Dates are boxed Longs, so an unset date is null rather than 0. toContact passes birthday and
	 * nextSaleDate through as they are, including null.
	 */
	private Long registerDate;
	private Long birthday;
	private int on_integral;
	private int integral;
	private int buyCounts;
	private int buyAmount;
	private String deliversAddress;
	private Long saleDate;
	private Long nextSaleDate;
	private String souces;
	private Long bindDate;
	private String address;
	/**
	 * Boxed region ids can be null. toContact copies all four ids, but none of the region names.
	 */
	private Long provinceId;
	private Long cityId;
	private Long areaId;
	private Long townId;
	/**
	 * Holds one of the LEVEL_ constants.
	 */
	private int level;
	/**
	 * Holds one of the STATE_ constants.
	 */
	private int state;
	private long jblmId;
	private String describe;
	/**
	 * Expected to hold SERVICE_NORMAL or SERVICE_ABNORMAL. The setter does not check, and
	 * toContact copies whatever is stored.
	 */
	private String serviceType;
	private String backReason;
	private String provinceName;
	private String cityName;
	private String areaName;
	private String townName;
	private Long firstDate;
	/**
	 * getAvatar and setAvatar pass the same array reference, so changes made to that array show in
	 * this entity. toContact sends avatalUrl, not these bytes.
	 */
	private byte[] avatar;
	private int sync_state;
	/**
	 * Starts at NO_SERVER_ID until setServer_id is called.
	 */
	private long server_id = NO_SERVER_ID;
	private String avatalUrl;
	private String imtoName;
	private Long totalCode;
	private String intrNumber;
	private String imto_ssName;

	public String getImto_ssName() {
        return imto_ssName;
    }

    public void setImto_ssName(String imto_ssName) {
        this.imto_ssName = imto_ssName;
    }

    public String getAvatalUrl() {
		return avatalUrl;
	}

	public void setAvatalUrl(String avatalUrl) {
		this.avatalUrl = avatalUrl;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public long getJblmId() {
		return jblmId;
	}

	public void setJblmId(long jblmId) {
		this.jblmId = jblmId;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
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

	public int getOn_integral() {
		return on_integral;
	}

	public void setOn_integral(int on_integral) {
		this.on_integral = on_integral;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getBuyCounts() {
		return buyCounts;
	}

	public void setBuyCounts(int buyCounts) {
		this.buyCounts = buyCounts;
	}

	public int getBuyAmount() {
		return buyAmount;
	}

	public void setBuyAmount(int buyAmount) {
		this.buyAmount = buyAmount;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDeliversAddress() {
		return deliversAddress;
	}

	public void setDeliversAddress(String deliversAddress) {
		this.deliversAddress = deliversAddress;
	}

	public Long getSaleDate() {
		return saleDate;
	}

	public void setSaleDate(Long saleDate) {
		this.saleDate = saleDate;
	}

	public Long getNextSaleDate() {
		return nextSaleDate;
	}

	public void setNextSaleDate(Long nextSaleDate) {
		this.nextSaleDate = nextSaleDate;
	}

	public String getSouces() {
		return souces;
	}

	public void setSouces(String souces) {
		this.souces = souces;
	}

	public Long getBindDate() {
		return bindDate;
	}

	public void setBindDate(Long bindDate) {
		this.bindDate = bindDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Long getBirthday() {
		return birthday;
	}

	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}

	public Long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Long provinceId) {
		this.provinceId = provinceId;
	}

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public Long getTownId() {
		return townId;
	}

	public void setTownId(Long townId) {
		this.townId = townId;
	}

	public int getSync_state() {
		return sync_state;
	}

	public void setSync_state(int sync_state) {
		this.sync_state = sync_state;
	}

	public long getServer_id() {
		return server_id;
	}

	/**
	 * The value set here becomes the Member id in toContact.
	 */
	public void setServer_id(long server_id) {
		this.server_id = server_id;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getBackReason() {
		return backReason;
	}

	public void setBackReason(String backReason) {
		this.backReason = backReason;
	}

	public Long getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Long registerDate) {
		this.registerDate = registerDate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImtoName() {
		return imtoName;
	}

	public void setImtoName(String imtoName) {
		this.imtoName = imtoName;
	}

	public Long getTotalCode() {
		return totalCode;
	}

	public void setTotalCode(Long totalCode) {
		this.totalCode = totalCode;
	}

	public Long getFirstDate() {
		return firstDate;
	}

	public void setFirstDate(Long firstDate) {
		this.firstDate = firstDate;
	}

	public String getIntrNumber() {
		return intrNumber;
	}

	public void setIntrNumber(String intrNumber) {
		this.intrNumber = intrNumber;
	}
	
	/**
	 * Builds a new Member on every call. These fields are not carried over: id, productName,
	 * registerDate, saleDate, bindDate, firstDate, the integral and purchase counters,
	 * deliversAddress, souces, jblmId, the region names, avatar, sync_state, imtoName, totalCode
	 * and imto_ssName.
	 */
	public Member toContact(Context context){
		Member contact = new Member();
		contact.setId(getServer_id());
        contact.setBabyName(name);                    //宝宝名称
        contact.setBabyBirthday(birthday);
        contact.setPhoneNumber(number);                      //联系方式
        contact.setAreaId(areaId);                          //地区
        contact.setCityId(cityId);                          //城市
        contact.setTownId(townId);                            //城镇
        contact.setProvinceId(provinceId);                         //省份
        contact.setCons_address(address);                   //地址
        contact.setCons_nsalesdate(nextSaleDate);               //下一次产品销售日期
        // The entity's own souces field is not consulted here.
        contact.setCons_souces("C");                    //来源(手机号录入为C)
        contact.setCons_status(level);                      //消费状态(0 潜在客户 1 新客到访 2 重点消费者)
        // For example, STATE_TRANSFER is sent as "1".
        contact.setCons_type(String.valueOf(state));
        contact.setCons_avatar(avatalUrl);
		// Read from the "user_id" preference at call time. -1 is sent when the preference is
		// absent.
		contact.setYygwId(SharedPreferencesUtils.getLongPreference(context, "user_id", -1L));//营养顾问id
		contact.setProperty(describe);
		contact.setCons_servicetype(serviceType);
		contact.setCons_backreason(backReason);
		contact.setCons_intrcode(intrNumber);//介绍人营养币编号
		
		return contact;
		
	}
}
