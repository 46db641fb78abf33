/*
 * Turns bytes and idle bits into PCM samples by stepping an AudioBaudConfig encoder and appending
 * every sample it produces to the output buffer, until the encoder reports the symbol complete.
 */
package com.garretia;

public class AudioEncoder extends AudioOutput {

	private AudioBaudConfig codec = new AudioBaudConfig();

	public AudioEncoder() {
		this(AudioOutput.sampleRateInHz);
	}

	public AudioEncoder(int sampFreq) {
		codec.Init(sampFreq);
	}

	public void Dex(byte bData) {
		codec.ByteData = bData;
		boolean ok;
		do {
			ok = codec.Suu();
			// The sample is written before the loop test, so the final sample of each symbol is
			// kept too.
			Write(codec.SampValue);
		} while (!ok);
	}

	public void EncodeBit(boolean ONOFF) {
		codec.Sig0 = false;
		boolean ok;
		do {
			ok = codec.Encode();
			Write(codec.SampValue);
		} while (!ok);
	}

	public void ResetRadian() {
		codec.Radian = 0;
	}
}
