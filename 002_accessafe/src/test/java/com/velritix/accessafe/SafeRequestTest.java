/*
 * Tests SafeRequest's signed GET and POST against a JDK HttpServer on a free loopback port. The
 * handler stores the POST body, or the raw query for other methods, in received and answers "ok".
 * Each test checks the returned text and then what arrived: the field order, the timestamp field,
 * and a signature verified with RSAEncrypt's public key. A new server starts before each test and
 * stops after it.
 */
package com.velritix.accessafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SafeRequestTest {
	private HttpServer server;
	private String received;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			String query = exchange.getRequestURI().getRawQuery();
			// The raw query is kept undecoded, matching what a POST body carries.
			received = "POST".equals(exchange.getRequestMethod()) ? buf.toString("UTF-8") : query;
			byte[] ok = "ok".getBytes("UTF-8");
			// The response length is declared up front, so the reply is sent with a fixed length.
			exchange.sendResponseHeaders(200, ok.length);
			exchange.getResponseBody().write(ok);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/svc.do";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static LinkedHashMap<String, String> params() {
		// Insertion order is kept, so the GET test can see that the fields arrive in the order
		// they were put.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userName", "13800000001");
		map.put("consNo", "6100000001");
		return map;
	}

	/** the form's fields in order, the signature checked with the public half of the signing key */
	private List<String> verifiedKeys(String form) throws Exception {
		// The signature must be the last field. The value starts 6 characters past the match, the
		// length of "&sign=".
		int at = form.lastIndexOf("&sign=");
		String message = form.substring(0, at);
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(RSAEncrypt.DEF_PUBLIC_KEY))));
		// The verified bytes are the URL-encoded form of every field before the signature.
		// Verification fails unless SafeRequest signed exactly those bytes.
		signature.update(URLEncoder.encode(message, "UTF-8").getBytes("UTF-8"));
		assertTrue("signature verifies", signature.verify(Base64.decode(form.substring(at + 6))));
		List<String> keys = new ArrayList<String>();
		for (String pair : message.split("&")) {
			// The key is the text before the first '='; a pair without '=' would throw.
			keys.add(pair.substring(0, pair.indexOf('=')));
		}
		return keys;
	}

	private static String value(String form, String key) {
		for (String pair : form.split("&")) {
			if (pair.startsWith(key + "=")) {
				// Returns the first matching value still URL-encoded, or null if no pair has that
				// key.
				return pair.substring(key.length() + 1);
			}
		}
		return null;
	}

	@Test
	public void signedPostArrivesSortedWithTimestamp() throws Exception {
		assertEquals("ok", SafeRequest.sendPostReq(null, url, params(), 5000, false));
		List<String> keys = verifiedKeys(received);
		// For POST, the fields arrive sorted by name, with timestamp added among them.
		assertEquals(List.of("consNo", "timestamp", "userName"), keys);
		assertEquals("13800000001", value(received, "userName"));
	}

	@Test
	public void signedGetCarriesTimestampAndSignature() throws Exception {
		assertEquals("ok", SafeRequest.sendGetReq(null, url, params(), 5000));
		// For GET, the fields keep their insertion order, with timestamp appended last.
		assertEquals(List.of("userName", "consNo", "timestamp"), verifiedKeys(received));
		assertNotNull(value(received, "timestamp"));
	}

	@Test
	public void unreachableServerGivesNull() {
		// With the server stopped, the connection fails and the request gives null instead of
		// throwing.
		server.stop(0);
		assertEquals(null, SafeRequest.sendPostReq(null, url, params(), 2000, false));
	}
}
