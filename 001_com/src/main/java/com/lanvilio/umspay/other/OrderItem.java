/*
 * Order-list entry that adds a payment status string, empty by default, to the inherited order
 * fields.
 */
package com.lanvilio.umspay.other;

/**
 * 订单列表中的一条订单，附支付状态(01成功 02失败)
 */
public class OrderItem extends OrderInfo {
	private String payStatus = "";

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getPayStatus() {
		return payStatus;
	}
}
