package com.garretia;

/**
 * Bit codec of the audio link: frequency-shift keying with one start bit, 8 data bits (low bit
 * first) and one stop bit a byte. A 1, and the idle line, is a tone of two cycles a bit, a 0 a
 * tone of one cycle a bit; the phase runs on across bits. xs gives the bit rate: 1 = 1 kbps,
 * 2 = 2 kbps. The phone records at cSampFreq and plays at twice that (AudioInput, AudioOutput).
 */
public class AudioBaudConfig {
	public static final int cSampFreq = 22050;
	public static int xs = 2;

	public int SampFreq;
	public short SampValue;
	public byte ByteData;
	public double LowAmpLimit;
	public boolean Sig0;
	public double Radian;

	// encoder: time into the current bit, the part of a sample step past the last bit's end and
	// the bit of the byte being written
	private double BitPos;
	private double Carry;
	private int BitIndex;
	// decoder: sample count, previous sample, time of the last zero crossing (-1: none since
	// silence), samples since the signal last reached LowAmpLimit, leading edge of the start bit
	// (-1: waiting for one) and the zero crossings counted in each bit
	private long SampIndex;
	private short LastSamp;
	private double LastCross;
	private int Quiet;
	private double StartTime;
	private int[] Crossings = new int[9];

	public static void setxs(int val) {
		xs = val;
	}

	public void Init(int sampFreq) {
		SampFreq = sampFreq;
		Radian = 0;
		BitPos = 0;
		Carry = 0;
		BitIndex = 0;
		SampIndex = 0;
		LastSamp = 0;
		LastCross = -1;
		Quiet = 0;
		StartTime = -1;
	}

	private double BitLength() {
		return (double) SampFreq / (1000 * xs);
	}

	/**
	 * Gives one sample of a bit in SampValue, a 0 when Sig0 is set, else a 1; true when the bit
	 * is complete. The tone changes at the bit's exact end, inside a sample step.
	 */
	public boolean Encode() {
		double step = 2 * Math.PI * 1000 * xs * (Sig0 ? 1 : 2) / SampFreq;
		Radian += step * Carry;
		Carry = 0;
		SampValue = (short) (Math.sin(Radian) * 16000);
		boolean end = BitPos + 1 >= BitLength();
		if (end) {
			Radian += step * (BitLength() - BitPos);
			Carry = BitPos + 1 - BitLength();
			BitPos = Carry;
		} else {
			Radian += step;
			BitPos += 1;
		}
		Radian %= 2 * Math.PI;
		return end;
	}

	/**
	 * Gives one sample of the start, data and stop bits of ByteData; true when the byte is
	 * complete.
	 */
	public boolean Suu() {
		if (BitIndex == 0)
			Sig0 = true;
		else if (BitIndex == 9)
			Sig0 = false;
		else
			Sig0 = ((ByteData >> (BitIndex - 1)) & 1) == 0;
		if (Encode()) {
			BitIndex++;
			if (BitIndex == 10) {
				BitIndex = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the sample in SampValue; true when a byte has come in, which is then in ByteData.
	 * A 1 bit shows three zero crossings inside its middle, a 0 bit one.
	 */
	public boolean Dex() {
		double len = BitLength();
		boolean done = false;
		if (Math.abs(SampValue) >= LowAmpLimit) {
			Quiet = 0;
		} else if (++Quiet > len) {
			LastCross = -1;
			StartTime = -1;
		}
		if ((LastSamp < 0) != (SampValue < 0) && Quiet <= len) {
			double t = SampIndex - 1 + (double) LastSamp / (LastSamp - SampValue);
			if (StartTime < 0) {
				// the first half cycle of a 0 after the idle tone is the start bit
				if (LastCross >= 0 && t - LastCross > 0.375 * len) {
					StartTime = LastCross;
					Crossings = new int[9];
				}
			} else {
				double pos = (t - StartTime) / len;
				int bit = (int) pos;
				if (bit >= 1 && bit <= 8 && pos - bit > 0.125 && pos - bit < 0.875)
					Crossings[bit]++;
			}
			LastCross = t;
		}
		// the byte is taken in the middle of the stop bit
		if (StartTime >= 0 && SampIndex >= StartTime + 9.5 * len) {
			int b = 0;
			for (int i = 1; i <= 8; i++)
				if (Crossings[i] >= 2)
					b |= 1 << (i - 1);
			ByteData = (byte) b;
			StartTime = -1;
			done = true;
		}
		LastSamp = SampValue;
		SampIndex++;
		return done;
	}
}
