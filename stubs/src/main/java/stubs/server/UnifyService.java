/*
 * Stand-in for the purchase and UMS order servers: card purchase query (getQuery.do), write-off with
 * the card's write data (getBuy.do, getBuy2.do), re-writing the last purchase (getWrite.do), orders
 * for the UMS web cashier and POS scan pay (getUmsPayData.do, getPosPayData.do, scanPay.do), order
 * state (queryUmsPayData.do), a consumer's paid orders (getUmsOrder.do), the pay limits
 * (getvalue.do) and the web cashier's pages. Consumers are found by their card (data.json "cards",
 * consumer number in EF1); the write keys and MACs are made with the card's key as stubs.card.SimCard
 * checks them. An order that names no merchant gets the UMS merchant's id (data.json "ums" "merId").
 * Every order starts unpaid; only a test's call of markPaid pays one.
 */
package stubs.server;

import static stubs.server.BackendServer.now;
import static stubs.server.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Iterator;

import stubs.card.SimCard;

public class UnifyService {

	private static UnifyService running;
	private final BackendServer server;
	private int seq;

	public UnifyService(BackendServer server) {
		this.server = server;
		running = this;
		server.register("getQuery.do", this::query);
		server.register("getBuy.do", request -> new JSONObject().put("body", buy(request)).toString());
		server.register("getBuy2.do", request -> wrap(buy(request), "0011"));
		server.register("getWrite.do", this::write);
		server.register("getUmsPayData.do", request -> order(request, "umspay"));
		server.register("getPosPayData.do", request -> order(request, "pospay"));
		server.register("scanPay.do", this::scanPay);
		server.register("queryUmsPayData.do", this::state);
		server.register("getUmsOrder.do", this::paidOrders);
		server.register("getvalue.do", this::values);
		server.register("umsFrontWebQmjf/umspay", this::cashier);
		server.register("umsFrontWebQmjf/backSuccessPage", this::cashier);
		server.register("UnionPayCardv2/test.html", request -> page(request, "返回商户", "<p>支付页面已关闭</p>"));
	}

	/** Test-only: the payer paid this order (state "8", settled today); an order not placed here is made. */
	public static void markPaid(String payOrderNo) {
		synchronized (running.server.data) {
			try {
				JSONObject order = running.orders().optJSONObject(payOrderNo);
				if (order == null) {
					order = running.newOrder(payOrderNo, "");
				}
				order.put("state", "8").put("isPay", "1").put("liqDate", now("yyyyMMdd"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private String query(BackendServer.Request request) throws Exception {
		String file1 = "" + request.get("file1");
		JSONObject card = file1.length() < 16 ? null : cardOf(file1.substring(file1.length() - 16, file1.length() - 6));
		if (card == null) {
			return reply("2002", "未查询到该电卡的用户信息", "");
		}
		String file2 = "" + request.get("file2");
		String file4 = "" + request.get("file4");
		if (file2.length() != 16 || file4.length() < 12) {
			return reply("2003", "电卡数据有误", "");
		}
		if (Integer.parseInt(file2.substring(12), 16) > Integer.parseInt(file4.substring(0, 4), 16)) {
			return reply("1209", "电卡未插表，请先上表", "");
		}
		card.put("read3", request.get("file3")).put("read4", file4).put("read5", request.get("file5"));
		JSONObject values = server.data.root.getJSONObject("payValues");
		String price = card.getString("price");
		JSONObject body = head("01", nextTrace(), "0000", "查询成功")
				.put("batchNo", now("yyyyMMdd"))
				.put("orgNo", card.getString("orgNo"))
				.put("orgName", card.getString("orgName"))
				.put("consNo", card.getString("consNo"))
				.put("consName", card.getString("consName"))
				.put("price", price).put("JPrice", price).put("FPrice", price).put("PPrice", price).put("GPrice", price)
				.put("meterType", "1")
				.put("prePQ", card.getString("arrears"))
				.put("downBuyPQ", values.getString("paytopnum"))
				.put("upBuyPQ", values.getString("paybottomnum"))
				.put("cardNo", card.getString("serial"))
				.put("buyNum", "" + Integer.parseInt(file2.substring(12), 16))
				.put("prepayBal", yuan(Integer.parseInt(file4.substring(4, 12), 16)))
				.put("meterID", card.getString("meterID"))
				.put("preAmt", yuan(Integer.parseInt(file2.substring(0, 8), 16)))
				.put("ifMeter", "1");
		return wrap(body, "");
	}

	/** Write-off of a paid order; again for the same order it gives the same purchase's data anew. */
	private JSONObject buy(BackendServer.Request request) throws Exception {
		String consNo = "" + request.get("consNo");
		String traceNo = "" + request.get("traceNo");
		JSONObject card = card(request.get("cardSerialNo"));
		if (card == null || !consNo.equals(card.getString("consNo"))) {
			return head("02", traceNo, "3002", "电卡与用户不符");
		}
		JSONObject order = orders().optJSONObject(consNo + "-" + traceNo);
		if (order == null || !"8".equals(order.getString("state"))) {
			return head("02", traceNo, "3001", "订单未支付，不能销账");
		}
		String amount = "" + request.get("rcvAmt");
		if (order.getString("payAmt").length() > 0 && !order.getString("payAmt").equals(amount)) {
			return head("02", traceNo, "3003", "销账金额与订单金额不符");
		}
		JSONObject purchase = card.optJSONObject("purchase");
		if ("0".equals(order.getString("isEnd"))) {
			int count = card.getInt("buyNum") + 1;
			purchase = new JSONObject().put("amount", Integer.parseInt(amount)).put("count", count)
					.put("payOrderNo", order.getString("payOrderNo"));
			card.put("buyNum", count).put("purchase", purchase);
			order.put("isEnd", "1").put("bankAcctDate", "" + request.get("bankAcctDate"))
					.put("cardSerialNo", card.getString("serial"));
		} else if (purchase == null || !purchase.getString("payOrderNo").equals(order.getString("payOrderNo"))) {
			return head("02", traceNo, "3004", "该订单已销账");
		}
		return writeData(card, purchase, request.get("cardRandomNo"), traceNo);
	}

	private String write(BackendServer.Request request) throws Exception {
		JSONObject card = card(request.get("cardSerialNo"));
		if (card == null) {
			return reply("2002", "未查询到该电卡的用户信息", "");
		}
		JSONObject purchase = card.optJSONObject("purchase");
		String file2 = "" + request.get("file2");
		if (purchase == null) {
			return reply("1001", "该电卡没有可补写的购电记录", "");
		}
		if (file2.length() == 16 && Integer.parseInt(file2.substring(12), 16) >= purchase.getInt("count")) {
			return reply("1002", "该电卡已写入最近一次购电，无需补写", "");
		}
		return wrap(writeData(card, purchase, request.get("cardRandomNo"), nextTrace()), "");
	}

	/** The card's files after the purchase, each with its MAC, and the three keys, for this random. */
	private JSONObject writeData(JSONObject card, JSONObject purchase, String random, String traceNo) throws Exception {
		if (random == null || !random.matches("[0-9A-Fa-f]{16}")) {
			return head("02", traceNo, "3005", "电卡随机数有误");
		}
		String key = card.getString("key");
		int amount = purchase.getInt("amount");
		String ef3 = file(card, "3", 258);
		String ef4 = file(card, "4", 258);
		return head("02", traceNo, "0000", "销账成功")
				.put("purpTimes", "" + purchase.getInt("count"))
				.put("writeAmt", "" + amount)
				.put("preAmt", yuan(amount))
				.put("file1", sm(key, random, "04D6810031", file(card, "1", 45)))
				.put("file2", sm(key, random, "04D682000C", String.format("%08X0000%04X", amount, purchase.getInt("count"))))
				.put("file31", sm(key, random, "04D6830084", ef3.substring(0, 256)))
				.put("file32", sm(key, random, "04D6838086", ef3.substring(256)))
				.put("file41", sm(key, random, "04D6840084", ef4.substring(0, 256)))
				.put("file42", sm(key, random, "04D6848086", ef4.substring(256)))
				.put("file5", sm(key, random, "04D6850035", file(card, "5", 49)))
				.put("skey1", SimCard.cryptogram(key, random, 1))
				.put("skey2", SimCard.cryptogram(key, random, 3))
				.put("skey3", SimCard.cryptogram(key, random, 4));
	}

	private String order(BackendServer.Request request, String channel) throws Exception {
		String payOrderNo = request.get("payOrderNo");
		String payAmt = "" + request.get("payAmt");
		if (payOrderNo == null || payOrderNo.indexOf('-') <= 0 || !payAmt.matches("[1-9][0-9]*")) {
			return reply("0001", "下单参数有误", "");
		}
		JSONObject order = orders().optJSONObject(payOrderNo);
		if (order != null && "8".equals(order.getString("state"))) {
			return reply("0033", "该订单已支付，请勿重复下单", "");
		}
		order = newOrder(payOrderNo, payAmt);
		for (String name : new String[] { "userName", "areaCode", "orgNo", "meterID", "cardSerialNo", "userType",
				"loginName", "merId", "merTermId", "merTermType", "batchNo" }) {
			if (request.get(name) != null) {
				order.put(name, request.get(name));
			}
		}
		order.put("payChannel", request.get("payChannel") != null ? request.get("payChannel") : channel);
		if (channel.equals("pospay")) {
			return reply("0000", "下单成功", payOrderNo);
		}
		String chrCode = now("yyyyMMddHHmmss");
		order.put("chrCode", chrCode);
		return reply("0000", "下单成功", sign(order) + "|" + chrCode + "|" + order.getString("transId") + "|" + order.getString("merId"));
	}

	private JSONObject newOrder(String payOrderNo, String payAmt) throws JSONException {
		JSONObject order = new JSONObject();
		for (String name : new String[] { "areaCode", "bankAcctDate", "cardSerialNo", "isCharge", "isTimeOut", "liqDate",
				"loginName", "merId", "merTermId", "merTermType", "meterID", "orgNo", "orderDesc", "userName", "userType" }) {
			order.put(name, "");
		}
		order.put("merId", server.data.root.getJSONObject("ums").getString("merId"));
		String time = now("yyyyMMddHHmmss");
		order.put("payOrderNo", payOrderNo).put("merOrderId", payOrderNo).put("payAmt", payAmt)
				.put("consNo", payOrderNo.substring(0, Math.max(0, payOrderNo.indexOf('-'))))
				.put("state", "6").put("isPay", "0").put("isEnd", "0").put("isCharge", "0").put("isTimeOut", "0")
				.put("ordertime", time.substring(8)).put("orderDate", time.substring(0, 8)).put("effectiveTime", time)
				.put("transId", "T" + time + nextTrace()).put("transType", "01");
		orders().put(payOrderNo, order);
		return order;
	}

	private String scanPay(BackendServer.Request request) throws Exception {
		JSONObject order = orders().optJSONObject("" + request.get("payOrderNo"));
		String payCode = "" + request.get("payCode");
		if (order == null) {
			return reply("0001", "订单不存在", "");
		}
		if (!payCode.matches("1[0-5][0-9]{16}|(2[5-9]|30)[0-9]{14,22}")) {
			return reply("0005", "付款码无效", "");
		}
		order.put("payCode", payCode);
		if (!"8".equals(order.getString("state"))) {
			return reply("0006", "等待用户支付，请稍后查询订单", "");
		}
		return reply("0000", "支付成功", order.getString("liqDate"));
	}

	private String state(BackendServer.Request request) throws Exception {
		JSONObject order = orders().optJSONObject("" + request.get("payOrderNo"));
		if (order == null) {
			return reply("0001", "订单不存在", "");
		}
		boolean paid = "8".equals(order.getString("state"));
		return new JSONObject().put("code", "0000").put("msg", paid ? "订单已支付" : "订单未支付")
				.put("data", new JSONObject().put("state", order.getString("state")).put("liqDate", order.getString("liqDate")))
				.toString();
	}

	private String paidOrders(BackendServer.Request request) throws Exception {
		JSONArray list = new JSONArray();
		JSONObject orders = orders();
		for (Iterator<String> i = orders.keys(); i.hasNext();) {
			JSONObject order = orders.getJSONObject(i.next());
			if (order.getString("consNo").equals(request.get("consNo")) && "1".equals(order.getString("isPay"))) {
				list.put(order);
			}
		}
		return new JSONObject().put("code", "0000").put("msg", "").put("data", list).toString();
	}

	private String values(BackendServer.Request request) throws Exception {
		JSONObject values = server.data.root.getJSONObject("payValues");
		JSONObject data = new JSONObject();
		for (String name : ("" + request.get("key")).split("\\^")) {
			data.put(name, values.optString(name));
		}
		return reply("0000", "", data.toString());
	}

	/** The web cashier: shows the order; once it is paid, it goes on to the success page. */
	private String cashier(BackendServer.Request request) throws Exception {
		JSONObject order = null;
		for (Iterator<String> i = orders().keys(); i.hasNext();) {
			JSONObject o = orders().getJSONObject(i.next());
			if (o.getString("transId").equals(request.get("tranId"))) {
				order = o;
			}
		}
		if (order == null || !sign(order).equals(request.get("merSign"))) {
			return page(request, "银联收银台", "<p>订单信息有误</p>");
		}
		String back = request.get("url") == null ? "" : "<p><a href=\"" + request.get("url") + "\">返回商户</a></p>";
		String info = "<p>订单号：" + order.getString("payOrderNo") + "</p><p>金额：" + yuan(order.optInt("payAmt")) + " 元</p>";
		if (!"8".equals(order.getString("state"))) {
			return page(request, "银联收银台", info + "<p>订单待支付</p>" + back);
		}
		if (request.path.endsWith("umspay")) {
			String to = "backSuccessPage?tranId=" + order.getString("transId") + "&merSign=" + sign(order);
			return page(request, "银联收银台", "<meta http-equiv=\"refresh\" content=\"0;url=" + to + "\">" + info);
		}
		return page(request, "支付成功", info + "<p>支付成功</p>" + back);
	}

	private static String page(BackendServer.Request request, String title, String body) {
		request.contentType = "text/html;charset=UTF-8";
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>";
	}

	static String sign(JSONObject order) throws Exception {
		String text = order.getString("transId") + "|" + order.optString("chrCode") + "|" + order.getString("payAmt");
		return SimCard.hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
	}

	private JSONObject orders() throws JSONException {
		return server.data.root.getJSONObject("payOrders");
	}

	/** The card with this serial, as the issuer keeps it. */
	private JSONObject card(String serial) throws JSONException {
		JSONArray cards = server.data.root.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).getString("serial").equalsIgnoreCase("" + serial)) {
				return cards.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject cardOf(String consNo) throws JSONException {
		JSONArray cards = server.data.root.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			if (consNo.equals(cards.getJSONObject(i).optString("consNo"))) {
				return cards.getJSONObject(i);
			}
		}
		return null;
	}

	/** A file as issued, with what the card last showed of it laid over, hex of this size. */
	private static String file(JSONObject card, String sfi, int size) throws JSONException {
		StringBuilder hex = new StringBuilder(card.getJSONObject("files").optString(sfi));
		String read = card.optString("read" + sfi);
		if (read.matches("([0-9A-Fa-f]{2})+")) {
			hex.replace(0, Math.min(read.length(), size * 2), read.substring(0, Math.min(read.length(), size * 2)).toUpperCase());
		}
		while (hex.length() < size * 2) {
			hex.append('0');
		}
		return hex.substring(0, size * 2);
	}

	private static String sm(String key, String random, String header, String data) {
		return data + SimCard.mac(key, random, header, data);
	}

	private JSONObject head(String type, String traceNo, String code, String msg) throws JSONException {
		return new JSONObject().put("tranType", type).put("tranDateTime", now("yyyyMMddHHmmss")).put("tranTraceNo", traceNo)
				.put("frontReserve", "").put("returnCode", code).put("returnMsg", msg);
	}

	/** {code, msg, data:"{body}"}; a refused body's code goes outside as errorCode with its message. */
	private static String wrap(JSONObject body, String errorCode) throws JSONException {
		if (!"0000".equals(body.getString("returnCode"))) {
			return reply(errorCode.length() > 0 ? errorCode : body.getString("returnCode"), body.getString("returnMsg"), "");
		}
		return reply("0000", body.getString("returnMsg"), new JSONObject().put("body", body).toString());
	}

	private String nextTrace() {
		return String.format("%012d", ++seq);
	}

	private static String yuan(int fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}
}
