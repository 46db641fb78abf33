/*
 * Reads the current screen orientation from the resource configuration.
 */
package com.welbera.payelectricitycard.barcodescanner;

import android.content.Context;

/**
 * 屏幕方向。
 */
public class DisplayUtils {

	/** 1 竖屏，2 横屏 */
	public static int getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
