/*
 * Session inactivity timer: each tick enables request tasks and sets code "0000"; finishing
 * disables them and sets "1010".
 */
package com.lanvilio.umspay.other;

import android.os.CountDownTimer;

import com.lanvilio.umspay.util.Utils;

public class SessionTimer2 extends CountDownTimer {
	public SessionTimer2(long millis, long interval) {
		super(millis, interval);
	}

	@Override
	public void onFinish() {
		Utils.timerEnabled = false;
		AppContext.resultCode = "1010";
	}

	@Override
	public void onTick(long millis) {
		Utils.timerEnabled = true;
		AppContext.resultCode = "0000";
	}
}
