package com.lanvilio.umspay.other;

/**
 * 回调函数接口
 */
public interface Callback {
	
	/**
	 * 执行回调
	 */
	public void onDone();
}
