/*
 * Reads and writes an electricity card over NFC IsoDep by sending numbered APDU steps built by
 * HexUtil. readCard sends steps 3 to 12 and collects replies into a map keyed through READ_KEYS,
 * starting with the tag id as cardSerialNo. writeCard copies keys and file data from an
 * upper-case-keyed map into HexUtil's statics, then sends steps 13 to 22. Each reply must end in
 * status word 9000; progress and errors go to the optional Handler as messages with what 0.
 */
package com.rqst.nfc.card;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.aldano.parentcytransport.HexUtil;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * 电卡NFC读写：与读卡器相同的指令表(HexUtil)，经IsoDep直接发给卡片。
 * 读卡结果的键为小写：cardSerialNo、readCardInfo、file1..file5、cardRandomNo。
 */
public class CardManager {
	/**
	 * Intent filter on ACTION_TECH_DISCOVERED and a tech list with IsoDep, in the shapes
	 * NfcAdapter.enableForegroundDispatch takes.
	 */
	public static final IntentFilter[] FILTERS = { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
	public static final String[][] TECHLISTS = { { IsoDep.class.getName() } };

	/**
	 * Indexed by step number, and an empty entry means that step's reply is not kept: step 3 maps
	 * to readCardInfo, and steps 7 to 12 map to file1..file5 and cardRandomNo.
	 */
	private static final String[] READ_KEYS = { "", "", "", "readCardInfo", "", "", "", "file1", "file2", "file3",
			"file4", "file5", "cardRandomNo" };

	/** 读卡(步骤3..12)，无卡返回null，某步失败时返回已读到的部分 */
	public static LinkedHashMap readCard(Parcelable parcelable, Handler handler) {
		if (!(parcelable instanceof Tag)) {
			return null;
		}
		Tag tag = (Tag) parcelable;
		IsoDep isoDep = IsoDep.get(tag);
		if (isoDep == null) {
			send(handler, "不支持的卡片");
			return null;
		}
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// Taken from the tag id before connecting, so it is in the map even if connect throws.
		map.put("cardSerialNo", com.welbera.util.Util.BytesToString(tag.getId()));
		try {
			isoDep.connect();
			for (int step = 3; step <= 12; step++) {
				String data = command(isoDep, step, handler);
				// A bad status word stops reading early and returns what was collected so far;
				// command has already reported the failure, and no success message is sent.
				if (data == null) {
					return map;
				}
				// When step 4 replies anything other than 00, step 5 is skipped: this step++ plus
				// the loop's own increment moves to 6.
				if (step == 4 && !"00".equals(data)) {
					step++;
				} else if (READ_KEYS[step].length() > 0) {
					map.put(READ_KEYS[step], data);
				}
			}
			send(handler, "读卡成功");
		} catch (IOException e) {
			// On IOException the partial map is still returned once finally has closed the
			// connection.
			send(handler, "读卡失败：" + HexUtil.stepName);
		} finally {
			close(isoDep);
		}
		return map;
	}

	/** 写卡：外部认证(步骤13..15)后写回ef1..ef5(步骤16..22) */
	public static boolean writeCard(Parcelable parcelable, LinkedHashMap map, Handler handler) {
		if (!(parcelable instanceof Tag)) {
			send(handler, "未检测到电卡");
			return false;
		}
		IsoDep isoDep = IsoDep.get((Tag) parcelable);
		if (isoDep == null) {
			send(handler, "不支持的卡片");
			return false;
		}
		// The map must carry SKEY1..3 and FILE1, FILE2, FILE31, FILE32, FILE41, FILE42 and FILE5;
		// a missing key puts null into HexUtil. These statics are set before connecting.
		HexUtil.cardRandomNo = (String) map.get("SKEY1");
		HexUtil.wxBillNo = (String) map.get("SKEY2");
		HexUtil.payOrderNo = (String) map.get("SKEY3");
		HexUtil.ef1Data = (String) map.get("FILE1");
		HexUtil.ef2Data = (String) map.get("FILE2");
		HexUtil.ef3Data1 = (String) map.get("FILE31");
		HexUtil.ef3Data2 = (String) map.get("FILE32");
		HexUtil.ef4Data1 = (String) map.get("FILE41");
		HexUtil.ef4Data2 = (String) map.get("FILE42");
		HexUtil.ef5Data = (String) map.get("FILE5");
		try {
			isoDep.connect();
			for (int step = 13; step <= 22; step++) {
				// Stops at the first step whose status is not 9000 and sends none after it, so a
				// write can end part way through.
				if (command(isoDep, step, handler) == null) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			send(handler, "写卡失败：" + HexUtil.stepName);
			return false;
		} finally {
			close(isoDep);
		}
	}

	/** 发送一步的指令，返回去掉状态字的应答；状态字不是9000时告知失败并返回null */
	private static String command(IsoDep isoDep, int step, Handler handler) throws IOException {
		// Replies are hex text whose last four characters are the status word, e.g. 12349000
		// returns 1234 and a bare 9000 returns an empty string.
		String reply = com.welbera.util.Util.BytesToString(isoDep.transceive(HexUtil.hexToBytes(HexUtil.buildApdu(step))));
		if (reply.length() < 4 || !reply.endsWith("9000")) {
			send(handler, HexUtil.stepName + "失败：" + reply);
			return null;
		}
		return reply.substring(0, reply.length() - 4);
	}

	private static void close(IsoDep isoDep) {
		try {
			isoDep.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void send(Handler handler, String text) {
		if (handler != null) {
			// what is 0 and obj is the text; with a null handler the message is dropped.
			handler.sendMessage(Message.obtain(handler, 0, text));
		}
	}
}
