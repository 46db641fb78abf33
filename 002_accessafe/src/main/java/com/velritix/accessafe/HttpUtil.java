/*
 * Sends a GET or a form-encoded POST over HttpURLConnection and returns the reply body as text. It
 * returns null on any status other than 200 and on any exception, whose stack trace is printed.
 * sendGet passes a null body, which selects GET. sendPost turns a null body into an empty one, so
 * it still sends a POST.
 */
package com.velritix.accessafe;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP收发，失败返回null
 */
public class HttpUtil {

	public static String sendGet(String url, String charset, int timeout) {
		return send(url, null, charset, timeout);
	}

	public static String sendPost(String url, String body, String charset, int timeout) {
		return send(url, body == null ? "" : body, charset, timeout);
	}

	private static String send(String url, String body, String charset, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The same timeout, in milliseconds, limits both connecting and each read.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The charset named here is also the one used to encode the body and decode the
				// reply.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(charset));
				out.close();
			}
			// Any status other than 200, including other 2xx codes, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString(charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every return path, including the null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
