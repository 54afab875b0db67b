/*
 * Holds the signed-in user's profile as strings: id, nickname, open id, phone, province, city,
 * company and icon path, with setters that store values unchanged.
 */
package com.caltevo.en_mypro_bean;

//当前登录用户
public class UserBean {
	private String id;
	private String nickName;
	/**
	 * Named openID here, while the activities read a value stored under the preference key openId;
	 * the two names are separate.
	 */
	private String openID;
	private String phone;
	private String province;
	private String city;
	private String company;
	private String iconPath;
	public void setId(String id) {
		this.id = id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getOpenID() {
		return openID;
	}
	public void setOpenID(String openID) {
		this.openID = openID;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
