/*
 * Stand-in for the Bluetooth-to-RS485 adapter (its security module, "ESAM") and the DL/T645 smart
 * meter wired to it, as the first meter of stubs/data.json ("ble" "meters") gives them. The adapter
 * answers the reader frames of FdDeviceControl by command: 3931 check, 3740/3741 power-on proofs
 * (SM4 with the adapters' factory key; 3741 answers a random that gives the link key), 3743 a meter
 * frame enciphered with the link key, 3830 ESAM information and session set-up, 3843 a meter frame
 * enciphered with the ESAM session key (with MAC), 3745 a plain meter frame, 3831 ESAM key update.
 * The meter answers reads (address, time, consumer number, purchase count), security authentication,
 * relay close and recharge, checking each command's MAC with its key over its last random.
 * Ciphers: SM4/ECB, zero padding; MAC: the first 4 bytes of an SM4 CBC-MAC.
 */
package stubs.meter;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stubs.card.SimCard;
import stubs.server.Data;

public class MeterAdapter {
	public static final String FACTORY_KEY = "52515354424C34383541444150544552";
	/** the meter's prepaid balance (fen) and purchase count, the relay state, the ESAM key */
	public int balance;
	public int count;
	public boolean relayClosed;
	public String esamKey;

	private final JSONObject adapter;
	private final JSONObject meter;
	private String linkKey;
	private String sessionKey;
	private String random2;

	public MeterAdapter() {
		try {
			JSONObject ble = Data.load().root.getJSONObject("ble");
			adapter = ble.getJSONArray("adapters").getJSONObject(0);
			meter = ble.getJSONArray("meters").getJSONObject(0);
			balance = meter.getInt("balance");
			count = meter.getInt("count");
			esamKey = meter.getString("esamKey");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reply data for a frame's command and data, or null to refuse it. */
	public String answer(String command, String data) throws Exception {
		if (command.equals("3931")) {
			return data.equalsIgnoreCase(adapter.getString("check")) ? "" : null;
		}
		if (command.equals("3740") || command.equals("3741")) {
			String info = adapter.getString("deviceInfo");
			String half = command.equals("3740") ? info.substring(0, info.length() / 2) : info.substring(info.length() / 2);
			if (!sm4(false, FACTORY_KEY, data.substring(16)).equalsIgnoreCase(half + "1111111111111111")) {
				return null;
			}
			if (command.equals("3740")) {
				return "";
			}
			String random = random(4);
			String mac = adapter.getString("mac");
			linkKey = sm4(true, FACTORY_KEY, mac + mac + random);
			return random;
		}
		if (command.equals("3743")) {
			return sm4(true, linkKey, meter(strip(sm4(false, linkKey, data))));
		}
		if (command.equals("3745")) {
			return meter(data);
		}
		if (command.equals("3830") && data.equalsIgnoreCase("803600FF0000")) {
			return "0000000000" + meter.getString("esamId") + "0000";
		}
		if (command.equals("3830")) {
			String session = data.substring(0, data.length() - 8);
			if (!mac(esamKey, session).equals(data.substring(data.length() - 8).toUpperCase())) {
				return null;
			}
			String random1 = sm4(false, esamKey, session).substring(0, 16);
			String random = random(8);
			sessionKey = sm4(true, esamKey, random1 + random);
			String out = sm4(true, esamKey, random);
			return out + mac(sessionKey, out);
		}
		if (command.equals("3843")) {
			String in = data.substring(0, data.length() - 8);
			if (!mac(sessionKey, in).equals(data.substring(data.length() - 8).toUpperCase())) {
				return null;
			}
			String out = sm4(true, sessionKey, meter(strip(sm4(false, sessionKey, in))));
			return out + mac(sessionKey, out);
		}
		if (command.equals("3831")) {
			String key = data.substring(18);
			String in = key.substring(0, key.length() - 8);
			if (!mac(sessionKey, in).equals(key.substring(key.length() - 8).toUpperCase())) {
				return null;
			}
			esamKey = sm4(false, sessionKey, in);
			return "";
		}
		return null;
	}

	/** The meter: a DL/T645 frame (after any FE) in, its answer frame out. */
	String meter(String frame) throws Exception {
		frame = frame.toUpperCase();
		while (frame.startsWith("FE")) {
			frame = frame.substring(2);
		}
		String address = frame.substring(2, 14);
		String control = frame.substring(16, 18);
		int length = Integer.parseInt(frame.substring(18, 20), 16);
		String data = frame.substring(20, 20 + length * 2);
		String own = meter.getString("address");
		if (!address.equals(own) && !address.equals("AAAAAAAAAAAA")) {
			return "";
		}
		if (control.equals("13")) {
			return frame(own, "93", own);
		}
		if (control.equals("11")) {
			String di = data.substring(0, 8);
			if (di.equals("3F343337")) {
				return frame(own, "91", di + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + "01");
			} else if (di.equals("41373337")) {
				return frame(own, "91", di + "00" + meter.getString("consNo"));
			} else if (di.equals("34356636")) {
				return frame(own, "91", di + String.format("%04X", count));
			}
			return frame(own, "D1", "02");
		}
		String key = meter.getString("meterKey");
		if (control.equals("03") && data.startsWith("070000FF")) {
			if (!data.substring(8).equals(mac(key, meter.getString("meterNo")))) {
				return frame(own, "C3", "0400");
			}
			random2 = random(4);
			return frame(own, "83", "070000FF" + random2 + meter.getString("esamId"));
		}
		if (control.equals("1C")) {
			String time = data.substring(2, 16);
			if (random2 == null || !data.substring(16).equals(mac(key, random2 + time))) {
				return frame(own, "DC", "04");
			}
			relayClosed = true;
			return frame(own, "9C", "");
		}
		if (control.equals("03") && data.startsWith("070102FF")) {
			String amount = data.substring(8, 16);
			String times = data.substring(16, 24);
			if (random2 == null || Integer.parseInt(times, 16) != count + 1 || !data.substring(24).equals(mac(key, random2 + amount + times))) {
				return frame(own, "C3", "0400");
			}
			count++;
			balance += Integer.parseInt(amount, 16);
			return frame(own, "83", "070102FF" + String.format("%08X", balance));
		}
		return frame(own, "D" + control.substring(1), "01");
	}

	/** A DL/T645 frame with its check sum, FE-led. */
	public static String frame(String address, String control, String data) {
		String body = "68" + address + "68" + control + String.format("%02X", data.length() / 2) + data;
		int sum = 0;
		for (byte b : SimCard.hex(body)) {
			sum += b & 0xFF;
		}
		return "FEFEFEFE" + body + String.format("%02X", sum & 0xFF) + "16";
	}

	/** Meter frames end in 16: the zero padding after them goes. */
	public static String strip(String hex) {
		while (hex.endsWith("00")) {
			hex = hex.substring(0, hex.length() - 2);
		}
		return hex;
	}

	public static String sm4(boolean encrypt, String keyHex, String dataHex) {
		SM4Engine engine = new SM4Engine();
		engine.init(encrypt, new KeyParameter(Arrays.copyOf(SimCard.hex(keyHex), 16)));
		byte[] in = SimCard.hex(dataHex);
		byte[] out = Arrays.copyOf(in, (in.length + 15) / 16 * 16);
		for (int i = 0; i < out.length; i += 16) {
			engine.processBlock(out, i, out, i);
		}
		return SimCard.hex(out);
	}

	public static String mac(String keyHex, String dataHex) {
		SM4Engine engine = new SM4Engine();
		engine.init(true, new KeyParameter(Arrays.copyOf(SimCard.hex(keyHex), 16)));
		byte[] in = SimCard.hex(dataHex);
		byte[] x = new byte[16];
		for (int i = 0; i < in.length; i += 16) {
			for (int j = 0; j < 16 && i + j < in.length; j++) {
				x[j] ^= in[i + j];
			}
			engine.processBlock(x, 0, x, 0);
		}
		return SimCard.hex(Arrays.copyOf(x, 4));
	}

	public static String random(int bytes) {
		byte[] b = new byte[bytes];
		new SecureRandom().nextBytes(b);
		return SimCard.hex(b);
	}
}
