/*
 * Static hand-off state for unbinding a card, shared between screens through class fields.
 */
package com.lanvilio.umspay.other;

import android.view.View;

/**
 * 解绑银行卡和刷卡器的临时数据
 */
public class AppConfig {
	public static String unbindCardNumber = "";
	public static int selectedIndex = 0;
	public static View cardItemView = null;
	/** 刷卡器设备号 */
	public static String deviceId = "";
}
