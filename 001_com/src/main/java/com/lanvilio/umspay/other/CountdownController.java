/*
 * Starts a button countdown: clears the shared stop flag, stores the button and creates the ticker
 * before starting the runnable thread that reads it.
 */
package com.lanvilio.umspay.other;

import android.widget.Button;

public class CountdownController {
	private CountdownRunnable countdownRunnable;
	CountdownTicker handler;
	Button button = null;

	public void setButton(Button btn) {
		button = btn;
	}

	public void startCountdown(Button bt) {
		AppState.countdownStopped = false;
		setButton(bt);
		handler = new CountdownTicker(this);
		countdownRunnable = new CountdownRunnable(this);
		new Thread(countdownRunnable).start();
	}
}
