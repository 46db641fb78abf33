/*
 * Stand-in for the UMS order server's settlement query of the Vi208 purchase screen
 * (umspay/getBuyLiqDate.do): the bank's settlement date of the order a consumer paid through the UMS
 * plug-in, found by consumer number and purchase trace number among UnifyService's orders.
 */
package stubs.server;

import org.json.JSONObject;

public class Vi208Service {

	public Vi208Service(final BackendServer server) {
		server.register("umspay/getBuyLiqDate.do", request -> {
			String payOrderNo = request.get("userId") + "-" + request.get("buyTraceNo");
			JSONObject order = server.data.root.getJSONObject("payOrders").optJSONObject(payOrderNo);
			JSONObject body = new JSONObject().put("merOrderId", payOrderNo)
					.put("refId", order == null ? "" : order.getString("transId"))
					.put("liqDate", order == null ? "" : order.getString("liqDate"));
			if (order == null) {
				body.put("respCode", "0002").put("respMsg", "订单不存在");
			} else if (!"8".equals(order.getString("state"))) {
				body.put("respCode", "0001").put("respMsg", "订单未支付");
			} else {
				body.put("respCode", "0000").put("respMsg", "支付成功");
			}
			return new JSONObject().put("body", body.toString()).toString();
		});
	}
}
