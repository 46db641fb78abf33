/*
 * Callback with one no-argument method, run once a page of orders has finished loading.
 */
package com.lanvilio.umspay.other;

/**
 * 订单分页加载完成回调
 */
public interface OrderLoader {
	public void loadOrders();
}
