/*
 * Serializable holder for a dietitian who has logged in on this device. It carries the login id
 * and password, a save-password flag and the last login time. It also carries the fields of
 * ApiLogin.User: personId, dietitianId, the user name, avatar, nextUpdate and postTab. It has no
 * logic beyond accessors.
 */
package com.teldavel.smartpalm.entity;

import java.io.Serializable;

/**
 * 本机登录过的营养师，对应表dietitian
 */
public class Dietitian implements Serializable {

	private static final long serialVersionUID = 7590470133725846614L;

	private long id;
	private String loginId;// 工号
	private String password;
	private String userName;
	/**
	 * dietitianId is a String and personId a long, the same types as in ApiLogin.User, so values
	 * can be copied across without conversion.
	 */
	private String dietitianId;
	private long personId;
	private String avatar;
	private int savePsw;// 是否保存密码 1保存 0不保存
	private long nextUpdate;
	private long lastLogin;// 最近登录时间
	private long postTab;

	public void setId(long id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDietitianId() {
		return dietitianId;
	}

	public void setDietitianId(String dietitianId) {
		this.dietitianId = dietitianId;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSavePsw() {
		return savePsw;
	}

	public void setSavePsw(int savePsw) {
		this.savePsw = savePsw;
	}

	public long getNextUpdate() {
		return nextUpdate;
	}

	public void setNextUpdate(long nextUpdate) {
		this.nextUpdate = nextUpdate;
	}

	public long getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(long lastLogin) {
		this.lastLogin = lastLogin;
	}

	public long getPostTab() {
		return postTab;
	}

	public void setPostTab(long postTab) {
		this.postTab = postTab;
	}
}
