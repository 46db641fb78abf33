/*
 * Posts requestJson to the application's scanPayUrl off the UI thread and passes the reply string
 * to payHandler as message 0. Both fields must be set before start().
 */
package com.welbera.payelectricitycard;

import android.os.Message;

import com.welbera.payelectricitycard.ble.HttpUtil;

import org.json.JSONObject;

class MtScanPayThread extends Thread {
	JSONObject requestJson;
	UnifyPayElecForMTActivity activity;

	@Override
	public void run() {
		String str = HttpUtil.postJson(activity.app.scanPayUrl, requestJson);
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = str;
		activity.payHandler.sendMessage(msg);
		super.run();
	}
}
