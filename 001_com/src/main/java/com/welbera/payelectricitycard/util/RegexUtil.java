/*
 * Small static helpers for joining strings, filling builders and maps, adding list rows, starting
 * dialogs, matching regexes and slicing substrings. Many methods are same-behaviour aliases of one
 * another, so changing one does not change its twins. None of them keeps state, except a(int,
 * String), which also writes the shared step in ApduUnifyCommandType.
 */
package com.welbera.payelectricitycard.util;

import android.app.AlertDialog;
import android.content.Context;

import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.hxbjums.ApduUnifyCommandType;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串、参数表、正则的公共方法（各包名下的RegexUtil/CommonUtil均指向此类）
 */
public class RegexUtil {

	/** 新建StringBuilder并依次追加 */
	public static StringBuilder newBuilder(String s) {
		// A null s throws NullPointerException here, unlike the + joins below, which print null as
		// text.
		return new StringBuilder(s);
	}

	public static StringBuilder builder(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder a(String s) {
		return new StringBuilder(s);
	}

	/** 设置读卡步骤，返回以s开头的StringBuilder */
	public static StringBuilder a(int step, String s) {
		// Side effect: the step becomes the process-wide current step read by every
		// ApduUnifyCommandType getter, so a(4, "x") leaves getStep() at 4.
		ApduUnifyCommandType.setStep(step);
		return new StringBuilder(s);
	}

	/**
	 * Parts are appended in order; no parts gives an empty builder, and a null part appends
	 * "null".
	 */
	public static StringBuilder builderOf(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			sb.append(s);
		}
		return sb;
	}

	/** 拼接 */
	public static String concat(String a, String b) {
		// String + renders null as text, so concat(null, "x") is "nullx"; the same holds for every
		// plain + join below.
		return a + b;
	}

	public static String formatText(String a, String b) {
		return a + b;
	}

	public static String joinStrings(String a, String b) {
		return a + b;
	}

	public static String a(String a, String b) {
		return a + b;
	}

	public static String concat(String a, String b, String c) {
		return a + b + c;
	}

	public static String concatThree(String a, String b, String c) {
		return a + b + c;
	}

	public static String b(String a, String b, String c) {
		return a + b + c;
	}

	public static StringBuilder a(String a, String b, String c) {
		// Gives the same text as b(a, b, c), but as a builder, so more can be appended to it.
		return new StringBuilder(a).append(b).append(c);
	}

	public static String a(StringBuilder sb, String a, String b, String c) {
		// sb is changed in place as well as returned as text, so the caller's builder keeps the
		// appended parts; the two-part variants below behave the same.
		return sb.append(a).append(b).append(c).toString();
	}

	public static String concat(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	public static String concatText(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	public static String appendToString(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	public static String buildString(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	public static String buildUrl(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	public static String buildUrl(LinkedHashMap map, String a, String b) {
		// Returns a + b only; the map is neither read nor changed.
		return a + b;
	}

	public static String concatInt(StringBuilder sb, int n, String a) {
		// n is appended in decimal: concatInt(new StringBuilder("id="), 7, "&") gives "id=7&".
		return sb.append(n).append(a).toString();
	}

	public static String concatNumber(StringBuilder sb, int n, String a) {
		return sb.append(n).append(a).toString();
	}

	public static StringBuilder buildLog(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c);
	}

	public static StringBuilder appendAll(StringBuilder sb, String... parts) {
		for (String s : parts) {
			sb.append(s);
		}
		return sb;
	}

	/** map.put(k,v)，返回以prefix开头的新StringBuilder */
	public static StringBuilder putAndNewBuilder(Map map, String k, String v) {
		// An earlier value for k is replaced; the returned builder is empty.
		map.put(k, v);
		return new StringBuilder();
	}

	public static StringBuilder putAndNewBuilder(Map map, String k, String v, String prefix) {
		map.put(k, v);
		return new StringBuilder(prefix);
	}

	public static StringBuilder putWithEmptyBuilder(Map map, String k, String v) {
		map.put(k, v);
		return new StringBuilder();
	}

	public static StringBuilder putAndStartBuilder(Map map, String k, String v, String prefix) {
		map.put(k, v);
		return new StringBuilder(prefix);
	}

	public static StringBuilder putParam(Map map, String k, String v) {
		map.put(k, v);
		return new StringBuilder();
	}

	public static StringBuilder appendPutAndNewBuilder(StringBuilder sb, String v, Map map, String k, String next) {
		// Example: sb "a", v "b", k "x" and next "c" store x = "ab" and return a builder holding
		// "c"; sb itself now holds "ab".
		map.put(k, sb.append(v).toString());
		return new StringBuilder(next);
	}

	public static void appendAndPut(StringBuilder sb, String v, Map map, String k) {
		map.put(k, sb.append(v).toString());
	}

	public static StringBuilder appendAndStart(StringBuilder sb, String v, String sep, StringBuilder out, String next) {
		// sb gets v and then sep appended, and its whole text is added to out. out keeps growing
		// across calls, while each call returns a fresh builder starting with next.
		out.append(sb.append(v).append(sep).toString());
		return new StringBuilder(next);
	}

	public static StringBuilder appendAndNext(StringBuilder sb, String v, String sep, StringBuilder out, String next) {
		return appendAndStart(sb, v, sep, out, next);
	}

	/** 打印 */
	public static void printLine(String a, String b, PrintStream out) {
		out.println(a + b);
	}

	public static void printJoined(String a, String b, PrintStream out) {
		out.println(a + b);
	}

	public static void appendAndPrint(StringBuilder sb, String a, PrintStream out) {
		// sb is modified before it is printed and keeps the appended text afterwards.
		out.println(sb.append(a).toString());
	}

	public static void printLog(StringBuilder sb, String a, PrintStream out) {
		out.println(sb.append(a).toString());
	}

	/** 参数表 */
	public static <K, V> LinkedHashMap<K, V> mapOf(K k, V v) {
		// A LinkedHashMap keeps insertion order, so parameters iterate in the order they were
		// given.
		LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();
		map.put(k, v);
		return map;
	}

	public static <K, V> LinkedHashMap<K, V> newMap(K k, V v) {
		return mapOf(k, v);
	}

	public static <K, V> LinkedHashMap<K, V> pairMap(K k, V v) {
		return mapOf(k, v);
	}

	public static <K, V> LinkedHashMap<K, V> singleParam(K k, V v) {
		return mapOf(k, v);
	}

	public static <K, V> LinkedHashMap<K, V> mapOf(K k1, V v1, K k2, V v2) {
		LinkedHashMap<K, V> map = mapOf(k1, v1);
		// If k2 equals k1, the map keeps a single entry in first position with the value v2.
		map.put(k2, v2);
		return map;
	}

	public static <K, V> LinkedHashMap<K, V> linkedMapOf(K k1, V v1, K k2, V v2) {
		return mapOf(k1, v1, k2, v2);
	}

	public static <K, V> LinkedHashMap<K, V> twoParams(K k1, V v1, K k2, V v2) {
		return mapOf(k1, v1, k2, v2);
	}

	public static LinkedHashMap addParam(LinkedHashMap map, String k, String v) {
		// Mutates and returns the same map, so calls can be chained.
		map.put(k, v);
		return map;
	}

	/** 列表 */
	public static void addArea(String code, String name, String merId, String termId, List list) {
		// Uses the four-argument SelectData constructor; the shorter overloads use the
		// two-argument one.
		list.add(new SelectData(code, name, merId, termId));
	}

	public static void addArea(String code, String name, List list) {
		list.add(new SelectData(code, name));
	}

	public static void addSelectData(String code, String name, List list) {
		list.add(new SelectData(code, name));
	}

	public static HashMap addMapItem(List list, HashMap map, String k, String v) {
		// map is added to the list as it is. The new map holding k→v is returned and reaches the
		// list only when it is passed back as map in a later call.
		list.add(map);
		HashMap m = new HashMap();
		m.put(k, v);
		return m;
	}

	public static HashMap addAndCreateMap(List list, HashMap map, String k, String v) {
		return addMapItem(list, map, k, v);
	}

	/** 对话框 */
	public static AlertDialog.Builder dialogBuilder(Context context, String title, String msg) {
		// Only configures a builder; nothing appears until the caller creates or shows the dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
	}

	public static AlertDialog.Builder createDialogBuilder(Context context, String title, String msg) {
		return dialogBuilder(context, title, msg);
	}

	public static AlertDialog.Builder createAlertBuilder(Context context, String title, String msg) {
		return dialogBuilder(context, title, msg);
	}

	/** 正则 */
	public static boolean matches(String regex, CharSequence s) {
		// The whole of s must match, not just part of it, so matches("\\d+", "12a") is false.
		return Pattern.matches(regex, s);
	}

	/** s.substring(start, s.length()+negEnd) */
	public static String slice(String s, int negEnd, int start) {
		// negEnd counts back from the end: slice("ABCDEF", -2, 1) is substring(1, 4) = "BCD". An
		// out-of-bounds range, or an end before the start, throws StringIndexOutOfBoundsException.
		return s.substring(start, s.length() + negEnd);
	}

	public static String substringRange(String s, int negEnd, int start) {
		return slice(s, negEnd, start);
	}
}
