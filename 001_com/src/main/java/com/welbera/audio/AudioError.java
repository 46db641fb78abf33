/*
 * Negative result codes passed to Communicatable.onError. In Command they share the onFail path
 * with its own -1 and -2 and with device status bytes.
 */
package com.welbera.audio;

public class AudioError {

	public static final int AUDIO_COMM_NULL_RECORD = -801;

	public static final int AUDIO_COMM_PARAM_INVALID = -501;
	public static final int AUDIO_COMM_STOP = -701;
	/**
	 * Communication timeout
	 * 
	 */
	public static final int AUDIO_COMM_TIMEOUT = -601;
	
	public static final int AUDIO_INIT_FAIL = -101;

	/**
	 * IO busy
	 */
	public static final int AUDIO_IO_BUSY = -201;
	
	public static final int AUDIO_LOAD_FAIL = -301;
}
