/*
 * Re-enables the MT activity's read-device button on a message with what 0. Other message codes do
 * nothing.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;

class MtButtonHandler extends Handler {
	private final UnifyPayElecForMTActivity activity;

	MtButtonHandler(UnifyPayElecForMTActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 接受消息并且去更新UI线程上的控件内容
		if (msg.what == 0) {
			activity.btnReadDevice.setEnabled(true);
		}
	}
}
