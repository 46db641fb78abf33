/*
 * Drives the resend-SMS button of a UmsInputPayActivity. Each tick shows the whole seconds left
 * and keeps sending disabled. On finish the button reads 重新获取, sending is enabled again and the
 * activity's countdown value is reset to 60.
 */
package com.lanvilio.umspay.other;

import android.os.CountDownTimer;

import com.lanvilio.umspay.activity.UmsInputPayActivity;

/**
 * 支付页重新获取短信验证码的60秒倒计时
 */
public class SmsCountdownTimer extends CountDownTimer {
	final UmsInputPayActivity activity;

	public SmsCountdownTimer(UmsInputPayActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, e.g. 59999 ms left shows 59s.
		UmsInputPayActivity.getSendSmsButton(activity).setText(millisUntilFinished / 1000 + "s");
		UmsInputPayActivity.setSmsSendEnabled(activity, false);
	}

	@Override
	public void onFinish() {
		UmsInputPayActivity.getSendSmsButton(activity).setText("重新获取");
		UmsInputPayActivity.setSmsSendEnabled(activity, true);
		UmsInputPayActivity.setCountdownSeconds(activity, 60);
	}
}
