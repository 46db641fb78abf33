/*
 * Stand-in for the card-reader (ipos) server: checks a reader's serial (snVerify.do), issues the
 * reader key of a registration (getMkeyInfo.do) and records it once the reader holds it
 * (confirmMkey.do), and answers the reader check before a card is read (gouDianVerify.do) with the
 * power-on parameter of a registered reader. Known readers are data.json "readers" (serial to
 * owner's mobile and key; no key: not registered).
 */
package stubs.server;

import static stubs.server.BackendServer.reply;

import org.json.JSONObject;

import stubs.meter.MeterAdapter;

public class IposService {

	private final JSONObject readers;

	public IposService(BackendServer server) {
		readers = server.data.root.optJSONObject("readers");
		server.register("ipos/snVerify.do", r -> snVerify(r.get("sn")));
		server.register("ipos/getMkeyInfo.do", r -> mkeyInfo(r.get("sn"), r.get("mobile")));
		server.register("ipos/confirmMkey.do", r -> confirmMkey(r.get("sn"), r.get("mobile")));
		server.register("ipos/gouDianVerify.do", r -> verify(r.get("sn")));
	}

	private String snVerify(String sn) throws Exception {
		if (sn == null || !readers.has(sn)) {
			return reply("0001", "设备不存在，请确认设备识别码").toString();
		}
		return reply("0000", "设备验证成功").toString();
	}

	private String mkeyInfo(String sn, String mobile) throws Exception {
		if (sn == null || !readers.has(sn)) {
			return reply("0001", "设备不存在，请确认设备识别码").put("data", "").toString();
		}
		String key = MeterAdapter.random(16);
		readers.getJSONObject(sn).put("newKey", key).put("newMobile", mobile);
		return reply("0000", "密钥获取成功").put("data", key).toString();
	}

	private String confirmMkey(String sn, String mobile) throws Exception {
		JSONObject reader = sn == null ? null : readers.optJSONObject(sn);
		if (reader == null || !reader.has("newKey") || !reader.getString("newMobile").equals(mobile)) {
			return reply("0001", "设备注册失败，请重新注册").toString();
		}
		reader.put("key", reader.remove("newKey")).put("mobile", reader.remove("newMobile"));
		return reply("0000", "设备注册成功").toString();
	}

	private String verify(String sn) throws Exception {
		JSONObject reader = sn == null ? null : readers.optJSONObject(sn);
		if (reader == null) {
			return reply("0001", "设备不存在，请确认设备识别码").toString();
		}
		if (!reader.has("key")) {
			return reply("0002", "设备未注册，请先注册设备").toString();
		}
		// the power-on parameter: the first 12 bytes of the reader's key
		return reply("0000", "设备验证成功").put("data", reader.getString("key").substring(0, 24)).toString();
	}
}
