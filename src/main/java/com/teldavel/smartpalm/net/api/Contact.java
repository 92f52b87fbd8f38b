/*
 * A mutable data holder for one contact record. Each private field is read and written only
 * through its matching getter and setter, with no checks, conversions or defaults beyond Java's
 * own. toString renders the fields as a newline-separated list. Numeric date and id fields are
 * primitive longs that read 0 until set. The four region ids are boxed Longs that stay null until
 * set, so a caller can tell an unset region from a zero id.
 */
package com.teldavel.smartpalm.net.api;

/**
 * Has only the implicit no-argument constructor. A new instance therefore has every String and
 * Long field null and every long and int field 0 until the setters fill it.
 */
public class Contact {
	private long id;
	private String phoneNumber;	//	联系人号码	string
	private String babyName;	//宝宝姓名
	private String avatar;		//	宝宝头像
	/**
	 * Held as a plain long, like the cons_*date fields below; the code applies no unit or time
	 * zone to it, so whoever fills it decides what the number means.
	 */
	private long babyBirthday;
	private String cons_type;
	private String cons_address;
	/**
	 * Plain int with no range check, so an instance that was never given a status reads the same
	 * as one set to 0.
	 */
	private int	cons_status;
	private long cons_firstdate;
	private long cons_rsalesdate;	//	最晚服务时间	long
	private long cons_nextsalesdate;//	下次回访时间	long
	private long cons_binddate;		//	接回时间	long
	private long cons_regdate;		//	注册时间	long
	/**
	 * Boxed Long, unlike the other ids, so null marks an unset province. Each region id is paired
	 * with a separate name field, and the two are set independently, so nothing keeps them
	 * consistent.
	 */
	private Long cons_cprovinceid;	//	省份	long
	private String cons_cprovincename;//	省份	string
	private Long cons_ccityid;		//	城市	long
	private String cons_ccityname;		//	城市	string
	private Long cons_careaid;		//	地区	long
	private String cons_careaname;		//	地区	string
	private Long cons_ctownsid;		//	乡镇	long
	private String cons_ctownsname;		//	乡镇	string
	/**
	 * Primitive long, like cons_jblmid below, so an unset value reads as 0.
	 */
	private long dietitianId;	//	营养师id	long
	private long cons_jblmid;		//	负责营养师	long	
	private String cons_property;	//	收件面积	String
	private String cons_servicetype;//	服务类型	string
	private String cons_backreason;	//	退单原因	String
	private String cons_productname;//产品名称
	private String cons_imtoname;	//客户ID
	private String cons_imtossname;	//客服ID
	private String cons_intrcode;	//	介绍码
	/**
	 * Primitive long with no bounds check; it reads 0 until set.
	 */
	private long cons_totolcode;	//	积分
	/**
	 * Builds one string by concatenation, and each entry starts with a newline and a space, so the
	 * result begins with a line break. For example, id 7 and a null phoneNumber give "\n id=7\n
	 * phoneNumber=null..." because String concatenation prints null fields as the word null. The
	 * region ids are listed together before the region names rather than in declaration order.
	 */
	@Override
	public String toString() {
		return "\n id="+id +
				"\n phoneNumber="+phoneNumber +
				"\n babyName="+babyName +
				"\n avatar="+avatar +
				"\n babyBirthday="+babyBirthday +
				"\n cons_type="+cons_type +
				"\n cons_address="+cons_address +
				"\n cons_status="+cons_status +
				"\n cons_firstdate="+cons_firstdate +
				"\n cons_rsalesdate="+cons_rsalesdate +
				"\n cons_nextsalesdate="+cons_nextsalesdate +
				"\n cons_binddate="+cons_binddate +
				"\n cons_regdate="+cons_regdate +
				"\n cons_cprovinceid="+cons_cprovinceid +
				"\n cons_ccityid="+cons_ccityid +
				"\n cons_careaid="+cons_careaid +
				"\n cons_ctownsid="+cons_ctownsid +
				"\n dietitianId="+dietitianId +
				"\n cons_jblmid="+cons_jblmid +
				"\n cons_cprovincename="+cons_cprovincename +
				"\n cons_ccityname="+cons_ccityname +
				"\n cons_careaname="+cons_careaname +
				"\n cons_ctownsname="+cons_ctownsname +
				"\n cons_property="+cons_property +
				"\n cons_servicetype="+cons_servicetype +
				"\n cons_backreason="+cons_backreason +
				"\n cons_productname="+cons_productname +
				"\n cons_imtoname="+cons_imtoname +
				"\n cons_intrcode="+cons_intrcode +
				"\n cons_totolcode="+cons_totolcode;
				
	}
	/**
	 * Returns 0 for an instance whose id was never set, which cannot be told apart from a real id
	 * of 0.
	 */
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getBabyName() {
		return babyName;
	}
	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public long getBabyBirthday() {
		return babyBirthday;
	}
	public void setBabyBirthday(long babyBirthday) {
		this.babyBirthday = babyBirthday;
	}
	public String getCons_type() {
		return cons_type;
	}
	public void setCons_type(String cons_type) {
		this.cons_type = cons_type;
	}
	public String getCons_address() {
		return cons_address;
	}
	public void setCons_address(String cons_address) {
		this.cons_address = cons_address;
	}
	public int getCons_status() {
		return cons_status;
	}
	public void setCons_status(int cons_status) {
		this.cons_status = cons_status;
	}
	public long getCons_firstdate() {
		return cons_firstdate;
	}
	public void setCons_firstdate(long cons_firstdate) {
		this.cons_firstdate = cons_firstdate;
	}
	public long getCons_rsalesdate() {
		return cons_rsalesdate;
	}
	public void setCons_rsalesdate(long cons_rsalesdate) {
		this.cons_rsalesdate = cons_rsalesdate;
	}
	public long getCons_nextsalesdate() {
		return cons_nextsalesdate;
	}
	public void setCons_nextsalesdate(long cons_nextsalesdate) {
		this.cons_nextsalesdate = cons_nextsalesdate;
	}
	public long getCons_binddate() {
		return cons_binddate;
	}
	public void setCons_binddate(long cons_binddate) {
		this.cons_binddate = cons_binddate;
	}
	public long getCons_regdate() {
		return cons_regdate;
	}
	public void setCons_regdate(long cons_regdate) {
		this.cons_regdate = cons_regdate;
	}
	/**
	 * Returns the boxed value as is, so it may be null. Assigning it to a primitive long unboxes
	 * it and throws NullPointerException when the province was never set.
	 */
	public Long getCons_cprovinceid() {
		return cons_cprovinceid;
	}
	public void setCons_cprovinceid(Long cons_cprovinceid) {
		this.cons_cprovinceid = cons_cprovinceid;
	}
	public String getCons_cprovincename() {
		return cons_cprovincename;
	}
	public void setCons_cprovincename(String cons_cprovincename) {
		this.cons_cprovincename = cons_cprovincename;
	}
	/**
	 * Has the same null behavior as getCons_cprovinceid, as do the area and town getters below.
	 */
	public Long getCons_ccityid() {
		return cons_ccityid;
	}
	public void setCons_ccityid(Long cons_ccityid) {
		this.cons_ccityid = cons_ccityid;
	}
	public String getCons_ccityname() {
		return cons_ccityname;
	}
	public void setCons_ccityname(String cons_ccityname) {
		this.cons_ccityname = cons_ccityname;
	}
	public Long getCons_careaid() {
		return cons_careaid;
	}
	public void setCons_careaid(Long cons_careaid) {
		this.cons_careaid = cons_careaid;
	}
	public String getCons_careaname() {
		return cons_careaname;
	}
	public void setCons_careaname(String cons_careaname) {
		this.cons_careaname = cons_careaname;
	}
	public Long getCons_ctownsid() {
		return cons_ctownsid;
	}
	public void setCons_ctownsid(Long cons_ctownsid) {
		this.cons_ctownsid = cons_ctownsid;
	}
	public String getCons_ctownsname() {
		return cons_ctownsname;
	}
	public void setCons_ctownsname(String cons_ctownsname) {
		this.cons_ctownsname = cons_ctownsname;
	}
	public long getDietitianId() {
		return dietitianId;
	}
	public void setDietitianId(long dietitianId) {
		this.dietitianId = dietitianId;
	}
	public long getCons_jblmid() {
		return cons_jblmid;
	}
	public void setCons_jblmid(long cons_jblmid) {
		this.cons_jblmid = cons_jblmid;
	}
	public String getCons_property() {
		return cons_property;
	}
	public void setCons_property(String cons_property) {
		this.cons_property = cons_property;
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
	public String getCons_productname() {
		return cons_productname;
	}
	public void setCons_productname(String cons_productname) {
		this.cons_productname = cons_productname;
	}
	public String getCons_imtoname() {
		return cons_imtoname;
	}
	public void setCons_imtoname(String cons_imtoname) {
		this.cons_imtoname = cons_imtoname;
	}
	public String getCons_intrcode() {
		return cons_intrcode;
	}
	public void setCons_intrcode(String cons_intrcode) {
		this.cons_intrcode = cons_intrcode;
	}
	public long getCons_totolcode() {
		return cons_totolcode;
	}
	public void setCons_totolcode(long cons_totolcode) {
		this.cons_totolcode = cons_totolcode;
	}
	public String getCons_imtossname() {
		return cons_imtossname;
	}
	public void setCons_imtossname(String cons_imtossname) {
		this.cons_imtossname = cons_imtossname;
	}

}
