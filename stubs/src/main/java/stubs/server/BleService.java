/*
 * Stand-in for the Bluetooth reader key server (key download "saltMD5Servlet", registration
 * "confirmkey", "onpower", and their ".shtml" twins of the second key server) and the ETC card
 * authorization server (getauth.do). Readers are known by MAC and name (data.json "ble").
 * A reader's key is computed from the server secret, its MAC and name: a 32-digit check value,
 * followed (firmware other than 1.5) by 64 digits of session key material, and 32 more on the
 * second server.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;

public class BleService {
	private final BackendServer server;

	public BleService(BackendServer server) {
		this.server = server;
		for (String base : new String[] { "ElecService/servlet/", "cardmanager/keymanager/" }) {
			final boolean second = base.startsWith("card");
			final String ext = second ? ".shtml" : "";
			server.register(base + "saltMD5Servlet" + ext, request -> {
				JSONObject reader = reader(request.get("mac"), request.get("sn"));
				if (reader == null) {
					return answer("0001", "", "nodevice");
				}
				String id = secret() + request.get("mac") + request.get("sn");
				String key = digest("MD5", id);
				if (!"1.5".equals(request.get("firmwire_version"))) {
					key += digest("SHA-256", id);
				}
				if (second) {
					key += digest("MD5", key);
				}
				return answer("0000", key, "");
			});
			server.register(base + "confirmkey" + ext, request -> {
				JSONObject reader = reader(request.get("mac"), request.get("sn"));
				if (reader == null) {
					return answer("0001", "", "nodevice");
				}
				reader.put("registered", true);
				return answer("0000", "", "注册成功");
			});
			server.register(base + "onpower" + ext, request -> reader(request.get("mac"), request.get("sn")) == null
					? answer("0001", "", "nodevice") : answer("0000", "", ""));
		}
		server.register("UnionPayCardv2/unionpayunify/getauth.do", request -> {
			if (!Boolean.TRUE.equals(request.signatureValid)) {
				return answer("9999", "", "签名错误");
			}
			JSONArray cards = ble().getJSONArray("etcCards");
			for (int i = 0; i < cards.length(); i++) {
				JSONObject card = cards.getJSONObject(i);
				if (card.getString("cardNo").equals(request.get("cardinfo"))) {
					// the load command for the balance the card reported, by card number
					long fen = Math.round(Double.parseDouble(request.get("cardbalance")) * 100);
					String cmd = "805000020B01" + String.format("%08X", fen) + card.getString("terminal");
					return answer("0000", cmd, "授权成功");
				}
			}
			return answer("0001", "", "无此卡");
		});
	}

	private JSONObject ble() throws Exception {
		return server.data.root.getJSONObject("ble");
	}

	private String secret() throws Exception {
		return ble().getString("secret");
	}

	private JSONObject reader(String mac, String sn) throws Exception {
		JSONArray readers = ble().getJSONArray("readers");
		for (int i = 0; i < readers.length(); i++) {
			JSONObject reader = readers.getJSONObject(i);
			if (reader.getString("mac").equalsIgnoreCase(mac) && reader.getString("sn").equals(sn)) {
				return reader;
			}
		}
		return null;
	}

	static String answer(String code, String data, String msg) throws Exception {
		return new JSONObject().put("code", code).put("data", data).put("msg", msg).toString();
	}

	static String digest(String algorithm, String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
