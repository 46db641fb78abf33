/*
 * Holds a response code and a description that is built up by appending text pieces in order; both
 * start empty.
 */
package com.lanvilio.umspay.other;

/**
 * 应答码和应答描述
 */
public class ResponseResult {
	private String code = "";
	private String message = "";

	public void setRespCode(String code) {
		this.code = code;
	}

	public void appendText(String text) {
		message = message + text;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
