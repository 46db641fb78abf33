/*
 * Decodes Base64 with android.util.Base64 into the caller's output array and records the decoded
 * size in outputLength.
 */
package com.lanvilio.umspay.other;

/**
 * Base64解码，由android.util.Base64完成
 */
class Base64Decoder {
	final int flags;
	byte[] output;
	int outputLength;

	Base64Decoder(int flags, byte[] output) {
		this.flags = flags;
		this.output = output;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		try {
			// Malformed input makes decode throw IllegalArgumentException, reported as false;
			// output must be large enough for the result, or arraycopy throws.
			byte[] decoded = android.util.Base64.decode(input, offset, len, flags);
			System.arraycopy(decoded, 0, output, 0, decoded.length);
			outputLength = decoded.length;
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
