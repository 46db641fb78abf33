/*
 * Stand-in for the Bluetooth reader SDK's BLE service and the device behind it: the physical
 * Bluetooth card reader with the card in it (stubs.card.SimCard). BleCardReader binds it and
 * writes reader frames (02 | length | command | data length | data | 03 | LRC); the reader answers
 * each from the card, computing the reply (02 | length | command | status | data length | data |
 * 03 | LRC, status 0x59 = OK, 0x4E = refused) and posting it to the registered handler in 20-byte
 * notifications (what 5, Bundle byte[] "EXTRA_DATA"); what 4 = connected, 10 = connect failed,
 * 2 = disconnected. The reader is the remote device of the address connected to, its name tells
 * its model: DES3, SM4 or plain session cipher for the enciphered APDUs (3543). A reader keeps
 * the first key written to it (registration) and refuses any other; POWERON (3541) turns it on.
 * Readers named RQST-BL485 or RQST-NB485 are RS-485 adapters: their frames go to
 * stubs.meter.MeterAdapter. NB frames carry 16 header bytes after the length (3 reserved, the
 * adapter's address, the time yyyyMMddHHmmss), both ways (the address query 3933 comes without);
 * an NB adapter refuses frames for another address.
 */
package com.aldano.parentcytransport;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.card.SimCard;
import stubs.meter.MeterAdapter;

public class BluetoothLeService extends Service {

	/** the card in the reader (null: none) */
	public static SimCard card = SimCard.load();
	/** the keys the readers keep, by address */
	public static final Map<String, String> readerKeys = new HashMap<String, String>();
	/** the RS-485 adapter and its meter, behind the readers named RQST-BL485 and RQST-NB485 */
	public static MeterAdapter meterAdapter = new MeterAdapter();
	/** the readers powered on (POWERON, 3541), by address */
	public static final Set<String> powered = new HashSet<String>();
	/** the last data written to the reader outside a frame */
	public static String lastData;

	private Handler handler;
	private String address;
	private String name;
	private String key = "";

	@Override
	public IBinder onBind(Intent intent) {
		return new OrderInfo2(this);
	}

	public boolean initialize() {
		return true;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	public String getDeviceType() {
		return name != null && name.contains("BL-PE1") ? "M" : "C";
	}

	public boolean connect(String address) {
		name = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).getName();
		if (name == null) {
			post(10, null);
			return false;
		}
		this.address = address;
		post(4, null);
		return true;
	}

	public void disconnect() {
		if (address != null) {
			address = null;
			post(2, null);
		}
	}

	public void close() {
		address = null;
	}

	public boolean write(byte[] data) {
		if (address == null) {
			return false;
		}
		String frame = SimCard.hex(data);
		if (!frame.startsWith("02") || frame.length() < 18) {
			lastData = new String(data);
			return true;
		}
		byte[] reply = answer(frame);
		if (name.contains("RQST-NB485")) {
			String hex = SimCard.hex(reply);
			String body = String.format("02%04X", Integer.parseInt(hex.substring(2, 6), 16) + 16) + "000000" + address.replace(":", "")
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex.substring(6, hex.length() - 2);
			reply = SimCard.hex(body + lrc(body));
		}
		for (int i = 0; i < reply.length; i += 20) {
			post(5, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
		}
		return true;
	}

	private byte[] answer(String frame) {
		int at = name.contains("RQST-NB485") && frame.length() >= 46 ? 38 : 6;
		String command = frame.substring(at, at + 4);
		String data = frame.substring(Math.min(at + 8, frame.length() - 4), frame.length() - 4);
		if (!lrc(frame.substring(0, frame.length() - 2)).equals(frame.substring(frame.length() - 2))
				|| at > 6 && !frame.substring(12, 24).equalsIgnoreCase(address.replace(":", ""))) {
			return reply(command, false, "");
		}
		if (command.equals("3845") || command.equals("3846")) {
			String kept = readerKeys.get(address);
			if (kept != null && !kept.equals(data)) {
				return reply(command, false, "");
			}
			readerKeys.put(address, data);
			key = data;
			return reply(command, true, "");
		}
		if (command.equals("3541")) {
			powered.add(address);
			return reply(command, true, "");
		}
		if (command.equals("3933")) {
			return reply(command, true, address.replace(":", ""));
		}
		if (name.contains("485")) {
			try {
				String answer = meterAdapter.answer(command, data);
				return reply(command, answer != null, answer == null ? "" : answer);
			} catch (Exception e) {
				return reply(command, false, "");
			}
		}
		if (card == null) {
			return reply(command, false, "");
		}
		if (command.equals("3540")) {
			return reply(command, true, SimCard.hex(card.powerOn()) + "9000");
		}
		if (command.equals("3545")) {
			return reply(command, true, SimCard.hex(card.transmit(SimCard.hex(data))));
		}
		if (command.equals("3543") && cipher() != null) {
			byte[] plain = crypt(false, SimCard.hex(data));
			byte[] apdu = Arrays.copyOfRange(plain, 1, 1 + (plain[0] & 0xFF));
			byte[] answer = card.transmit(apdu);
			byte[] out = new byte[answer.length + 1];
			out[0] = (byte) answer.length;
			System.arraycopy(answer, 0, out, 1, answer.length);
			return reply(command, true, SimCard.hex(crypt(true, out)));
		}
		return reply(command, false, "");
	}

	/** The session cipher of this reader model, as its name tells it (null: plain). */
	private String cipher() {
		for (String des3 : new String[] { "BLPSN16", "BP1SN171020", "BLGSN", "JLRQST-BLPSN17" }) {
			if (name.contains(des3)) {
				return "DES3";
			}
		}
		for (String sm4 : new String[] { "BP1SN171220", "JLRQST-BL-P201811", "JLRQST-BL-PE1" }) {
			if (name.contains(sm4)) {
				return "SM4";
			}
		}
		return null;
	}

	/** Key: the key data after its 32-digit check part (or all of it), zero-padded blocks. */
	private byte[] crypt(boolean encrypt, byte[] in) {
		String keyHex = key.length() > 32 ? key.substring(32) : key;
		if (cipher().equals("SM4")) {
			return SimCard.hex(MeterAdapter.sm4(encrypt, keyHex, SimCard.hex(in)));
		}
		byte[] k = SimCard.hex(keyHex);
		try {
			byte[] k24 = Arrays.copyOf(k, 24);
			if (k.length < 24) {
				System.arraycopy(k, 0, k24, 16, 8);
			}
			Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
			des.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
			return des.doFinal(Arrays.copyOf(in, (in.length + 7) / 8 * 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] reply(String command, boolean ok, String data) {
		int n = data.length() / 2;
		String body = String.format("02%04X%s%s%04X%s03", n + 5, command, ok ? "59" : "4E", n, data);
		return SimCard.hex(body + lrc(body));
	}

	static String lrc(String hex) {
		int x = 0;
		for (byte b : SimCard.hex(hex)) {
			x ^= b;
		}
		return String.format("%02X", x & 0xFF);
	}

	private void post(int what, byte[] data) {
		if (handler == null) {
			return;
		}
		Message message = handler.obtainMessage(what);
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("EXTRA_DATA", data);
			message.setData(bundle);
		}
		handler.sendMessage(message);
	}
}
