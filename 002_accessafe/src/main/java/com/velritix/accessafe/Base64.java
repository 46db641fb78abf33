/*
 * Thin wrappers over the standard java.util.Base64 encoder and decoder; decode throws
 * IllegalArgumentException on invalid input.
 */
package com.velritix.accessafe;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
