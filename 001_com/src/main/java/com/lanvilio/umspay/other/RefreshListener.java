/*
 * Callback with one no-argument method, onRefresh, which implementers use to redraw their view.
 */
package com.lanvilio.umspay.other;

/**
 * 登录成功后刷新界面
 */
public interface RefreshListener {
	public void onRefresh();
}
