/*
 * Holder for the logged-in user: login name and number, name, random value, ID, and reader session
 * number. Every field starts as "", so an unset getter returns "" rather than null. The ID type
 * and session number can be set but not read back.
 */
package com.lanvilio.umspay.other;

/**
 * 登录用户信息：登录名、登录号、姓名、随机数、证件、刷卡器会话号
 */
public class CardInfo2 {
	private String loginName = "";
	private String loginNum = "";
	private String userName = "";
	private String random = "";
	private String idType = "";
	private String idNo = "";
	private String boxSid = "";

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public void setBoxSid(String boxSid) {
		this.boxSid = boxSid;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginNum() {
		return loginNum;
	}

	public String getUserName() {
		return userName;
	}

	public String getRandom() {
		return random;
	}

	public String getIdNo() {
		return idNo;
	}
}
