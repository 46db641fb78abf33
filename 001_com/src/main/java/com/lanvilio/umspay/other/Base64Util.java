/*
 * Encodes and decodes Base64 by sizing an output array, passing the bytes to Base64Encoder or
 * Base64Decoder, and returning the filled array. The flags go straight to those coders; the
 * encoder's padding, breakLines and crlf settings decide how large the buffer must be.
 */
package com.lanvilio.umspay.other;

import java.io.UnsupportedEncodingException;

public class Base64Util {
	private Base64Util() {
	}

	/**
	 * The encoded output is pure ASCII, and US-ASCII is a charset every JVM must support, so the
	 * catch is not expected to run.
	 */
	public static String encodeToString(byte[] binaryData, int flags) {
		try {
			byte[] encoded = encodeWithOffset(binaryData, 0, binaryData.length, flags);
			return new String(encoded, "US-ASCII");
		} catch (UnsupportedEncodingException ex) {
			throw new AssertionError(ex);
		}
	}

	public static byte[] decode(String in, int flags) {
		// getBytes() uses the platform default charset.
		return decode(in.getBytes(), flags);
	}

	public static byte[] decode(byte[] in, int flags) {
		return decodeWithOffset(in, 0, in.length, flags);
	}

	public static byte[] decodeWithOffset(byte[] in, int inOffset, int inLength, int flags) {
		// Every 4 input characters give at most 3 bytes, so 8 characters fit in 6 bytes. Padding
		// or skipped characters give fewer bytes, and the array is then trimmed below.
		Base64Decoder decoder = new Base64Decoder(flags, new byte[inLength * 3 / 4]);
		if (!decoder.process(in, inOffset, inLength, true)) {
			throw new IllegalArgumentException("bad base-64");
		}
		if (decoder.outputLength == decoder.output.length) {
			return decoder.output;
		}
		byte[] temp = new byte[decoder.outputLength];
		System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
		return temp;
	}

	public static byte[] encode(byte[] input, int flags) {
		return encodeWithOffset(input, 0, input.length, flags);
	}

	public static byte[] encodeWithOffset(byte[] input, int inputOffset, int inputLength, int flags) {
		Base64Encoder encoder = new Base64Encoder(flags, null);
		// Each full 3-byte group gives 4 characters. For 10 bytes that is 10/3*4 = 12, plus 4 with
		// padding (16) or plus 2 without (14).
		int output_len = inputLength / 3 * 4;
		if (encoder.padding) {
			if (inputLength % 3 > 0) {
				output_len += 4;
			}
		} else {
			switch (inputLength % 3) {
				case 0:
					break;
				case 1:
					output_len += 2;
					break;
				case 2:
					output_len += 3;
					break;
			}
		}
		if (encoder.breakLines && inputLength > 0) {
			// One line separator per 57 input bytes
			int lineCount = (inputLength - 1) / 57 + 1;
			int lineSeparator = !encoder.crlf ? 1 : 2;
			output_len += lineCount * lineSeparator;
		}

		encoder.output = new byte[output_len];
		encoder.process(input, inputOffset, inputLength, true);

		// This check runs only when assertions are enabled.
		assert encoder.outputLength == output_len;
		return encoder.output;
	}
}
