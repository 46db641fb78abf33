/*
 * Shows the SMS code button's countdown; create it on the UI thread, since it handles messages on
 * the looper of the thread that built it.
 */
package com.lanvilio.umspay.other;

import android.os.Handler;
import android.os.Message;

/**
 * 在界面线程上显示获取验证码按钮的倒计时
 */
public class CountdownTicker extends Handler {
	final CountdownController controller;

	public CountdownTicker(CountdownController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		String time = msg.getData().getString("time");
		// "获取" ends the countdown and enables the button again; any other value is shown as
		// seconds with the button disabled.
		if ("获取".equals(time)) {
			controller.button.setText(time);
			controller.button.setEnabled(true);
		} else {
			controller.button.setText(time + "s");
			controller.button.setEnabled(false);
		}
	}
}
