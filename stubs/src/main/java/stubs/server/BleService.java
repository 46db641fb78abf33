/*
 * Stand-in for the Bluetooth reader key server (key download "saltMD5Servlet", registration
 * "confirmkey", "onpower", and their ".shtml" twins of the second key server) and the ETC card
 * authorization server (getauth.do). Readers are known by MAC and name (data.json "ble").
 * A reader's key is computed from the server secret, its MAC and name: a 32-digit check value,
 * followed (firmware other than 1.5) by 64 digits of session key material, and 32 more on the
 * second server. Also the 485 adapters' device info ("eleccollect/meterproduct"), the meters' ESAM
 * key server ("lanya/fd": session set-up, session data, data check, key update) and meter command
 * server ("Elecreply/program": security authentication, relay close, recharge), from "adapters" and
 * "meters", with the ciphers of stubs.meter.MeterAdapter.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;

import stubs.card.SimCard;
import stubs.meter.MeterAdapter;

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
		meterServers(server);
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

	/** The 485 adapters' device info server, the ESAM key server and the meter command server. */
	private void meterServers(BackendServer server) {
		server.register("eleccollect/meterproduct/getDeviceInfo.do", request -> {
			JSONArray adapters = ble().getJSONArray("adapters");
			for (int i = 0; i < adapters.length(); i++) {
				JSONObject adapter = adapters.getJSONObject(i);
				if (adapter.getString("mac").equalsIgnoreCase(request.get("mac"))) {
					return new JSONObject().put("code", "0000").put("data", new JSONObject().put("deviceInfo", adapter.getString("deviceInfo"))
							.put("check", adapter.getString("check")).put("encryptedApdu", MeterAdapter.frame("AAAAAAAAAAAA", "13", ""))).toString();
				}
			}
			return answer("0001", "", "nodevice");
		});
		server.register("lanya/fd/InitSession.do", request -> {
			JSONObject meter = meter("esamId", request.get("esanData").substring(10, 26));
			String random1 = MeterAdapter.random(8);
			String session = MeterAdapter.sm4(true, meter.getString("esamKey"), random1);
			return esam(new JSONObject().put("OutSessionData", session).put("OutMAC", MeterAdapter.mac(meter.getString("esamKey"), session)).put("OutRand1", random1));
		});
		server.register("lanya/fd/VerifySession.do", request -> {
			String key = meter("esamId", request.get("esamId")).getString("esamKey");
			String in = request.get("InSessionData");
			String iv = request.get("random1") + MeterAdapter.sm4(false, key, in).substring(0, 16);
			if (!MeterAdapter.mac(MeterAdapter.sm4(true, key, iv), in).equalsIgnoreCase(request.get("InMAC"))) {
				return esam(new JSONObject().put("result", "1"));
			}
			return esam(new JSONObject().put("OutSessionIV", iv));
		});
		server.register("lanya/fd/GetSessionData.do", request -> {
			String session = session(request);
			String out = MeterAdapter.sm4(true, session, request.get("inData"));
			return esam(new JSONObject().put("OutData", out).put("OutMAC", MeterAdapter.mac(session, out)));
		});
		server.register("lanya/fd/VerifyData.do", request -> {
			String session = session(request);
			if (!MeterAdapter.mac(session, request.get("inData")).equalsIgnoreCase(request.get("inMAC"))) {
				return esam(new JSONObject().put("result", "1"));
			}
			return esam(new JSONObject().put("OutData", MeterAdapter.strip(MeterAdapter.sm4(false, session, request.get("inData")))));
		});
		server.register("lanya/fd/GetTrmKeyData.do", request -> {
			String session = session(request);
			String key = MeterAdapter.random(16);
			meter("esamId", request.get("esamId")).put("esamKey", key);
			String out = MeterAdapter.sm4(true, session, key);
			return esam(new JSONObject().put("OutData", out).put("OutMAC", MeterAdapter.mac(session, out)));
		});
		server.register("Elecreply/program/meterAuth.do", request -> {
			JSONObject meter = meter("meterNo", request.get("meterNo"));
			return command(meter, "03", "070000FF" + MeterAdapter.mac(meter.getString("meterKey"), meter.getString("meterNo")));
		});
		server.register("Elecreply/program/fdhezha.do", request -> {
			JSONObject meter = meter("meterNo", request.get("meterNo"));
			if (!meter.getString("esamId").equalsIgnoreCase(request.get("meterEsamid"))) {
				return answer("0002", "", "电表安全模块不符");
			}
			String time = request.get("meterTime");
			return command(meter, "1C", "1B" + time + MeterAdapter.mac(meter.getString("meterKey"), request.get("random2") + time));
		});
		server.register("Elecreply/program/meterRecharge.do", request -> {
			JSONObject meter = meter("meterNo", request.get("meterNo"));
			String amount = String.format("%08X", Integer.parseInt(request.get("amt")));
			String times = String.format("%08X", Integer.parseInt(request.get("count"), 16) + 1);
			return command(meter, "03", "070102FF" + amount + times + MeterAdapter.mac(meter.getString("meterKey"), request.get("random") + amount + times));
		});
	}

	private JSONObject meter(String field, String value) throws Exception {
		JSONArray meters = ble().getJSONArray("meters");
		for (int i = 0; i < meters.length(); i++) {
			if (meters.getJSONObject(i).getString(field).equalsIgnoreCase(value)) {
				return meters.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("no meter " + value);
	}

	/** The ESAM session key of the session the IV names. */
	private String session(BackendServer.Request request) throws Exception {
		return MeterAdapter.sm4(true, meter("esamId", request.get("esamId")).getString("esamKey"), request.get("InSessionIV"));
	}

	private static String esam(JSONObject data) throws Exception {
		if (!data.has("result")) {
			data.put("result", "0");
		}
		return new JSONObject().put("resdata", new JSONObject().put("code", "0000").put("data", data)).toString();
	}

	private static String command(JSONObject meter, String control, String data) throws Exception {
		return answer("0000", MeterAdapter.frame(meter.getString("address"), control, data), "");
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
		return SimCard.hex(MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8")));
	}
}
