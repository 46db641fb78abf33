/*
 * Small static helpers for the UnionPay power purchase screens: blank checks, null-tolerant text
 * replacement under several alias names, fen-to-yuan amount strings, and yyyyMM or yyyyMMdd stamps
 * from the device clock.
 */
package com.welbera.payelectricitycard.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 银联购电的公共方法：空值判断、替换、金额(分转元)、年月日期
 */
public class UnionPayUtils {

	public static boolean isNotEmpty(String s) {
		// Whitespace-only text counts as empty, so "  " trims to length 0 and gives false; null
		// gives false without trim being called.
		return s != null && s.trim().length() > 0;
	}

	public static boolean isValidResult(String s) {
		return isNotEmpty(s);
	}

	/** 空值安全的替换 */
	public static String replace(String s, String from, String to) {
		// A null source gives "" instead of throwing; every replace alias below returns what this
		// returns.
		return s == null ? "" : s.replace(from, to);
	}

	public static String replaceChars(String s, String from, String to) {
		return replace(s, from, to);
	}

	public static String replaceText(String s, String from, String to) {
		return replace(s, from, to);
	}

	public static String formatValue(String s, String from, String to) {
		return replace(s, from, to);
	}

	public static String formatAmountWithPad(String s, String from, String to) {
		return replace(s, from, to);
	}

	/** 分转元，保留两位小数 */
	public static String fenToYuan(String fen) {
		try {
			// movePointLeft(2) divides by 100 and setScale fixes two decimals. For example, "1000"
			// gives "10.00", "5" gives "0.05", and "12.345" gives "0.12" by half-up rounding. Null
			// or non-numeric text throws and falls through to "0.00".
			return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return "0.00";
		}
	}

	public static String formatAmount(String fen) {
		return fenToYuan(fen);
	}

	public static String formatMoney(String fen) {
		return fenToYuan(fen);
	}

	/** 当前年月 yyyyMM */
	public static String currentYearMonth() {
		return new SimpleDateFormat("yyyyMM").format(new Date());
	}

	public static String currentBillMonth() {
		return currentYearMonth();
	}

	public static String getCurrentYearMonth() {
		return currentYearMonth();
	}

	/** 缴费记录查询的起止日期 yyyyMMdd：一年前至今天 */
	public static String getBeginDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add moves one year back from today on the device clock and keeps the month and
		// day; a leap-day start lands on 28 February.
		calendar.add(Calendar.YEAR, -1);
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}

	public static String getEndDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** 代收记录原样传回，空值为"" */
	public static String formatRecords(String records) {
		// The literal text "null" is treated like a null reference and becomes the empty string.
		return records == null || "null".equals(records) ? "" : records;
	}

	public static void logPayAmount(String amount) {
		System.out.println("payAmount:" + amount);
	}
}
