/*
 * Public setters forwarding to AudioComm's native tuning calls. They need the library loaded, and
 * values set before the first AudioController is built are replaced by Configuration's per-model
 * defaults.
 */
package com.welbera.audio;

public class AudioUtil {
	public static void SetCommAmplitude(short commAmplitude) {
		AudioComm.SetCommAmplitude(commAmplitude);
	}

	public static void SetCommFrequency(int commFrequency) {
		AudioComm.SetCommFrequency(commFrequency);
	}

	public static void SetEmptyLength(int emptyLength) {
		AudioComm.SetEmptyLength(emptyLength);
	}

	public static void SetPreRecordTime(int preRecordTime) {
		AudioComm.SetPreRecordTime(preRecordTime);
	}

	public static void SetRubbishLength(int rubbishLength) {
		AudioComm.SetRubbishLength(rubbishLength);
	}
}
