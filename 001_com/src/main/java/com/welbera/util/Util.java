/*
 * Converts between byte arrays and hex text, and packs or unpacks two-byte values.
 */
package com.welbera.util;

/**
 * 字节与十六进制字符串的转换
 */
public class Util {

	/** 大写十六进制，null为"" */
	public static String BytesToString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// & 0xff drops sign extension, so byte -1 prints as FF; {0x0A, -1} gives "0AFF".
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** 十六进制字符串转字节，格式不对返回null */
	public static byte[] StringToBytes(String hex) {
		// Odd length or any non-hex pair returns null; "0aff" gives {0x0A, (byte) 0xFF}.
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			return data;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static int getInteger(byte high, byte low) {
		// Big-endian: high 0x01 and low 0x02 give 258.
		return ((high & 0xff) << 8) | (low & 0xff);
	}

	public static byte getNumHigh(int n) {
		// Keeps bits 8 to 15 only: 258 gives 1, and 0x12345 gives 0x23.
		return (byte) (n >> 8);
	}
}
