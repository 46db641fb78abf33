/*
 * Global static state shared by the payment screens and tasks: terminal identity, session and
 * cookie, encryption keys, the request in flight with its reply, and the SMS countdown.
 */
package com.lanvilio.umspay.other;

import android.widget.EditText;

import java.math.BigDecimal;

/**
 * 终端信息、当前请求与应答、加密公钥、短信倒计时等全局状态
 */
public class AppState {
	/** 当前请求的应答报文，HttpPostTask写入，各任务读取后清空 */
	public static String responseXml = null;
	/** 当前请求，请求失败时由HttpPostTask清空 */
	public static CallableTask currentRequest = null;
	public static TaskExecutor taskExecutor = null;

	public static String terminalVersion = "1.0.0";
	public static String terminalModel = "";
	public static String terminalOs = "";
	public static String terminalPhysicalNo = "";
	public static String imsi = "";

	public static String sessionId = "";
	public static String cookie = "";
	public static String configFile = "";
	public static String prefsName = "umspay_config";

	/** 登录密码加密公钥 */
	public static String passKey = "";
	/** 银行卡密码加密公钥 */
	public static String pinKey = "";

	public static CountdownController countdown = new CountdownController();
	/** 倒计时已结束，可以获取短信验证码 */
	public static boolean countdownStopped = true;
	public static int countdownSeconds = 59;
	public static EditText smsCodeField = null;

	/**
	 * 金额由分转为元，如"1234"为"12.34"
	 */
	public static String formatAmount(String fen) {
		try {
			// setScale(2) without a rounding mode works only for whole fen: "1234" gives "12.34",
			// while "12.3" (0.123 after the shift) throws and, like null or non-numeric input,
			// returns the input unchanged.
			return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2).toPlainString();
		} catch (Exception e) {
			return fen;
		}
	}
}
