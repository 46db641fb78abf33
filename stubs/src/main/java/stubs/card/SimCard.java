/*
 * Stand-in for the prepaid electricity IC card (and the "三秦通" purse card) that every card reader
 * stand-in (MT351 audio, Bluetooth LE, NFC IsoDep, Vi208 audio) holds: it answers the APDUs the
 * screens send, computed from the card's files and keys, which start as stubs/data.json ("cards")
 * gives them.
 *
 * File system: the MF holds the card information file (SFI 1F, 133 bytes, read from offset 5);
 * the card flag file SFI 12 (1 byte, freely written) stands beside it, read before DF01 is selected;
 * DF01 holds EF1 user file (45 bytes, consumer number in bytes 37-41), EF2 purchase file (8 bytes:
 * amount in fen, 2 bytes reserved, purchase count), EF3 and EF4 (258 bytes; EF4 starts with the
 * purchase count the meter has loaded) and EF5 (49 bytes); DF 1001 holds the purse (GET BALANCE),
 * and only the purse card has it, in place of DF01. A toll (ETC) purse card also has the cardholder
 * file SFI 16 in the MF (55 bytes, name in GB2312 at bytes 2-21) and the issuer file SFI 15 in
 * DF 1001 (43 bytes: card number at bytes 10-19, plate in GB2312 at bytes 28-35). The card key (16 bytes) gives every cryptogram:
 * key id n over random R is 3DES(key, R xor n); internal authentication (id 01) answers it, external
 * authentication (ids 03 and 04) checks it over the last GET CHALLENGE; writes with CLA 04 need
 * both and carry a 4-byte MAC (3DES CBC over header and data, ISO 9797 padding, IV the challenge).
 */
package stubs.card;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.Data;

public class SimCard {

	/** SFI to size of the electricity card's files */
	private static final int[][] SIZES = { { 0x1F, 133 }, { 1, 45 }, { 2, 8 }, { 3, 258 }, { 4, 258 }, { 5, 49 }, { 0x12, 1 }, { 0x15, 43 }, { 0x16, 55 } };

	private final String serial;
	private final byte[] key;
	private final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();
	private int balance;
	private final boolean purse;

	/** true: a case-4 command answers 61xx and its data waits for GET RESPONSE (T=0 readers) */
	public boolean t0;

	private String df = "3F00";
	private byte[] challenge;
	private boolean auth3;
	private boolean auth4;
	private byte[] pending;

	private SimCard(JSONObject card) throws JSONException {
		serial = card.getString("serial");
		key = hex(card.optString("key", "00000000000000000000000000000000"));
		purse = card.has("balance");
		balance = card.optInt("balance");
		JSONObject given = card.optJSONObject("files");
		for (int[] size : SIZES) {
			byte[] file = new byte[size[1]];
			String name = Integer.toHexString(size[0]).toUpperCase();
			if (given != null && given.has(name)) {
				byte[] b = hex(given.getString(name));
				System.arraycopy(b, 0, file, 0, Math.min(b.length, file.length));
			}
			files.put(size[0], file);
		}
	}

	/** The first card of stubs/data.json, as it is before anything wrote to it. */
	public static SimCard load() {
		return load(null);
	}

	/** The card of stubs/data.json with this serial (hex), as it is before anything wrote to it. */
	public static SimCard load(String serial) {
		try {
			JSONArray cards = Data.load().root.getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				JSONObject card = cards.getJSONObject(i);
				if (serial == null || serial.equalsIgnoreCase(card.getString("serial"))) {
					return new SimCard(card);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException("no card " + serial);
	}

	public String getSerial() {
		return serial;
	}

	/** Contents of a file by its SFI, hex. */
	public String file(int sfi) {
		return hex(files.get(sfi));
	}

	/** Reset: returns the ATR, 5 bytes and the 8-byte serial as its historical bytes. */
	public byte[] powerOn() {
		powerOff();
		return hex("3B78130000" + serial);
	}

	public void powerOff() {
		df = "3F00";
		challenge = null;
		auth3 = false;
		auth4 = false;
		pending = null;
	}

	/** Answers one command APDU with its response data and status word. */
	public byte[] transmit(byte[] apdu) {
		if (apdu == null || apdu.length < 4) {
			return sw(0x6700);
		}
		int cla = apdu[0] & 0xFF;
		int ins = apdu[1] & 0xFF;
		int p1 = apdu[2] & 0xFF;
		int p2 = apdu[3] & 0xFF;
		int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
		int le = apdu.length == 5 ? apdu[4] & 0xFF : 0;
		if (apdu.length > 5 && apdu.length != 5 + lc) {
			return sw(0x6700);
		}
		byte[] data = Arrays.copyOfRange(apdu, apdu.length > 5 ? 5 : apdu.length, apdu.length);
		if (cla == 0x00 && ins == 0xA4) {
			String fid = hex(data);
			if (fid.equals("3F00") || fid.equals("DF01") && !purse || fid.equals("1001") && purse) {
				df = fid;
				return sw(0x9000);
			}
			return sw(0x6A82);
		}
		if (cla == 0x00 && ins == 0x84) {
			if (le != 4 && le != 8) {
				return sw(0x6700);
			}
			byte[] random = new byte[le];
			new SecureRandom().nextBytes(random);
			challenge = Arrays.copyOf(random, 8);
			return ok(random);
		}
		if (cla == 0x00 && ins == 0xC0) {
			if (pending == null) {
				return sw(0x6985);
			}
			byte[] out = pending;
			pending = null;
			return ok(out);
		}
		if (cla == 0x00 && ins == 0xB0) {
			byte[] file = fileAt(p1);
			if (file == null) {
				return sw(0x6A82);
			}
			if (p2 > file.length) {
				return sw(0x6B00);
			}
			int n = Math.min(le == 0 ? 256 : le, file.length - p2);
			return ok(Arrays.copyOfRange(file, p2, p2 + n));
		}
		if (cla == 0x00 && ins == 0x88) {
			if (lc != 8) {
				return sw(0x6700);
			}
			byte[] out = cryptogram(key, data, p2);
			if (t0) {
				pending = out;
				return sw(0x6100 | out.length);
			}
			return ok(out);
		}
		if (cla == 0x00 && ins == 0x82) {
			if (challenge == null) {
				return sw(0x6984);
			}
			boolean right = lc == 8 && Arrays.equals(data, cryptogram(key, challenge, p2));
			if (p2 == 3) {
				auth3 = right;
			} else if (p2 == 4) {
				auth4 = right && auth3;
			} else {
				return sw(0x6A88);
			}
			return sw(right ? 0x9000 : 0x63C0);
		}
		if ((cla == 0x00 || cla == 0x04) && ins == 0xD6) {
			byte[] file = fileAt(p1);
			if (file == null) {
				return sw(0x6A82);
			}
			if (cla == 0x00 && (p1 & 0x1F) != 0x12) {
				return sw(0x6982);
			}
			if (cla == 0x04) {
				if (!auth4 || data.length < 4) {
					return sw(0x6982);
				}
				byte[] body = Arrays.copyOf(data, data.length - 4);
				byte[] mac = mac(key, challenge, Arrays.copyOf(apdu, 5), body);
				if (!Arrays.equals(mac, Arrays.copyOfRange(data, data.length - 4, data.length))) {
					return sw(0x6988);
				}
				data = body;
			}
			if (p2 + data.length > file.length) {
				return sw(0x6B00);
			}
			System.arraycopy(data, 0, file, p2, data.length);
			return sw(0x9000);
		}
		if (cla == 0x80 && ins == 0x5C) {
			if (!df.equals("1001")) {
				return sw(0x6985);
			}
			return ok(new byte[] { (byte) (balance >> 24), (byte) (balance >> 16), (byte) (balance >> 8), (byte) balance });
		}
		return sw(cla == 0x00 || cla == 0x04 || cla == 0x80 ? 0x6D00 : 0x6E00);
	}

	/** A file by READ/UPDATE BINARY's P1 (SFI with bit 8 set), where the selected DF holds it. */
	private byte[] fileAt(int p1) {
		if ((p1 & 0x80) == 0) {
			return null;
		}
		int sfi = p1 & 0x1F;
		String home = sfi == 0x16 ? "3F00" : sfi == 0x15 ? "1001" : "DF01";
		if (sfi != 0x1F && sfi != 0x12 && !df.equals(home)) {
			return null;
		}
		return files.get(sfi);
	}

	/** Cryptogram of key id n over an 8-byte random: 3DES(key, random xor n), hex. */
	public static String cryptogram(String keyHex, String randomHex, int keyId) {
		return hex(cryptogram(hex(keyHex), hex(randomHex), keyId));
	}

	/** MAC of a secure write (header = CLA INS P1 P2 Lc, Lc counting the MAC), hex. */
	public static String mac(String keyHex, String randomHex, String headerHex, String dataHex) {
		return hex(mac(hex(keyHex), hex(randomHex), hex(headerHex), hex(dataHex)));
	}

	private static byte[] cryptogram(byte[] key, byte[] random, int keyId) {
		byte[] in = random.clone();
		for (int i = 0; i < in.length; i++) {
			in[i] ^= keyId;
		}
		return des(key, "DESede/ECB/NoPadding", null, in);
	}

	private static byte[] mac(byte[] key, byte[] random, byte[] header, byte[] data) {
		byte[] in = new byte[(header.length + data.length) / 8 * 8 + 8];
		System.arraycopy(header, 0, in, 0, header.length);
		System.arraycopy(data, 0, in, header.length, data.length);
		in[header.length + data.length] = (byte) 0x80;
		byte[] out = des(key, "DESede/CBC/NoPadding", random, in);
		return Arrays.copyOfRange(out, out.length - 8, out.length - 4);
	}

	private static byte[] des(byte[] key, String mode, byte[] iv, byte[] in) {
		try {
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
			Cipher cipher = Cipher.getInstance(mode);
			SecretKeySpec spec = new SecretKeySpec(k, "DESede");
			if (iv == null) {
				cipher.init(Cipher.ENCRYPT_MODE, spec);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
			}
			return cipher.doFinal(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] ok(byte[] data) {
		byte[] out = Arrays.copyOf(data, data.length + 2);
		out[data.length] = (byte) 0x90;
		return out;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	public static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X", x & 0xFF));
		}
		return s.toString();
	}
}
