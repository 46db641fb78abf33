/*
 * Signals that AudioComm could not open or hand over its audio streams.
 */
package com.welbera.audio;

class AudioCommInitException extends Exception {

	final AudioComm audioComm;

	AudioCommInitException(AudioComm audioComm) {
		super();
		this.audioComm = audioComm;
	}

}
