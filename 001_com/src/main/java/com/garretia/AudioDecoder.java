/*
 * Reads microphone samples one at a time and feeds each to an AudioBaudConfig decoder until it
 * reports a complete byte, which is stored in Data. The millisecond timeout becomes a sample count
 * that bounds DecodeByte and also sets the chunk size Read uses to refill.
 */
package com.garretia;

public class AudioDecoder extends AudioInput {

	public byte Data;
	private double FLowAmpLimit;
	private int FTimeout;

	private AudioBaudConfig codec = new AudioBaudConfig();

	public AudioDecoder() {
		this(AudioInput.sampleRateInHz);
	}

	public AudioDecoder(int sampFreq) {
		codec.Init(sampFreq);
		SetTimeout(300);
		SetLowAmpLimit(1000);
	}

	public boolean DecodeByte() {
		int timeOut = -1;
		if (FTimeout > 0)
			timeOut = (int) (1.0 * codec.SampFreq * FTimeout / 1000);
		// samples left before giving up; negative means no limit
		int samplesLeft = timeOut;
		while (true) {
			codec.SampValue = Read(timeOut);
			if (codec.Dex()) {
				Data = codec.ByteData;
				return true;
			}
			if (samplesLeft >= 0) {
				if (samplesLeft > 0)
					samplesLeft--;
				if (samplesLeft == 0){
					return false;
				}
			}
		}
	}

	public void SetLowAmpLimit(double dblAmp) {
		FLowAmpLimit = dblAmp;
		codec.LowAmpLimit = dblAmp;
	}

	public void SetTimeout(int iTimeout) {
		FTimeout = iTimeout;
	}
}
