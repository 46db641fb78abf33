/*
 * Splits a raw card reply into its data bytes and a four-digit uppercase hex status word taken
 * from the last two bytes.
 */
package com.welbera.payelectricitycard.hxbjums;

import java.util.Arrays;

/**
 * 电卡应答：数据加两字节状态字，9000 为成功。
 */
public class IcCardResultData {

	private byte[] data;
	private String statusWord = "";

	public IcCardResultData(byte[] reply) {
		// A null reply or one shorter than two bytes gives empty data and status "", so isSuccess
		// returns false.
		if (reply == null || reply.length < 2) {
			data = new byte[0];
			return;
		}
		data = Arrays.copyOf(reply, reply.length - 2);
		// Example: the reply 01 02 90 00 gives data 01 02 and status "9000".
		statusWord = String.format("%02X%02X", reply[reply.length - 2] & 0xFF, reply[reply.length - 1] & 0xFF);
	}

	public boolean isSuccess() {
		return "9000".equals(statusWord);
	}

	public byte[] getData() {
		return data;
	}

	public String getStatusWord() {
		return statusWord;
	}

	/**
	 * Same value as getStatusWord.
	 */
	public String getStatus() {
		return statusWord;
	}
}
