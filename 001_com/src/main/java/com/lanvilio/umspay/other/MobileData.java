/*
 * SMS verification code reply: code digest, response code and text. All fields start as "", so
 * getters return null only after null was set.
 */
package com.lanvilio.umspay.other;

/**
 * 短信验证码应答：验证码摘要、应答码、应答描述
 */
public class MobileData {
	private String mobileMac = "";
	private String respCode = "";
	private String text = "";

	public void setMobileMac(String mobileMac) {
		this.mobileMac = mobileMac;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMobileMac() {
		return mobileMac;
	}

	public String getRespCode() {
		return respCode;
	}

	public String getText() {
		return text;
	}
}
