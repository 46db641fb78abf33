/*
 * Holds the total order count of an order query as text, empty by default.
 */
package com.lanvilio.umspay.other;

/**
 * 订单查询汇总
 */
public class ResponseSummary {
	private String totalCount = "";

	public void setOrderCount(String orderCount) {
		totalCount = orderCount;
	}

	public String getTotalCount() {
		return totalCount;
	}
}
