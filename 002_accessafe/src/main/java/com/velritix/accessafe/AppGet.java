/*
 * Builds a signed GET query from the device's Android ID, the current time in milliseconds and the
 * caller's parameters. It signs the URL-encoded parameter string through RSAEncrypt, sends the
 * request with HttpUtil.sendGet, and returns the response, or null on any exception.
 */
package com.velritix.accessafe;

import android.content.Context;

import java.util.LinkedHashMap;

public class AppGet {
	public static String sendReq(Context context,String httpUrl, LinkedHashMap<String, String> linkedHashMap, int timeout, String wy_pubKey) {
		StringBuffer stringBuffer = null;
		try {
			stringBuffer = new StringBuffer();
			String resultStr = null;
			//参数加载
			String udid = android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			stringBuffer.append("udid=" + udid + "&");
			String timestamp = Long.toString(System.currentTimeMillis());
			stringBuffer.append("timestamp=" + timestamp + "&");
			// A null map skips all query building, so the bare URL is fetched with no udid,
			// timestamp or sign.
			if (linkedHashMap == null) {
				return resultStr = HttpUtil.sendGet(httpUrl, "UTF-8", timeout);
			}
			// 遍历
			for (String key : linkedHashMap.keySet()) {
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
			String sign = "";
			//有密钥就用该密钥签名，没有就用空密钥签名
			if(wy_pubKey!=""){
				sign = rsaEncryptC.sign(message, wy_pubKey);
			}else{
				sign = rsaEncryptC.sign(message, "");
			}
			sign = sign.replaceAll(" ", "+");
			stringBuffer.append("sign=");
			stringBuffer.append(sign);
			httpUrl = httpUrl + "?" + stringBuffer.toString();
			System.out.println("-->" + httpUrl);
			resultStr = HttpUtil.sendGet(httpUrl, "UTF-8", timeout);
			return resultStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
