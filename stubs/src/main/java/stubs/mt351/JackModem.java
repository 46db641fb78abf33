/*
 * Stand-in part: the audio modem inside the MT351 reader stand-in (Mt351Reader). It turns the
 * phone's tones into bytes and the reader's answer into tones: frequency-shift keying, a 1 and the
 * idle line two cycles a bit, a 0 one cycle a bit, one start bit, 8 data bits (low bit first) and
 * one stop bit a byte. The answer reaches the phone's input once the phone's own tones have
 * played; until then, and after it, the line is quiet.
 */
package stubs.mt351;

import java.io.ByteArrayOutputStream;

class JackModem {
	private final Mt351Reader reader;
	private byte[] frame;
	private short[] tones;
	private int sent;
	private long readyAt;

	JackModem(Mt351Reader reader) {
		this.reader = reader;
	}

	synchronized void played(short[] pcm, int offset, int count, int sampleRate) {
		frame = reader.receive(demodulate(pcm, offset, count, sampleRate, reader.bitRate));
		tones = null;
		sent = 0;
		readyAt = System.currentTimeMillis() + 1000L * count / sampleRate + 20;
	}

	int record(short[] buf, int offset, int count, int sampleRate) {
		synchronized (this) {
			if (frame != null && System.currentTimeMillis() >= readyAt) {
				if (tones == null)
					tones = modulate(frame, sampleRate, reader.bitRate);
				int n = Math.min(count, tones.length - sent);
				System.arraycopy(tones, sent, buf, offset, n);
				sent += n;
				if (sent == tones.length)
					frame = null;
				return n;
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		java.util.Arrays.fill(buf, offset, offset + count, (short) 0);
		return count;
	}

	static short[] modulate(byte[] bytes, int sampleRate, int bitRate) {
		// idle bits, then each byte as start, data and stop bits, then idle bits again
		int[] bits = new int[40 + bytes.length * 10 + 20];
		java.util.Arrays.fill(bits, 1);
		for (int i = 0; i < bytes.length; i++) {
			bits[40 + i * 10] = 0;
			for (int b = 0; b < 8; b++)
				bits[40 + i * 10 + 1 + b] = (bytes[i] >> b) & 1;
		}
		double len = (double) sampleRate / bitRate;
		short[] pcm = new short[(int) (bits.length * len)];
		for (int t = 0; t < pcm.length; t++) {
			int k = (int) (t / len);
			pcm[t] = (short) (12000 * Math.sin(2 * Math.PI * (bits[k] + 1) * (t / len - k)));
		}
		return pcm;
	}

	static byte[] demodulate(short[] pcm, int offset, int count, int sampleRate, int bitRate) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		double len = (double) sampleRate / bitRate;
		double lastCross = -1, start = -1;
		int quiet = 0;
		int[] crossings = new int[9];
		for (int t = 1; t < count; t++) {
			short a = pcm[offset + t - 1], b = pcm[offset + t];
			if (Math.abs(b) >= 2000) {
				quiet = 0;
			} else if (++quiet > len) {
				lastCross = -1;
				start = -1;
			}
			if ((a < 0) != (b < 0) && quiet <= len) {
				double c = t - 1 + (double) a / (a - b);
				if (start < 0) {
					if (lastCross >= 0 && c - lastCross > 0.375 * len) {
						start = lastCross;
						crossings = new int[9];
					}
				} else {
					double pos = (c - start) / len;
					int bit = (int) pos;
					if (bit >= 1 && bit <= 8 && pos - bit > 0.125 && pos - bit < 0.875)
						crossings[bit]++;
				}
				lastCross = c;
			}
			if (start >= 0 && t >= start + 9.5 * len) {
				int v = 0;
				for (int i = 1; i <= 8; i++)
					if (crossings[i] >= 2)
						v |= 1 << (i - 1);
				out.write(v);
				start = -1;
			}
		}
		return out.toByteArray();
	}
}
