/*
 * Stand-in for the ChinaUMS card swiper SDK: the callbacks a swiper reports to (see UMSSwipeBasic).
 */
package com.chinaums.umsswipe.api;

import java.util.Hashtable;

public interface UMSSwipeBasicDelegate {
	void onBatteryLow(UMSSwipeBasic.BatteryStatus status);

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onDisplayText(String text);

	void onError(UMSSwipeBasic.ErrorCode code, String message);

	void onNoDeviceDetected();

	void onReturnAuthenticateDeviceResult(String result, String data);

	void onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult result, Hashtable data);

	void onReturnCheckDeviceResult(boolean present);

	void onReturnDeviceInfo(Hashtable info);

	void onReturnKsn(Hashtable ksn);

	void onReturnPINResult(UMSSwipeBasic.PINResult result, String pinBlock, String ksn);

	void onWaitingForCard();
}
