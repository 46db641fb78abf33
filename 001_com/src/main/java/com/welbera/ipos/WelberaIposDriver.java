/*
 * Implements the box driver over an AudioController. open() runs an Open command and blocks until
 * a callback reports the result, and checkAndOpenDevice retries it. send() wraps the caller's
 * bytes in a Send that retries once, either after a timeout or after reopening on status 0xFE, and
 * forwards results to the registered BoxDrvCallback. initDriver must run before any other call,
 * since controller is created there.
 */
package com.welbera.ipos;

import android.content.Context;

import com.chinaums.umsbox.api.BoxDrvCallback;
import com.chinaums.umsbox.api.BoxDrvInterface;
import com.welbera.audio.AudioController;
import com.welbera.util.LogUtil;
import com.welbera.util.Util;

import java.util.Arrays;

public class WelberaIposDriver implements  BoxDrvInterface {
	private static final LogUtil log = new LogUtil(WelberaIposDriver.class.getSimpleName(), false);

	AudioController controller;
	boolean isOpen = false;
	BoxDrvCallback mBoxDrvCallback;

	/**
	 * While true, checkAndOpenDevice and send refuse work so that nothing new starts during stop.
	 */
	private boolean isClosing = false; //whether the device is shutting down

	Object lock = new Object();

	public WelberaIposDriver() {
		AudioController.SetLibrary("SYD_AudioComm");
	}

	public static String GetVersion() {
		AudioController.SetLibrary("SYD_AudioComm");
		return "Vi108_UMS_T1.06" + ", using " + AudioController.GetVersion();
	}

	/**
     * whether the command is a swiper command
     *
     * @param data command frame
     */
	private boolean isSwiperComm(byte[] data) {
		// Frames starting E1 02 get the longer timeout in send. data needs at least two bytes, or
		// the arraycopy throws.
		byte[] bytes = {(byte) 0xE1, (byte) 0x02};

		byte[] tmp = new byte[2];
		System.arraycopy(data, 0, tmp, 0, tmp.length);

		return Arrays.equals(bytes, tmp);
	}

	/**
	 * Open the device
	 * @return successfully open the device
	 */
	final boolean open() {
		// Runs asynchronously with a timeout of 2; the calling thread then blocks until a callback
		// notifies the lock, which it holds until it waits.
		synchronized (lock) {
		controller.run(new Open() {

			@Override
			public void onFail(int status) {
				log.i("Open onFail: " + status);
				isOpen = false;

				synchronized (lock) {
					lock.notifyAll();
				}
			}

			@Override
			public void onSuccess(byte[] data) {
				log.i("Open onSuccess: " + Util.BytesToString(data));
				// The device counts as open only if its reply text contains "welbera". A null
				// payload here would make new String throw.
				isOpen = new String(data).contains("welbera");

				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}, 2);


			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// isOpen is set by whichever callback woke the wait.
		return isOpen;
	}

	@Override
	public boolean checkAndOpenDevice() {
		if (isClosing) {
			return false;
		}

		// Up to three open attempts, each with its own 2-unit timeout.
		for (int i = 0; i < 3; i++) {
			boolean result = open();
			if (result) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void closeDevice() {
		if (!isOpen) {
			return;
		}

		// isOpen is cleared first so that a repeated closeDevice returns at once.
		isClosing = true;

		isOpen = false;

		if (!controller.isRunning()) {
			isClosing = false;
			return;
		}

		controller.stop();

		// stop() does not wait, so the loop polls every 50 ms until the controller has actually
		// finished.
		while (controller.isRunning()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		isClosing = false;
	}

	@Override
	public void initDriver(Context context) {
		controller = new AudioController(context);
	}

	@Override
	public void register(BoxDrvCallback boxDrvCallback) {
		mBoxDrvCallback = boxDrvCallback;
	}

	@Override
	public boolean send(byte[] data) {
		if (isClosing || mBoxDrvCallback == null) {
			return false;
		}

		// Reply timeout in seconds: 4, or 10 for swiper frames.
		int secs = 4;

		if (isSwiperComm(data)) {
			secs = 10;
		}

		final int timeoutSec = secs;

		// cmd1 is the single retry. It has no further retry, so a second timeout goes to onTimeout
		// instead of being resent.
		final Command cmd1 = new Send(data) {
			@Override
			public void onFail(int status) {
				log.i("Send onFail: " + status);
				if (status == -601) { // receive timeout
					mBoxDrvCallback.onTimeout();
					return;
				}

				mBoxDrvCallback.onError(status, "onError");
			}

			@Override
			public void onSuccess(byte[] data) {
				log.i("Send onSuccess: " + Util.BytesToString(data));
				mBoxDrvCallback.onReceive(data);
			}
		};

		// First attempt. A timeout resends once through cmd1. A 0xFE status reopens the device
		// with a blocking open() and then resends. Any other failure goes to onError.
		Command cmd = new Send(data) {

			private final Command resendCmd = cmd1;

			@Override
			public void onFail(int status) {
				log.i("Send onFail: " + status);
				if (status == -601) { // receive timeout
					controller.run(resendCmd, timeoutSec);
					return;
				}

				mBoxDrvCallback.onError(status, "onError");
			}

			@Override
			public void onSuccess(byte[] data) {
				log.i("Send onSuccess: " + Util.BytesToString(data));
				// Raw Send replies are unvalidated, so byte 2 is assumed to be the status here.
				if ((data[2] & 0xFF) == 0xFE) { //on status 0xFE, reopen the device and resend the command
					if (open()) {
						controller.run(resendCmd, timeoutSec);
						return;
					} else {
						mBoxDrvCallback.onError(0xFE, "Device Open Fail");
					}
				}
				mBoxDrvCallback.onReceive(data);
			}
		};

		// Returns true once the command is queued. The outcome arrives only through
		// mBoxDrvCallback.
		controller.run(cmd, timeoutSec);

		return true;
	}

	@Override
	public String toString() {
		return "恒远驱动";
	}

	@Override
	public void unregister() {
		mBoxDrvCallback = null;
	}

}
