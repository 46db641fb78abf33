/*
 * Plain holder for one user's profile strings; every field starts null, and setters store values
 * unchanged with no format check on sex, birthday, email or phone.
 */
package com.welbera.payelectricitycard.entity;

/**
 * 用户资料
 */
public class UserInfo {
	private String email;
	private String loginName;
	private String nickName;
	private String phone;
	private String sex;
	private String birthday;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
