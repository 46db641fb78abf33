/*
 * Callback with one no-argument method that signals a change succeeded.
 */
package com.lanvilio.umspay.other;

/**
 * 修改成功回调
 */
public interface ResultCallback {
	public void onSuccess();
}
