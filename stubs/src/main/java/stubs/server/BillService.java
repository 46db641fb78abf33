/*
 * Stand-in for the bill (no card) payment servers: the write-off of a paid bill order
 * (getAgencyAmt.do: the unpaid bills of the consumer, oldest first, the rest to the prepaid
 * balance), UnionPay orders (getYsfPayData.do, answering the transaction number the UnionPay
 * plug-in takes) and the WeChat mini program's order state (lanya/mdb/queryWXpayStatus.do).
 * State: the back-end's "payOrders" and the "accounts" key of stubs/data.json. Orders start unpaid;
 * only a test's UnifyService.markPaid pays one.
 */
package stubs.server;

import static stubs.server.BackendServer.now;
import static stubs.server.BackendServer.reply;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.TreeSet;

public class BillService {

	private static BillService running;
	private final BackendServer server;
	private int seq;

	public BillService(BackendServer server) {
		this.server = server;
		running = this;
		server.register("unify/getAgencyAmt.do", this::agencyAmt);
		server.register("ysfpay/getYsfPayData.do", this::ysfOrder);
		server.register("lanya/mdb/queryWXpayStatus.do", this::wxState);
	}

	/** The state of the order behind a UnionPay transaction number ("8" paid), null if none has it. */
	public static String ysfState(String tn) {
		synchronized (running.server.data) {
			try {
				JSONObject order = running.orderOfTn(tn);
				return order == null ? null : order.getString("state");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private String agencyAmt(BackendServer.Request request) throws Exception {
		String consNo = "" + request.get("consNo");
		JSONObject order = orders().optJSONObject(consNo + "-" + request.get("tranTraceNo"));
		JSONObject accounts = server.data.root.getJSONObject("accounts");
		JSONObject cons = accounts.getJSONObject("consumers").optJSONObject(consNo);
		if (order == null || !"8".equals(order.getString("state"))) {
			return body(request, "3001", "订单未支付，不能销账");
		}
		if (!order.getString("payAmt").equals(request.get("rcvAmt"))) {
			return body(request, "3003", "销账金额与订单金额不符");
		}
		if ("1".equals(order.getString("isEnd"))) {
			return body(request, "3004", "该订单已销账");
		}
		if (cons == null) {
			return body(request, "3002", "户号不存在");
		}
		long left = Long.parseLong(order.getString("payAmt"));
		JSONObject bills = accounts.getJSONObject("bills").optJSONObject(consNo);
		if (bills != null) {
			TreeSet<String> months = new TreeSet<String>();
			for (Iterator<String> i = bills.keys(); i.hasNext();) {
				months.add(i.next());
			}
			for (String ym : months) {
				JSONObject bill = bills.getJSONObject(ym);
				long pay = Math.min(left, bill.getLong("amt") - bill.getLong("paid"));
				if (pay > 0) {
					bill.put("paid", bill.getLong("paid") + pay);
					left -= pay;
				}
			}
		}
		cons.put("balance", cons.getLong("balance") + left);
		order.put("isEnd", "1").put("bankAcctDate", "" + request.get("bankAcctDate"));
		return body(request, "0000", "销账成功");
	}

	private String ysfOrder(BackendServer.Request request) throws Exception {
		String payOrderNo = request.get("payOrderNo");
		String payAmt = "" + request.get("payAmt");
		if (payOrderNo == null || payOrderNo.indexOf('-') <= 0 || !payAmt.matches("[1-9][0-9]*")) {
			return reply("0001", "下单参数有误", "");
		}
		JSONObject order = orders().optJSONObject(payOrderNo);
		if (order != null && "8".equals(order.getString("state"))) {
			return reply("0033", "该订单已支付，请勿重复下单", "");
		}
		order = new JSONObject();
		for (String name : new String[] { "areaCode", "bankAcctDate", "cardSerialNo", "liqDate", "loginName", "merId",
				"merTermId", "merTermType", "meterID", "orgNo", "orderDesc", "userName", "userType", "batchNo" }) {
			order.put(name, request.get(name) == null ? "" : request.get(name));
		}
		String time = now("yyyyMMddHHmmss");
		String tn = time + String.format("%07d", ++seq);
		order.put("payOrderNo", payOrderNo).put("merOrderId", payOrderNo).put("payAmt", payAmt)
				.put("consNo", payOrderNo.substring(0, payOrderNo.indexOf('-'))).put("payChannel", "ysf").put("tn", tn)
				.put("state", "6").put("isPay", "0").put("isEnd", "0").put("isCharge", "0").put("isTimeOut", "0")
				.put("ordertime", time.substring(8)).put("orderDate", time.substring(0, 8)).put("effectiveTime", time)
				.put("transId", "Y" + tn).put("transType", "01");
		orders().put(payOrderNo, order);
		return reply("0000", "下单成功", tn);
	}

	/** code: the order's state ("8" paid), with its settlement date. */
	private String wxState(BackendServer.Request request) throws Exception {
		JSONObject order = orders().optJSONObject("" + request.get("payOrderNo"));
		if (order == null) {
			return new JSONObject().put("code", "0001").put("msg", "订单不存在").put("liqDate", "").toString();
		}
		return new JSONObject().put("code", order.getString("state")).put("msg", "")
				.put("liqDate", order.getString("liqDate")).toString();
	}

	private JSONObject orderOfTn(String tn) throws JSONException {
		JSONObject orders = orders();
		for (Iterator<String> i = orders.keys(); i.hasNext();) {
			JSONObject order = orders.getJSONObject(i.next());
			if (order.optString("tn").equals(tn) && tn != null && tn.length() > 0) {
				return order;
			}
		}
		return null;
	}

	private JSONObject orders() throws JSONException {
		return server.data.root.getJSONObject("payOrders");
	}

	/** {code, msg, data:"{body:{...returnCode, returnMsg}}"}, as the write-off's parser reads it */
	private static String body(BackendServer.Request request, String code, String msg) throws JSONException {
		JSONObject body = new JSONObject().put("tranType", "0302").put("tranDateTime", now("yyyyMMddHHmmss"))
				.put("tranTraceNo", "" + request.get("tranTraceNo")).put("frontReserve", "")
				.put("returnCode", code).put("returnMsg", msg);
		return reply("0000", msg, new JSONObject().put("body", body).toString());
	}
}
