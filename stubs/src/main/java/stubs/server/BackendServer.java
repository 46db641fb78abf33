/*
 * Stand-in for the app's back-end servers (login, bound accounts, purchase, UMS pay, key and
 * branch servers). One small HTTP server on this machine answers every endpoint the app calls,
 * computing each reply from the request and from the in-memory state seeded by stubs/data.json.
 * Endpoints are added by the service classes listed in the constructor.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velritix.accessafe.Base64;
import com.velritix.accessafe.RSAEncrypt;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

	/** One endpoint: computes the reply body from the request. */
	public interface Endpoint {
		String handle(Request request) throws Exception;
	}

	/** What an endpoint is given. */
	public static class Request {
		public String path;
		public String body;
		public String contentType = "text/plain;charset=UTF-8";
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** null when the request carries no "sign", else whether it verifies with the app's public key */
		public Boolean signatureValid;

		public String get(String name) {
			return params.get(name);
		}
	}

	private static BackendServer running;

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	public final Data data;

	private BackendServer(int port) throws IOException {
		data = Data.load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		// services (one a region)
		new LoginService(this);
		new IposService(this);
		new AccountService(this);
		new UnifyService(this);
		new UmsPayService(this);
		new Vi208Service(this);
		new StateGridService(this);
		new BleService(this);
		new BillService(this);
		new HomeService(this);


		server.start();
	}

	/** Starts the stand-in once in this process (port 0: a free port) and returns it. */
	public static synchronized BackendServer start(int port) throws IOException {
		if (running == null) {
			running = new BackendServer(port);
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("back-end stand-in listening on " + s.getUrl());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base address, as the app's server setting holds it. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/**
	 * Registers an endpoint under its path below the base address (e.g. "login/userlogin.do"),
	 * or under its last segment alone (e.g. "getQuery.do") to answer it below any base.
	 */
	public void register(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		try {
			request.path = exchange.getRequestURI().getPath().substring(1);
			request.body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.contains("x-www-form-urlencoded")) {
				parseForm(request.body, request.params);
			}
			request.signatureValid = verifySign(exchange.getRequestURI().getRawQuery(), request.body);
			Endpoint endpoint = endpoints.get(request.path);
			if (endpoint == null) {
				endpoint = endpoints.get(request.path.substring(request.path.lastIndexOf('/') + 1));
			}
			if (endpoint == null) {
				reply(exchange, 404, "no such endpoint: " + request.path, request.contentType);
				return;
			}
			String answer;
			synchronized (data) {
				answer = endpoint.handle(request);
			}
			reply(exchange, 200, answer, request.contentType);
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, String.valueOf(e), request.contentType);
		}
	}

	private static void reply(HttpExchange exchange, int status, String body, String type) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	/** The services' JSON reply: code and msg; the caller puts its data. */
	static JSONObject reply(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	static String reply(String code, String msg, String data) throws JSONException {
		return reply(code, msg).put("data", data).toString();
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** The message accessafe signs is the form up to "&sign=", URL-encoded; SHA1withRSA. */
	static Boolean verifySign(String query, String body) {
		String form = query != null && query.contains("sign=") ? query : body;
		if (form == null || !form.contains("sign=")) {
			return null;
		}
		int at = form.lastIndexOf("sign=");
		try {
			String message = URLEncoder.encode(form.substring(0, Math.max(0, at - 1)), "UTF-8");
			Signature signature = Signature.getInstance(RSAEncrypt.SIGN_ALGORITHM);
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(RSAEncrypt.DEF_PUBLIC_KEY))));
			signature.update(message.getBytes("UTF-8"));
			return signature.verify(Base64.decode(form.substring(at + 5).replace(' ', '+')));
		} catch (Exception e) {
			return false;
		}
	}

	/** Form fields as the app sends them (values are not always URL-encoded). */
	static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.length() == 0 || form.trim().startsWith("{") || form.trim().startsWith("<")) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
