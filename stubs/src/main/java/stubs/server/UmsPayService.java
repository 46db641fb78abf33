/*
 * Stand-in for the UMS pay server of the embedded pay plug-in (umspaysh/umsServer). It answers the
 * plug-in's signed <umspay applicationId="..."> requests in the reply XML the plug-in reads, signed
 * the way the plug-in checks it (HMAC-SHA256 of the message in a <sign> element): order check and
 * config (001010), register (001020), login (001030), SMS code (001040), card type (001060),
 * merchant order (002010), payment (002020), change or reset password (003010), change phone
 * (003020), orders (003030), bind, list and unbind cards (004020/004030/004040). State is
 * stubs/data.json "ums": users with their bound cards and orders, bank cards with PIN and reserved
 * phone, card BINs, and the RSA key whose public half is handed out for passwords, PINs and track 2.
 * Merchant orders are the back-end's "payOrders" (getUmsPayData.do). A payment answers unpaid (1018)
 * unless a test marked the order paid (UnifyService.markPaid). SMS codes go to an inbox that a test
 * reads as the phone would (smsCode). It also serves the user agreement page (Info/1113148).
 */
package stubs.server;

import android.util.Base64;

import static stubs.server.BackendServer.now;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import stubs.card.SimCard;

public class UmsPayService {

	private static UmsPayService running;
	private final BackendServer server;
	private final SecureRandom random = new SecureRandom();

	public UmsPayService(BackendServer server) {
		this.server = server;
		running = this;
		server.register("umspaysh/umsServer", this::serve);
		server.register("Info/1113148", this::agreement);
	}

	/** Test-only: the SMS code last sent to this phone, as the phone shows it. */
	public static String smsCode(String phone) {
		synchronized (running.server.data) {
			try {
				return running.ums().getJSONObject("sms").optString(phone, null);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private String serve(BackendServer.Request request) throws Exception {
		String body = request.body;
		int start = body.lastIndexOf("<sign>");
		int end = body.lastIndexOf("</sign>");
		if (start < 0 || end < start || !mac(body.substring(0, start) + body.substring(end + 7)).equals(body.substring(start + 6, end))) {
			return answer("9001", "报文签名错误", "");
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body.getBytes("UTF-8"))).getDocumentElement();
		Map<String, String> f = new HashMap<String, String>();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				f.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
			}
		}
		String appId = root.getAttribute("applicationId");
		if (appId.equals("001010")) {
			return orderCheck();
		} else if (appId.equals("001020")) {
			return register(f);
		} else if (appId.equals("001030")) {
			return login(f);
		} else if (appId.equals("001040")) {
			return sms(f);
		} else if (appId.equals("001060")) {
			return cardType(f);
		} else if (appId.equals("002010")) {
			return merchantOrder(f);
		} else if (appId.equals("002020")) {
			return pay(f);
		} else if (appId.equals("003010")) {
			return f.containsKey("tagType") ? resetPassword(f) : changePassword(f);
		} else if (appId.equals("003020")) {
			return changeMobile(f);
		} else if (appId.equals("003030")) {
			return orders(f);
		} else if (appId.equals("004020")) {
			return bind(f);
		} else if (appId.equals("004030")) {
			return cards(user(f.get("loginNum")));
		} else if (appId.equals("004040")) {
			return unbind(f);
		}
		return answer("9002", "不支持的交易", "");
	}

	/** The user agreement page the register screen links to. */
	private String agreement(BackendServer.Request request) throws Exception {
		request.contentType = "text/html;charset=UTF-8";
		return "<html><head><meta charset=\"UTF-8\"><title>用户协议</title></head><body><h3>用户服务协议</h3>"
				+ "<p>注册即表示您已阅读并同意本协议。</p></body></html>";
	}

	private String orderCheck() throws Exception {
		String key = ums().getJSONObject("rsa").getString("public");
		String config = "<config version=\"1.0\">" + el("frontPubKey", key) + el("umsPinPubKey", key)
				+ el("umsPassPubKey", key) + "</config>";
		return answer("0000", "成功", el("sessionId", digits(20)) + el("configFile", config));
	}

	private String register(Map<String, String> f) throws Exception {
		String phone = f.get("loginName");
		if (userByName(phone) != null) {
			return answer("1002", "该手机号码已注册", "");
		}
		boolean verified = f.get("mobileMac").length() == 0 ? ums().getJSONObject("verified").has(phone)
				: f.get("mobileMac").equals(smsCode(phone));
		if (!verified) {
			return answer("1003", "短信验证码错误", "");
		}
		JSONArray users = ums().getJSONArray("users");
		users.put(new JSONObject().put("loginName", phone).put("password", text(f.get("passWord")))
				.put("loginNum", "" + (100001 + users.length())).put("userName", "").put("idType", "01").put("idNo", "")
				.put("cards", new JSONArray()).put("orders", new JSONArray()));
		return answer("0000", "注册成功", "");
	}

	private String login(Map<String, String> f) throws Exception {
		JSONObject user = userByName(f.get("loginName"));
		if (user == null || !user.getString("password").equals(text(f.get("passWord")))) {
			return answer("1001", "用户名或密码错误", "");
		}
		String detail = "";
		JSONArray cards = user.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			detail += cardDetail(cards.getJSONObject(i));
		}
		return answer("0000", "登录成功", el("loginName", user.getString("loginName"))
				+ el("loginNum", user.getString("loginNum")) + el("userName", user.getString("userName"))
				+ el("random", digits(16)) + el("idType", user.getString("idType")) + el("idNo", user.getString("idNo"))
				+ el("boxSid", user.getString("loginNum")) + detail);
	}

	private String sms(Map<String, String> f) throws Exception {
		String phone = f.get("mobileNumber");
		if (!phone.matches("1[0-9]{10}")) {
			return answer("1007", "手机号码有误", "");
		}
		String code = digits(6);
		ums().getJSONObject("sms").put(phone, code);
		return answer("0000", "短信验证码已发送", el("mobileMac", Base64.encodeToString(
				MessageDigest.getInstance("SHA-256").digest(code.getBytes("UTF-8")), Base64.NO_WRAP)));
	}

	private String cardType(Map<String, String> f) throws Exception {
		JSONArray bin = bin(f.get("pan"));
		if (bin == null) {
			return answer("2001", "暂不支持该银行卡", "");
		}
		return answer("0000", "成功", el("cardType", bin.getString(1)) + el("bankName", bin.getString(0)));
	}

	private String merchantOrder(Map<String, String> f) throws Exception {
		JSONObject order = order(f);
		if (order == null) {
			return answer("3001", "商户订单校验失败", "");
		}
		return answer("0000", "成功", orderFields(order));
	}

	private String pay(Map<String, String> f) throws Exception {
		JSONObject order = order(f);
		if (order == null) {
			return answer("3001", "商户订单校验失败", "");
		}
		String payType = f.get("payType");
		JSONObject user = user(f.get("loginNum"));
		String pan = payType.equals("0") ? panOf(f.get("Track2")) : f.get("pan");
		JSONObject card = bankCard(pan);
		if (card == null) {
			return answer("2002", "卡号有误", "");
		}
		if (payType.equals("0")) {
			if (user == null || bound(user, pan) < 0) {
				return answer("2003", "该卡未绑定", "");
			}
		} else {
			if (!card.getString("phone").equals(f.get("mobileNumber"))) {
				return answer("2004", "银行预留手机号码有误", "");
			}
			if (!f.get("mobileMac").equals(smsCode(f.get("mobileNumber")))) {
				return answer("1003", "短信验证码错误", "");
			}
			ums().getJSONObject("verified").put(f.get("mobileNumber"), true);
		}
		if (payType.equals("2")) {
			if (!card.getString("expiry").equals(text(f.get("panDate"))) || !card.getString("cvn2").equals(text(f.get("cvn2")))) {
				return answer("2005", "信用卡有效期或CVN2有误", "");
			}
		} else if (!card.getString("pin").equals(pin(f.get("pin")))) {
			return answer("99155", "密码错误", "");
		}
		boolean paid = "8".equals(order.getString("state"));
		if (user != null) {
			user.getJSONArray("orders").put(new JSONObject().put("merchantName", ums().getString("merchant"))
					.put("merchantOrderId", order.getString("payOrderNo")).put("merchantOrderTime", now("yyyyMMddHHmmss"))
					.put("merchantOrderAmt", order.getString("payAmt")).put("payStatus", paid ? "01" : "02")
					.put("merchantOrderDesc", desc(order)));
			user.put("lastCard", pan);
		}
		return answer(paid ? "0000" : "1018", paid ? "支付成功" : "订单未支付", orderFields(order));
	}

	private String changePassword(Map<String, String> f) throws Exception {
		JSONObject user = user(f.get("loginNum"));
		if (user == null || !user.getString("password").equals(text(f.get("oldPassWord")))) {
			return answer("1001", "原密码错误", "");
		}
		if (!f.get("mobileMac").equals(smsCode(user.getString("loginName")))) {
			return answer("1003", "短信验证码错误", "");
		}
		user.put("password", text(f.get("newPassWord")));
		return answer("0000", "密码修改成功", "");
	}

	private String resetPassword(Map<String, String> f) throws Exception {
		JSONObject user = userByName(f.get("mobileNumber"));
		String proof = user == null ? "" : f.get("tagType").equals("01") ? user.getString("idNo") : user.optString("lastCard");
		if (proof.length() < 4 || !proof.endsWith(f.get("tagValue"))) {
			return answer("1004", "身份验证失败", "");
		}
		user.put("password", text(f.get("newPassWord")));
		return answer("0000", "密码重置成功，请重新登录", "");
	}

	private String changeMobile(Map<String, String> f) throws Exception {
		JSONObject user = user(f.get("loginNum"));
		if (user == null || !f.get("mobileMac").equals(smsCode(user.getString("loginName")))) {
			return answer("1003", "短信验证码错误", "");
		}
		if (userByName(f.get("newMobileNumber")) != null) {
			return answer("1002", "该手机号码已注册", "");
		}
		user.put("loginName", f.get("newMobileNumber"));
		return answer("0000", "手机号码修改成功，请重新登录", "");
	}

	private String orders(Map<String, String> f) throws Exception {
		JSONObject user = user(f.get("loginNum"));
		if (user == null) {
			return answer("1005", "用户不存在", "");
		}
		JSONArray orders = user.getJSONArray("orders");
		int size = Integer.parseInt(f.get("pageSize"));
		int from = (Integer.parseInt(f.get("pageNum")) - 1) * size;
		String list = "";
		for (int i = orders.length() - 1 - from; i >= 0 && i > orders.length() - 1 - from - size; i--) {
			JSONObject o = orders.getJSONObject(i);
			list += "<orderInfo>" + el("merchantName", o.getString("merchantName"))
					+ el("merchantOrderId", o.getString("merchantOrderId")) + el("merchantOrderTime", o.getString("merchantOrderTime"))
					+ el("merchantOrderAmt", o.getString("merchantOrderAmt")) + el("payStatus", o.getString("payStatus"))
					+ el("merchantOrderDesc", o.getString("merchantOrderDesc")) + "</orderInfo>";
		}
		return answer("0000", "成功", el("orderCount", "" + orders.length()) + list);
	}

	private String bind(Map<String, String> f) throws Exception {
		JSONObject user = user(f.get("loginNum"));
		if (user == null) {
			return answer("1005", "用户不存在", "");
		}
		String pan = f.get("pan").length() >= 13 ? f.get("pan") : panOf(f.get("Track2"));
		if (bin(pan) == null) {
			return answer("2001", "暂不支持该银行卡", "");
		}
		if (bound(user, pan) >= 0) {
			return answer("99071", "该银行卡已绑定", "");
		}
		JSONArray cards = user.getJSONArray("cards");
		if (cards.length() >= 10) {
			return answer("2006", "绑卡数量已达上限", "");
		}
		if (user.getString("idNo").length() == 0) {
			if (f.get("idNo").length() == 0 || f.get("userName").length() == 0) {
				return answer("1006", "请输入姓名和身份证号码", "");
			}
			user.put("idNo", f.get("idNo")).put("userName", f.get("userName"));
		}
		cards.put(new JSONObject().put("pan", pan).put("time", now("yyyyMMddHHmmss")).put("transCount", "0").put("cardAlias", ""));
		return answer("0000", "绑卡成功", "");
	}

	private String cards(JSONObject user) throws Exception {
		if (user == null) {
			return answer("1005", "用户不存在", "");
		}
		String detail = "";
		JSONArray cards = user.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			detail += cardDetail(cards.getJSONObject(i));
		}
		return answer("0000", "成功", detail);
	}

	private String unbind(Map<String, String> f) throws Exception {
		JSONObject user = user(f.get("loginNum"));
		int at = user == null ? -1 : bound(user, f.get("pan"));
		if (at < 0) {
			return answer("2003", "该卡未绑定", "");
		}
		user.getJSONArray("cards").remove(at);
		return answer("0000", "解绑成功", "");
	}

	/** The merchant order the request names, if its signature (cerSign) is the back-end's. */
	private JSONObject order(Map<String, String> f) throws Exception {
		JSONObject orders = server.data.root.getJSONObject("payOrders");
		for (Iterator<String> it = orders.keys(); it.hasNext();) {
			JSONObject order = orders.getJSONObject(it.next());
			if (order.getString("transId").equals(f.get("transId")) && order.optString("chrCode").equals(f.get("chrCode"))) {
				return UnifyService.sign(order).equals(f.get("cerSign")) ? order : null;
			}
		}
		return null;
	}

	private String orderFields(JSONObject order) throws Exception {
		return el("merchantName", ums().getString("merchant")) + el("merchantOrderId", order.getString("payOrderNo"))
				+ el("merchantOrderTime", order.getString("orderDate") + order.getString("ordertime")) + el("merchantOrderAmt", order.getString("payAmt"))
				+ el("merchantOrderDesc", desc(order));
	}

	private static String desc(JSONObject order) throws JSONException {
		return order.optString("orderDesc").length() > 0 ? order.getString("orderDesc") : "电费 户号" + order.getString("consNo");
	}

	private String cardDetail(JSONObject bound) throws Exception {
		JSONArray bin = bin(bound.getString("pan"));
		return "<cardDetail>" + el("pan", bound.getString("pan")) + el("time", bound.getString("time"))
				+ el("transCount", bound.getString("transCount")) + el("cardAlias", bound.getString("cardAlias"))
				+ el("cardType", bin.getString(1)) + el("bankName", bin.getString(0)) + "</cardDetail>";
	}

	private JSONObject ums() throws JSONException {
		return server.data.root.getJSONObject("ums");
	}

	private JSONObject user(String loginNum) throws JSONException {
		return find(ums().getJSONArray("users"), "loginNum", loginNum);
	}

	private JSONObject userByName(String loginName) throws JSONException {
		return find(ums().getJSONArray("users"), "loginName", loginName);
	}

	private JSONObject bankCard(String pan) throws JSONException {
		return find(ums().getJSONArray("cards"), "pan", pan);
	}

	private static JSONObject find(JSONArray list, String name, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(name).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static int bound(JSONObject user, String pan) throws JSONException {
		JSONArray cards = user.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).getString("pan").equals(pan)) {
				return i;
			}
		}
		return -1;
	}

	/** Bank name and card type (01 debit, 02 credit) by the card's first six digits. */
	private JSONArray bin(String pan) throws JSONException {
		return pan == null || pan.length() < 10 ? null : ums().getJSONObject("bins").optJSONArray(pan.substring(0, 6));
	}

	private String panOf(String track2) throws Exception {
		String track = text(track2);
		return track.indexOf('=') > 0 ? track.substring(0, track.indexOf('=')) : "";
	}

	/** The PIN digits of a BCD PIN block (length byte, digits, F padding). */
	private String pin(String encrypted) throws Exception {
		byte[] block = decrypt(encrypted);
		if (block.length != 8) {
			return "";
		}
		String digits = SimCard.hex(block).substring(2);
		return digits.substring(0, Math.min(block[0], digits.length()));
	}

	private String text(String encrypted) throws Exception {
		return new String(decrypt(encrypted), "UTF-8");
	}

	private byte[] decrypt(String encrypted) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
					Base64.decode(ums().getJSONObject("rsa").getString("private"), Base64.DEFAULT))));
			return cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
		} catch (Exception e) {
			return new byte[0];
		}
	}

	private String answer(String code, String desc, String fields) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay>" + fields + el("respCode", code)
				+ el("respDesc", desc) + "</umspay>";
		return xml.substring(0, xml.length() - 9) + "<sign>" + mac(xml) + "</sign></umspay>";
	}

	private String mac(String message) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(ums().getString("macKey").getBytes("UTF-8"), "HmacSHA256"));
		return Base64.encodeToString(mac.doFinal(message.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	private String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

}
