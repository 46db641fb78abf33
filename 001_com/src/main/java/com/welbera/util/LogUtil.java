/*
 * Writes info logs under a fixed tag, only when the instance was created enabled.
 */
package com.welbera.util;

import android.util.Log;

/**
 * 按开关打印日志
 */
public class LogUtil {
	private final String tag;
	private final boolean enabled;

	public LogUtil(String tag, boolean enabled) {
		this.tag = tag;
		this.enabled = enabled;
	}

	public void i(String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}
}
