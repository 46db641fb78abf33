package com.welbera.payelectricitycard.ble;

/**
 * 读卡器命令：命令码与数据(十六进制)
 */
public class Command {
	/** 读卡器上电 */
	public static final String[] POWERON = { "3541", "01" };
}
