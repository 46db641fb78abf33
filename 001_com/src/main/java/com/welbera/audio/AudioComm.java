/*
 * Runs one request-reply exchange through native code. The constructor opens a 44.1 kHz mono
 * 16-bit music-stream AudioTrack and a microphone AudioRecord and hands both to the native side.
 * run then sends the Communicatable's bytes, releases the audio, clears the controller's busy
 * state and reports the outcome. Each native call goes through an Ex wrapper that uses JniComm's
 * static entry points when isOld is set and this class's own natives otherwise. An instance serves
 * one run.
 */
package com.welbera.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.welbera.util.LogUtil;

class AudioComm {

	static final int AUDIO_COMM_SUCCESS = 0;
	private static final LogUtil log = new LogUtil(AudioComm.class.getSimpleName(), false);
	private static String library;
	private AudioController controller;

	private Communicatable comm;

	private AudioRecord audioRecord;
	private AudioTrack audioTrack;
	private int timeout_s;
	boolean isOld = false;
	/**
	 * Loads "AudioComm" unless SetLibrary chose another name first; each controller construction
	 * and version query calls it again.
	 */
	static void LoadLibrary() {
		if (library == null) {
			library = "AudioComm";
		}
		System.loadLibrary(library);
	}

	AudioComm(AudioController controller, Communicatable comm, int timeout,
			boolean isOld) throws AudioCommInitException {

		// isOld must be set before initializeAudio, because setAudioEx inside it reads the flag to
		// pick the binding.
		this.isOld = isOld;
		initializeAudio();

		this.controller = controller;
		this.comm = comm;
		timeout_s = timeout;
	}

	static native String GetVersion();

	static native void SetCommAmplitude(short commAmplitude);

	static native void SetCommFrequency(int commFrequency);

	static native void SetEmptyLength(int emptyLength);

	static void SetLibrary(String library) {
		AudioComm.library = library;
	}

	static native void SetPreRecordTime(int preRecordTime);

	static native void SetRubbishLength(int rubbishLength);

	static native void SetSaveDataFlag(boolean saveData);

	private void finalizeAudio() {
		freeAudioEx();

		audioTrack.stop();
		audioTrack.release();

		audioRecord.stop();
		audioRecord.release();
	}

	private native void freeAudio();
	private void freeAudioEx(){
		log.i("isOld " + isOld);
		if(isOld){
			JniComm.freeAudio();
		}else{
			freeAudio();
		}
	}
	private void initializeAudio() throws AudioCommInitException {
		int trackBufferSize = 16 * AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				trackBufferSize, AudioTrack.MODE_STREAM);

		int recordBufferSize = 16 * AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				recordBufferSize);

		// State 0 means the object was not initialized; either stream failing aborts construction
		// before native code sees them.
		if (audioTrack == null || audioTrack.getState() == 0 || audioRecord == null
				|| audioRecord.getState() == 0) {
			throw new AudioCommInitException(this);
		}

		try {
			setAudioEx(audioTrack, audioRecord);
		} catch (Exception e) {
			// Releases any native state set up before the failure; the caller then reports
			// AUDIO_INIT_FAIL.
			freeAudioEx();
			throw new AudioCommInitException(this);
		}
	}

	private native byte[] receive();
	private byte[] receiveEx(){
		log.i("isOld " + isOld);
		if(isOld){
			return JniComm.receive();
		}else{
			return receive();
		}
	}
	private native int send(byte[] data, int timeout);
	private int sendEx(byte[] data, int timeout){
		log.i("isOld " + isOld);
		if(isOld){
			return JniComm.send(data, timeout);
		}else{
			return send(data, timeout);
		}
	}
	private native void setAudio(Object playObj, Object recordObj);
	private void setAudioEx(Object playObj, Object recordObj){
		log.i("isOld " + isOld);
		if(isOld){
			JniComm.setAudio(playObj, recordObj);
		}else{
			setAudio(playObj, recordObj);
		}
	}
	/**
	 * onStopRun runs before the callbacks, so a callback may start the next exchange without
	 * getting AUDIO_IO_BUSY, as Garretia's challenge chain does. A nonzero send result goes to
	 * onError and receive is skipped.
	 */
	void run() {
		int value_run = sendEx(comm.onSend(), timeout_s);
		finalizeAudio();
		controller.onStopRun();
		
		if (value_run != AUDIO_COMM_SUCCESS) {
			comm.onError(value_run);
		} else {
			comm.onReceive(receiveEx());
		}
	}

	native void stop();
	/**
	 * AudioController.stop calls this from another thread while run is blocked in send.
	 */
	void stopEx(){
		log.i("isOld " + isOld);
		if(isOld){
			JniComm.stop();
		}else{
			stop();
		}
	}

}
