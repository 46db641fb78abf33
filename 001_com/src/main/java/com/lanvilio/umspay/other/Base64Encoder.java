/*
 * Encodes to Base64 with android.util.Base64 in one call and copies the result into the caller's
 * output array.
 */
package com.lanvilio.umspay.other;

/**
 * Base64编码，由android.util.Base64完成
 */
class Base64Encoder {
	final int flags;
	final boolean padding;
	final boolean breakLines;
	final boolean crlf;
	byte[] output;
	int outputLength;

	Base64Encoder(int flags, byte[] output) {
		this.flags = flags;
		this.output = output;
		// The flag bits are also kept as booleans: padding unless NO_PADDING, line breaks unless
		// NO_WRAP, and CRLF endings when CRLF is set.
		padding = (flags & android.util.Base64.NO_PADDING) == 0;
		breakLines = (flags & android.util.Base64.NO_WRAP) == 0;
		crlf = (flags & android.util.Base64.CRLF) != 0;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		byte[] encoded = android.util.Base64.encode(input, offset, len, flags);
		System.arraycopy(encoded, 0, output, 0, encoded.length);
		outputLength = encoded.length;
		// Always true; output must be large enough to hold the encoded bytes.
		return true;
	}
}
