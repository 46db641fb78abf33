/*
 * Sends unsigned POST requests with either a JSON body or a URL-encoded form body and returns the
 * response text, or null on any failure. Both public senders build the body and pick the content
 * type, then share send. send opens the connection, writes the body, and reads the reply as UTF-8,
 * but only when the status is 200.
 */
package com.welbera.payelectricitycard.ble;

import com.aldano.parentcytransport.NameValuePair;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 不签名的HTTP请求（JSON或表单），失败返回null
 */
public class HttpUtil {
	/**
	 * Used as both the connect and the read timeout in milliseconds, so a stalled server can cost
	 * up to 20 s in each phase.
	 */
	private static final int TIMEOUT = 20000;

	public static String postJson(String url, JSONObject json) {
		// String.valueOf turns a null json into the literal body "null" rather than failing.
		return send(url, String.valueOf(json), "application/json;charset=UTF-8");
	}

	public static String postForm(String url, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append("&");
				}
				// Pairs are joined in list order, and a null value gives an empty field, so [a=1,
				// b=null] becomes "a=1&b=". A null name or a null list throws inside the try, and
				// the method returns null.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
						.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return send(url, body.toString(), "application/x-www-form-urlencoded;charset=UTF-8");
	}

	/** 域名能否解析 */
	public static boolean isHostReachable(String host) {
		try {
			// Only resolves the name; no connection to the host is opened.
			InetAddress.getByName(host);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String send(String url, String body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 returns null without reading the error body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
