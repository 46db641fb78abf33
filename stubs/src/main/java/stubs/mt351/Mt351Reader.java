/*
 * Stand-in for the MT351 audio-jack card reader (a device that can't be had here) and the IC card
 * in it. It hears the phone's audio output, answers each frame of the driver with a frame of its
 * own computed from the command, and plays that answer into the phone's audio input. A test (or
 * the start) plugs it into the audio shadows; the app's driver runs unchanged above it.
 *
 * The card is the shared simulated card (stubs.card.SimCard).
 *
 * Frames: phone 4D lenHi lenLo payload 03 xor, reader 10 lenHi lenLo payload 03 xor (xor of all
 * bytes before it). Replies echo the command byte, then 59 for OK or an error status.
 */
package stubs.mt351;

import java.io.ByteArrayOutputStream;

import stubs.card.SimCard;

public class Mt351Reader {
	/** bit rate of this reader; the phone must be set to the same one */
	public int bitRate = 2000;
	/** identification area: 2 bytes, then the reader's 8-byte serial */
	public byte[] id = SimCard.hex("000000000E0000E0ED03");
	/** key downloaded by the registration, null until then */
	public byte[] key;
	/** the card in the slot, null for none */
	public SimCard card = SimCard.load();
	public boolean opened;
	public boolean powered;
	private boolean handshake;

	private final JackModem modem = new JackModem(this);

	/** The phone played samples into the jack (its output). */
	public void played(short[] pcm, int offset, int count, int sampleRate) {
		modem.played(pcm, offset, count, sampleRate);
	}

	/** The phone records from the jack (its input); blocks a little while the line is quiet. */
	public int record(short[] buf, int offset, int count, int sampleRate) {
		return modem.record(buf, offset, count, sampleRate);
	}

	/** Takes the bytes of one transmission and gives the frame to send back, or null. */
	byte[] receive(byte[] bytes) {
		for (int i = 0; i + 5 <= bytes.length; i++) {
			if (bytes[i] != 0x4D)
				continue;
			int len = ((bytes[i + 1] & 0xFF) << 8) | (bytes[i + 2] & 0xFF);
			if (len == 0 || i + len + 5 > bytes.length)
				continue;
			byte x = 0;
			for (int j = i; j < i + len + 4; j++)
				x ^= bytes[j];
			if (x != bytes[i + len + 4])
				continue;
			byte[] payload = new byte[len];
			System.arraycopy(bytes, i + 3, payload, 0, len);
			return frame(answer(payload));
		}
		return null;
	}

	static byte[] frame(byte[] payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = 0x10;
		f[1] = (byte) (payload.length >> 8);
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		f[payload.length + 3] = 0x03;
		for (int j = 0; j < f.length - 1; j++)
			f[f.length - 1] ^= f[j];
		return f;
	}

	/** The reply payload to one command payload. */
	protected byte[] answer(byte[] p) {
		if (handshake) {
			// second half of the open handshake: the phone's 9-byte packet, answered with 10 bytes
			handshake = false;
			if (p.length == 9) {
				opened = true;
				byte[] r = new byte[10];
				r[0] = 0x59;
				System.arraycopy(p, 0, r, 1, 9);
				return r;
			}
		}
		int cmd = p[0] & 0xFF;
		if (p.length == 3 && (cmd & 0xF0) == 0x30 && (p[1] & 0x30) == cmd && p[2] == cmd + 1) {
			handshake = true;
			return new byte[] { p[0], p[1] };
		}
		switch (cmd) {
		case 0x32:
			opened = false;
			powered = false;
			return ok(p);
		case 0x34:
			powered = false;
			if (card != null)
				card.powerOff();
			return ok(p);
		case 0x4C:
			key = java.util.Arrays.copyOfRange(p, 1, 17);
			return ok(p);
		case 0x53:
			return ok(p);
		case 0x57:
			if ((p[1] & 0xFF) > id.length || p.length < 2 + (p[1] & 0xFF))
				return status(p, 0x45);
			id = java.util.Arrays.copyOfRange(p, 2, 2 + (p[1] & 0xFF));
			return ok(p);
		case 0x38:
			if ((p[1] & 0xFF) > id.length)
				return status(p, 0x45);
			return concat(ok(p), java.util.Arrays.copyOf(id, p[1] & 0xFF));
		case 0x33:
			if (card == null)
				return status(p, 0x4E);
			powered = true;
			return data(p, card.powerOn());
		case 0x41:
			if (!powered)
				return status(p, 0x47);
			return data(p, card.transmit(java.util.Arrays.copyOfRange(p, 3, p.length)));
		default:
			return status(p, 0x4E);
		}
	}

	private static byte[] ok(byte[] p) {
		return status(p, 0x59);
	}

	private static byte[] status(byte[] p, int s) {
		return new byte[] { p[0], (byte) s };
	}

	private static byte[] data(byte[] p, byte[] d) {
		return concat(ok(p), concat(new byte[] { (byte) (d.length >> 8), (byte) d.length }, d));
	}

	static byte[] concat(byte[] a, byte[] b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(a, 0, a.length);
		out.write(b, 0, b.length);
		return out.toByteArray();
	}
}
