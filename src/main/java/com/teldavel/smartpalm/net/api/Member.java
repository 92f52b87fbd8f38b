/*
 * A mutable data holder for one member record. It is filled either all at once through the
 * twenty-argument constructor or field by field through setters, and its getters return the stored
 * values unchanged. toString renders every field as a newline-separated list. Region ids are boxed
 * Longs that may be null, while the other numbers are primitives that default to 0.
 */
package com.teldavel.smartpalm.net.api;

public class Member {
	private long id;
	private String phoneNumber;
	private String babyName;
	private String cons_avatar;
	private long babyBirthday;
	private String cons_type;
	private int cons_status;
	private Long provinceId;
	private Long cityId;
	private Long townId;//乡镇
	private Long areaId;
	private long cons_nsalesdate;
	private String cons_souces;
	private String cons_address;//客户地址
	private long cons_points;
	private long yygwId;//营养顾问ID
	private String property;
	private String cons_servicetype;
	private String cons_backreason;
	private String cons_intrcode;//介绍码
	
	/**
	 * Leaves every String and Long field null and every primitive 0, for code that fills the
	 * instance through setters.
	 */
	public Member() {
		super();
	}
	

	/**
	 * Parameter order differs from field order: cons_address comes before cons_nsalesdate and
	 * cons_souces, and areaId comes before townId. Adjacent arguments of the same type can
	 * therefore be swapped without a compile error. For example, passing 11L, 22L, 33L, 44L for
	 * the four region ids sets provinceId 11, cityId 22, areaId 33 and townId 44.
	 */
	public Member(long id, String phoneNumber, String babyName,
			String cons_avatar, long babyBirthday, String cons_type,
			int cons_status, String cons_address, long cons_nsalesdate,
			String cons_souces, long cons_points, Long provinceId, Long cityId, Long areaId, Long townId,
			long yygwId, String property, String cons_servicetype,
			String cons_backreason, String cons_intrcode) {
		super();
		// Each argument is stored as given, with no null or range check, so a null region id stays
		// null.
		this.id = id;
		this.phoneNumber = phoneNumber;
		this.babyName = babyName;
		this.cons_avatar = cons_avatar;
		this.babyBirthday = babyBirthday;
		this.cons_type = cons_type;
		this.cons_status = cons_status;
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.townId = townId;
		this.areaId = areaId;
		this.cons_nsalesdate = cons_nsalesdate;
		this.cons_souces = cons_souces;
		this.cons_address = cons_address;
		this.cons_points = cons_points;
		this.yygwId = yygwId;
		this.property = property;
		this.cons_servicetype = cons_servicetype;
		this.cons_backreason = cons_backreason;
		this.cons_intrcode = cons_intrcode;
	}


	/**
	 * Same layout as Contact.toString: each entry starts with a newline and a space, and null
	 * fields print as null. All twenty fields appear, in declaration order, so townId is printed
	 * before areaId.
	 */
	@Override
	public String toString() {
		return "\n id="+id +
				"\n phoneNumber="+phoneNumber +
				"\n babyName="+babyName +
				"\n cons_avatar="+cons_avatar +
				"\n babyBirthday="+babyBirthday +
				"\n cons_type="+cons_type +
				"\n cons_status="+cons_status +
				"\n provinceId="+provinceId +
				"\n cityId="+cityId +
				"\n townId="+townId +
				"\n areaId="+areaId +
				"\n cons_nsalesdate="+cons_nsalesdate +
				"\n cons_souces="+cons_souces +
				"\n cons_address="+cons_address +
				"\n cons_points="+cons_points +
				"\n yygwId="+yygwId +
				"\n property="+property +
				"\n cons_servicetype="+cons_servicetype +
				"\n cons_backreason="+cons_backreason +
				"\n cons_intrcode="+cons_intrcode;
				
	}


	public long getId() {
		return id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getBabyName() {
		return babyName;
	}

	public String getCons_avatar() {
		return cons_avatar;
	}

	public long getBabyBirthday() {
		return babyBirthday;
	}

	public String getCons_type() {
		return cons_type;
	}

	public int getCons_status() {
		return cons_status;
	}

	/**
	 * May return null, as may the city, area and town getters. Unboxing any of them into a
	 * primitive long throws NullPointerException.
	 */
	public Long getProvinceId() {
		return provinceId;
	}

	public Long getCityId() {
		return cityId;
	}

	public Long getAreaId() {
		return areaId;
	}
	
	public Long getTownId() {
		return townId;
	}

	public long getCons_nsalesdate() {
		return cons_nsalesdate;
	}

	public String getCons_souces() {
		return cons_souces;
	}

	public long getCons_points() {
		return cons_points;
	}
	
	public String getCons_address() {
		return cons_address;
	}
	
	public void setCons_address(String cons_address) {
		this.cons_address = cons_address;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public void setCons_avatar(String cons_avatar) {
		this.cons_avatar = cons_avatar;
	}

	public void setBabyBirthday(long babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	public void setCons_type(String cons_type) {
		this.cons_type = cons_type;
	}

	public void setCons_status(int cons_status) {
		this.cons_status = cons_status;
	}

	public void setProvinceId(Long provinceId) {
		this.provinceId = provinceId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}
	
	public void setTownId(Long townId) {
		this.townId = townId;
	}

	public void setCons_nsalesdate(long cons_nsalesdate) {
		this.cons_nsalesdate = cons_nsalesdate;
	}

	public void setCons_souces(String cons_souces) {
		this.cons_souces = cons_souces;
	}

	public void setCons_points(long cons_points) {
		this.cons_points = cons_points;
	}


	public long getYygwId() {
		return yygwId;
	}


	public void setYygwId(long yygwId) {
		this.yygwId = yygwId;
	}


	public String getProperty() {
		return property;
	}


	public void setProperty(String property) {
		this.property = property;
	}


	public String getCons_servicetype() {
		return cons_servicetype;
	}


	public void setCons_servicetype(String cons_servicetype) {
		this.cons_servicetype = cons_servicetype;
	}


	public String getCons_backreason() {
		return cons_backreason;
	}


	public void setCons_backreason(String cons_backreason) {
		this.cons_backreason = cons_backreason;
	}


	public String getCons_intrcode() {
		return cons_intrcode;
	}


	public void setCons_intrcode(String cons_intrcode) {
		this.cons_intrcode = cons_intrcode;
	}

}
