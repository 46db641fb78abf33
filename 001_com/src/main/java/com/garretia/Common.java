package com.garretia;

import android.util.Log;

/**
 * Byte and hex helpers shared by the driver and its callers, and the driver's debug log.
 */
public class Common {

	public static int Length(byte[] B) {
		return (B == null) ? 0 : B.length;
	}

	public static void PutLog(String msg) {
		Log.d("GARRETIA", msg);
	}

	/**
	 * Upper-case hex without separators; null gives "".
	 */
	public static String ToHex(byte[] B) {
		return com.welbera.util.Util.BytesToString(B);
	}

	public static String ToHex(byte B) {
		return String.format("%02X", B & 0xFF);
	}

	public static byte[] AppendBytes(byte[] A, byte[] B) {
		byte[] r = new byte[Length(A) + Length(B)];
		if (A != null)
			System.arraycopy(A, 0, r, 0, A.length);
		if (B != null)
			System.arraycopy(B, 0, r, Length(A), B.length);
		return r;
	}

	public static byte[] HexToBytes(String S) {
		byte[] r = new byte[S.length() / 2];
		for (int i = 0; i < r.length; i++)
			r[i] = (byte) Integer.parseInt(S.substring(i * 2, i * 2 + 2), 16);
		return r;
	}
}
