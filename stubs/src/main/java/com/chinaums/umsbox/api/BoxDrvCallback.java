/*
 * Stand-in for the ChinaUMS box SDK's driver callback (not served by a registry): what a box
 * driver reports to the SDK after send.
 */
package com.chinaums.umsbox.api;

public interface BoxDrvCallback {
	void onReceive(byte[] data);

	void onError(int code, String message);

	void onTimeout();
}
