/*
 * Sends signed GET or POST requests through HttpUtil. Both paths join the parameters as key=value
 * pairs with '&' and add a millisecond timestamp. They then URL-encode that string, sign it with
 * RSAEncrypt, and append sign= to the unencoded pairs. The POST path can DES-encrypt every value
 * first and sorts the keys so the signed order is fixed, while the GET path keeps insertion order.
 * Each returns the response, or null after printing any exception.
 */
package com.velritix.accessafe;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;

public class SafeRequest {
	
	/**
	 * get请求
	 */
	public static String sendGetReq(Context context, String url, LinkedHashMap<String, String> linkedHashMap, int timeout) {
		StringBuffer stringBuffer = null;
		try {
			stringBuffer = new StringBuffer();
			String resultStr = null;
			//参数加载
			if (linkedHashMap == null) {
				linkedHashMap = new LinkedHashMap<String, String>();
			}
			// 遍历
			for (String key : linkedHashMap.keySet()) {
				stringBuffer.append(key);
				stringBuffer.append("=");
				stringBuffer.append(linkedHashMap.get(key));
				stringBuffer.append("&");
			}
			// The timestamp goes after the caller's pairs, so {a=1} yields "a=1&timestamp=T"
			// before signing.
			String timestamp = Long.toString(System.currentTimeMillis());
			stringBuffer.append("timestamp=" + timestamp + "&");
			// 去最后一个&
			String message = stringBuffer.substring(0,
					stringBuffer.lastIndexOf("&"));
			System.out.println(""+message);
			message = java.net.URLEncoder.encode(message);
			RSAEncrypt rsaEncryptC = RSAEncrypt.getDefInstance();
			//只签名不加密
			String sign = rsaEncryptC.sign(message, "");
			System.out.println(""+sign);
			stringBuffer.append("sign=");
			stringBuffer.append(sign);
			url = url + "?" + stringBuffer.toString();
			System.out.println("-->" + url);
			resultStr = HttpUtil.sendGet(url, "UTF-8", timeout);
			return resultStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String sendPostReq(Context context,String url, LinkedHashMap<String, String> linkedHashMap, int timeout, boolean encryptFlag) {
		// Delegates with an empty signKey.
		return sendPostReq(context, url, linkedHashMap, timeout, encryptFlag, "");
	}

	/**
	 * post请求，用signKey签名(为空时用默认密钥)
	 */
	public static String sendPostReq(Context context,String url, LinkedHashMap<String, String> linkedHashMap, int timeout, boolean encryptFlag, String signKey) {
		StringBuffer stringBuffer = null;
		try {
			stringBuffer = new StringBuffer();
			String resultStr = null;
			//参数加载
			if (linkedHashMap == null) {
				linkedHashMap = new LinkedHashMap<String, String>();
			}
			//加入时间戳
			String timestamp = Long.toString(System.currentTimeMillis());
			// When a map is passed, the timestamp is written into the caller's own map. It is
			// added before encryption, so its value is encrypted too.
			linkedHashMap.put("timestamp", timestamp);
			//加密
			if(encryptFlag){
				linkedHashMap = Des.encode(linkedHashMap);
			}
			Set set = linkedHashMap.keySet();
			String[] sets = (String[]) set.toArray(new String[set.size()]);
			// Natural String order sorts by char code, so uppercase keys come before lowercase;
			// e.g. keys timestamp, b, A give "A=..&b=..&timestamp=..".
			Arrays.sort(sets);
			// 遍历
			for (String key : sets) {
				stringBuffer.append(key);
				stringBuffer.append("=");
				stringBuffer.append(linkedHashMap.get(key));
				stringBuffer.append("&");
			}
			// 去最后一个&
			String message = stringBuffer.substring(0,
					stringBuffer.lastIndexOf("&"));
			message = java.net.URLEncoder.encode(message);
			RSAEncrypt rsaEncryptC = RSAEncrypt.getDefInstance();
			//签名
			String sign = rsaEncryptC.sign(message, signKey);
			stringBuffer.append("sign=");
			stringBuffer.append(sign);
			// The body is the pairs plus sign, posted as one form string; the signature covers the
			// URL-encoded pairs, not this body.
			resultStr = HttpUtil.sendPost(url, stringBuffer.toString(),"UTF-8" ,  timeout);
			return resultStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
