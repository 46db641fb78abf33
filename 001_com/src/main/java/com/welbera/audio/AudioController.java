/*
 * Public entry point that runs one exchange at a time. run checks the request, marks the
 * controller busy and raises the music volume, then builds an AudioComm on a new thread. That
 * AudioComm's run restores the volume and clears the busy flag through onStopRun. Every outcome,
 * including invalid parameters and busy, reaches the Communicatable on a separate thread, never on
 * the caller's.
 */
package com.welbera.audio;

import android.content.Context;
import android.media.AudioManager;

import com.welbera.util.LogUtil;

public class AudioController {

	private static final LogUtil log = new LogUtil(
			AudioController.class.getSimpleName(), false);

	public static String GetVersion() {

		AudioComm.LoadLibrary();
		return "AudioSDK_Android_Static_V1.02.03: AudioSDK_jar_V1.02.03, "
				+ AudioComm.GetVersion();
	}

	public static void SetLibrary(String library) {
		AudioComm.SetLibrary(library);
	}

	private AudioManager audioManager;
	AudioComm audioComm;
	private int volume;
	private boolean isOld = false;
	private boolean isRunning = false;

	/**
	 * Loads the native library and applies the per-model settings; Configuration does this only on
	 * its first call in the process.
	 */
	public AudioController(Context context) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		AudioComm.LoadLibrary();
		Configuration.getInstance().config();
	}

	/**
	 * Saves the current level so restoreVolume can put it back after the exchange.
	 */
	private void maximizeVolume() {
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volume_max = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume_max, 0);
	}

	private void restoreVolume() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public boolean isRunning() {
		return isRunning;
	}

	void onStartRun() {
		isRunning = true;
		maximizeVolume();
	}

	void onStopRun() {
		restoreVolume();
		isRunning = false;
		log.i("isRunning reset");
	}

	public void resetOldMode() {
		isOld = false;
	}

	public void run(final Communicatable communicatable) {
		run(communicatable, 6);
	}

	public void run(final Communicatable communicatable, final int timeout) {
		// Captured now, so a later setOldMode or resetOldMode does not affect this exchange.
		final boolean isOld = this.isOld;
		// Accepts timeouts from 1 to 29 only; for example, 0 or 30 is rejected as
		// AUDIO_COMM_PARAM_INVALID.
		if ((communicatable.onSend() == null)
				|| (communicatable.onSend().length <= 0) || (timeout <= 0)
				|| (timeout >= 30)) {

			new Thread() {
				@Override
				public void run() {
					super.run();
					communicatable.onError(AudioError.AUDIO_COMM_PARAM_INVALID);
				}
			}.start();
		} else if (isRunning()) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					communicatable.onError(AudioError.AUDIO_IO_BUSY);
				}
			}.start();
		} else {

			// Set on the caller's thread before the worker starts, so an immediate second run
			// already sees the controller as busy.
			this.onStartRun();

			new Thread() {

				@Override
				public void run() {
					super.run();

					try {
						audioComm = new AudioComm(AudioController.this,
								communicatable, timeout, isOld);						
					} catch (AudioCommInitException e) {
						communicatable
								.onError(AudioError.AUDIO_INIT_FAIL);
						onStopRun();
						return;
					} catch(Exception e){
						communicatable
						.onError(AudioError.AUDIO_LOAD_FAIL);
						onStopRun();
						return;
					}
                    audioComm.run();

				}
			}.start();
		}

	}

	public void setOldMode() {
		isOld = true;
	}

	public void stop() {
		
		// If the worker has not yet assigned audioComm, the resulting exception is swallowed.
		if(isRunning){
		   try{
				audioComm.stopEx();
			}catch(Exception e){

			}	
		}		
	}
}
