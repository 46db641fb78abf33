/*
 * Each tick marks the session as live (Utils.timerEnabled true, resultCode "0000"). Finishing
 * marks it as expired (false, "1010"), which the request tasks read.
 */
package com.lanvilio.umspay.other;

import android.os.CountDownTimer;

import com.lanvilio.umspay.util.Utils;

public class SessionTimer extends CountDownTimer {
	public SessionTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		Utils.timerEnabled = false;
		AppContext.resultCode = "1010";
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Utils.timerEnabled = true;
		AppContext.resultCode = "0000";
	}
}
