/*
 * Gives the app one entry point for signed server calls. request sends a POST through
 * SafeRequest.sendPostReq and passes the encrypt flag and signKey on unchanged, while
 * requestSimple sends a GET through AppGet.sendReq. doPost and post only forward to request, and
 * doGet only forwards to requestSimple, so each alias returns exactly what its target returns.
 */
package com.welbera.payelectricitycard.util;

import android.content.Context;

import com.velritix.accessafe.AppGet;
import com.velritix.accessafe.SafeRequest;

import java.util.LinkedHashMap;

/**
 * 签名请求（accessafe）：各处的HttpUtil/RequestUtil/HttpClientUtil/HttpRequestUtil均指向此类。
 * 失败返回null。
 */
public class RequestUtil {

	/** 签名POST */
	public static String request(Context context, String url, LinkedHashMap params, int timeout, boolean encrypt, String signKey) {
		return SafeRequest.sendPostReq(context, url, params, timeout, encrypt, signKey);
	}

	public static String doPost(Context context, String url, LinkedHashMap params, int timeout, boolean encrypt, String signKey) {
		return request(context, url, params, timeout, encrypt, signKey);
	}

	public static String post(Context context, String url, LinkedHashMap params, int timeout, boolean encrypt, String signKey) {
		return request(context, url, params, timeout, encrypt, signKey);
	}

	/** 签名GET */
	public static String requestSimple(Context context, String url, LinkedHashMap params, int timeout, String signKey) {
		return AppGet.sendReq(context, url, params, timeout, signKey);
	}

	public static String doGet(Context context, String url, LinkedHashMap params, int timeout, String signKey) {
		return requestSimple(context, url, params, timeout, signKey);
	}
}
