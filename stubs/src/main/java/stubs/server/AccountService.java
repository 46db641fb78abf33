/*
 * Stand-in for the back-end's account endpoints: consumer accounts bound to a login, the arrears
 * query, payment records, push messages and the FAQ page. State: the "accounts" key of
 * stubs/data.json (consumers, bindings per login, bills per consumer and month, payment records
 * per consumer, push messages per login).
 */
package stubs.server;

import org.json.JSONArray;
import static stubs.server.BackendServer.reply;

import org.json.JSONObject;

public class AccountService {
	private final JSONObject accounts;
	/** the trace number of each arrears query (a bill order is consNo-trace) */
	private int trace;

	public AccountService(BackendServer server) {
		accounts = server.data.root.optJSONObject("accounts");
		server.register("login/getBindConsInfo.do", r -> bindConsInfo(r.get("loginName")));
		server.register("login/setDefBindConsInfo.do", r -> setDefault(r.get("loginName"), r.get("consNo")));
		server.register("login/delBindConsInfo.do", r -> unbind(r.get("loginName"), r.get("consNo")));
		server.register("login/addBindConsInfo.do", r -> bind(r.get("loginName"), r.get("consNo"), r.get("areaCode")));
		server.register("unify/getOweAmt.do", r -> oweAmt(r.get("areaCode"), r.get("queryNo"), r.get("rcvblYM")));
		server.register("CSUPS/95598/app/queryPaymentRecords", r -> paymentRecords(r.get("consNo"), r.get("beginDate"), r.get("endDate")));
		server.register("umspay/getPushMessage.do", r -> reply("0000", "查询成功").put("data", messages(r.get("loginName"))).toString());
		server.register("umspay/setread.do", this::setRead);
		server.register("help/problem.html", this::problems);
	}

	private JSONArray bindings(String loginName) throws Exception {
		JSONObject all = accounts.getJSONObject("bindings");
		if (!all.has(loginName)) {
			all.put(loginName, new JSONArray());
		}
		return all.getJSONArray(loginName);
	}

	private int indexOf(JSONArray bindings, String consNo) throws Exception {
		for (int i = 0; i < bindings.length(); i++) {
			if (bindings.getJSONObject(i).getString("consNo").equals(consNo)) {
				return i;
			}
		}
		return -1;
	}

	private String bindConsInfo(String loginName) throws Exception {
		if (loginName == null || loginName.isEmpty()) {
			return reply("0001", "请先登录").toString();
		}
		JSONArray bindings = bindings(loginName);
		JSONArray data = new JSONArray();
		for (int i = 0; i < bindings.length(); i++) {
			JSONObject binding = bindings.getJSONObject(i);
			JSONObject cons = new JSONObject(accounts.getJSONObject("consumers").getJSONObject(binding.getString("consNo")).toString());
			data.put(cons.put("consNo", binding.getString("consNo")).put("defaultFlag", binding.getString("defaultFlag")));
		}
		return reply("0000", "查询成功").put("data", data).toString();
	}

	private String setDefault(String loginName, String consNo) throws Exception {
		JSONArray bindings = bindings(loginName);
		if (indexOf(bindings, consNo) < 0) {
			return reply("0001", "该户号未绑定").toString();
		}
		for (int i = 0; i < bindings.length(); i++) {
			JSONObject binding = bindings.getJSONObject(i);
			binding.put("defaultFlag", binding.getString("consNo").equals(consNo) ? "1" : "0");
		}
		return reply("0000", "设置成功").toString();
	}

	private String unbind(String loginName, String consNo) throws Exception {
		JSONArray bindings = bindings(loginName);
		int at = indexOf(bindings, consNo);
		if (at < 0) {
			return reply("0001", "该户号未绑定").toString();
		}
		bindings.remove(at);
		return reply("0000", "解绑成功").toString();
	}

	private String bind(String loginName, String consNo, String areaCode) throws Exception {
		JSONObject cons = accounts.getJSONObject("consumers").optJSONObject(consNo);
		if (cons == null || !cons.getString("areaCode").equals(areaCode)) {
			return reply("0001", "该地区没有此户号").toString();
		}
		JSONArray bindings = bindings(loginName);
		if (indexOf(bindings, consNo) >= 0) {
			return reply("0002", "该户号已绑定").toString();
		}
		bindings.put(new JSONObject().put("consNo", consNo).put("defaultFlag", bindings.length() == 0 ? "1" : "0"));
		return reply("0000", "绑定成功").toString();
	}

	/**
	 * Arrears up to the month asked: the unpaid part of every bill of that month or before, to pay
	 * (exchgAmt), and the prepaid balance (prepayBal), amounts in fen.
	 */
	private String oweAmt(String areaCode, String consNo, String month) throws Exception {
		JSONObject cons = accounts.getJSONObject("consumers").optJSONObject(consNo);
		if (cons == null || !cons.getString("areaCode").equals(areaCode)) {
			return reply("0001", "户号不存在").toString();
		}
		JSONObject bills = accounts.getJSONObject("bills").optJSONObject(consNo);
		long owed = 0;
		int count = 0;
		if (bills != null) {
			for (java.util.Iterator<String> it = bills.keys(); it.hasNext(); ) {
				String ym = it.next();
				JSONObject bill = bills.getJSONObject(ym);
				long unpaid = bill.getLong("amt") - bill.getLong("paid");
				if (ym.compareTo(month) <= 0 && unpaid > 0) {
					owed += unpaid;
					count++;
				}
			}
		}
		JSONObject body = new JSONObject().put("tranType", "0301").put("tranDateTime", month)
				.put("tranTraceNo", String.format("9%011d", ++trace)).put("frontReserve", "").put("returnCode", "0000").put("returnMsg", "查询成功")
				.put("batchNo", "").put("orgNo", cons.getString("orgNo")).put("consNo", consNo)
				.put("transName", cons.getString("consName")).put("elecAddr", cons.getString("elecAddr"))
				.put("orgName", cons.getString("orgName")).put("exchgAmt", String.valueOf(owed))
				.put("prepayBal", String.valueOf(cons.getLong("balance"))).put("count", String.valueOf(count));
		return reply("0000", "查询成功").put("data", new JSONObject().put("body", body).toString()).toString();
	}

	/** Payment records of the consumer charged between the two dates (yyyyMMdd, both included). */
	private String paymentRecords(String consNo, String begin, String end) throws Exception {
		JSONArray all = accounts.getJSONObject("payments").optJSONArray(consNo);
		JSONArray list = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			String date = all.getJSONObject(i).getString("chargeDate");
			if (date.compareTo(begin) >= 0 && date.compareTo(end) <= 0) {
				list.put(all.getJSONObject(i));
			}
		}
		return new JSONObject().put("code", "00").put("message", "查询成功")
				.put("totalNum", String.valueOf(list.length())).put("listData", list).toString();
	}

	private JSONArray messages(String loginName) throws Exception {
		JSONArray all = accounts.getJSONArray("messages");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("loginName").equals(loginName)) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}

	private String setRead(BackendServer.Request r) throws Exception {
		JSONArray all = accounts.getJSONArray("messages");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(r.get("id"))) {
				all.getJSONObject(i).put("isread", r.get("isread"));
				return reply("0000", "成功").toString();
			}
		}
		return reply("0001", "消息不存在").toString();
	}

	private String problems(BackendServer.Request r) throws Exception {
		r.contentType = "text/html;charset=UTF-8";
		JSONArray all = accounts.getJSONArray("problems");
		StringBuilder html = new StringBuilder("<html><body><h3>常见问题</h3>");
		for (int i = 0; i < all.length(); i++) {
			html.append("<p><b>问题 ").append(i + 1).append(" : ").append(all.getJSONObject(i).getString("question"))
					.append("</b><br/>解决 : ").append(all.getJSONObject(i).getString("answer")).append("</p>");
		}
		return html.append("</body></html>").toString();
	}
}
