/*
 * Static native bindings used instead of AudioComm's instance natives when old mode is set.
 */
package com.welbera.audio;

class JniComm {
	static native void freeAudio();
	static native byte[] receive();
	static native int send(byte[] data, int timeout);
	static native void setAudio(Object playObj, Object recordObj);
	static native void stop();
}
