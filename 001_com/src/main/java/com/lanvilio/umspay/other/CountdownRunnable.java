package com.lanvilio.umspay.other;

import android.os.Bundle;
import android.os.Message;

// 运行类
public class CountdownRunnable implements Runnable {
	final CountdownController controller;

	public CountdownRunnable(CountdownController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		int i = 0;
		// Each pass sleeps one second and posts the seconds left, 59 down to 1; on the 60th pass
		// it posts "获取" (the ticker re-enables the button) and resets the count to 59.
		while (!AppState.countdownStopped) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle b = new Bundle();
			int t = 59 - i;
			if (i < 59) {
				AppState.countdownSeconds = t;
				b.putString("time", "" + t);
				msg.setData(b);
				controller.handler.sendMessage(msg);
				i++;
				continue;
			}
			// 倒计时结束，恢复按钮
			AppState.countdownStopped = true;
			b.putString("time", "获取");
			msg.setData(b);
			controller.handler.sendMessage(msg);
			AppState.countdownSeconds = 59;
			break;
		}
	}
}
