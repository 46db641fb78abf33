/*
 * Each run calls onSend first, then exactly one of onError or onReceive.
 */
package com.welbera.audio;

public interface Communicatable {

	void onError(int error);

	
	void onReceive(byte[] data);

	
	byte[] onSend();

}
