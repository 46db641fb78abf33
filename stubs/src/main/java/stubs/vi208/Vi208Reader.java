/*
 * Stand-in for the Vi208 / Vi108 audio-jack card reader (a device). It answers each frame the
 * driver sends, [type, cmd, lenHi, lenLo, data], with [type, cmd, status, lenHi, lenLo, data],
 * computed from the command, from its own state (open, challenge) and from the simulated card in
 * its slot (stubs.card.SimCard). A reader that is unplugged, or that waits for a swipe, answers
 * nothing. ShadowAudioComm hands it the frames.
 */
package stubs.vi208;

import java.security.SecureRandom;
import java.util.Arrays;

import stubs.card.SimCard;

public class Vi208Reader {
	static final int OK = 0x00;
	static final int BAD_FRAME = 0x01;
	static final int NO_CARD = 0x02;
	static final int AUTH_FAILED = 0x03;
	static final int UNKNOWN = 0x04;
	static final int NOT_OPEN = 0xFE;

	/** the reader in the headset jack */
	public static final Vi208Reader JACK = new Vi208Reader();

	/** the card in the slot (the first card of data.json), or null */
	public volatile SimCard card = SimCard.load();

	private final SecureRandom random = new SecureRandom();
	private boolean plugged = true;
	private boolean open;
	private boolean powered;
	private byte[] challenge;

	/** Puts the reader into the headset jack or takes it out (which turns it off). */
	public synchronized void plug(boolean in) {
		plugged = in;
		open &= in;
		powered &= in;
	}

	/** The answer to a frame, or null when the reader gives none. */
	synchronized byte[] answer(byte[] frame) {
		if (!plugged) {
			return null;
		}
		if (frame.length < 4 || ((frame[2] & 0xFF) << 8 | (frame[3] & 0xFF)) != frame.length - 4) {
			return reply(frame, BAD_FRAME, null);
		}
		int command = (frame[0] & 0xFF) << 8 | (frame[1] & 0xFF);
		byte[] data = Arrays.copyOfRange(frame, 4, frame.length);
		if (command == 0xB101) {
			open = true;
			return reply(frame, OK, "welbera".getBytes());
		}
		if (!open) {
			return reply(frame, NOT_OPEN, null);
		}
		switch (command) {
		case 0xB102: // close
			open = false;
			return reply(frame, OK, null);
		case 0x7E80: // power the card on: its ATR
			powered = card != null;
			return powered ? reply(frame, OK, card.powerOn()) : reply(frame, NO_CARD, null);
		case 0x7E82: // power off
			if (powered && card != null) {
				card.powerOff();
			}
			powered = false;
			return reply(frame, OK, null);
		case 0x7E84: // an APDU to the card, over T=0
			if (!powered || card == null) {
				return reply(frame, NO_CARD, null);
			}
			card.t0 = true;
			return reply(frame, OK, card.transmit(data));
		case 0xE103: // challenge of the given length
			challenge = new byte[data.length > 0 ? data[0] & 0xFF : 0];
			random.nextBytes(challenge);
			return reply(frame, OK, challenge);
		case 0xE104: // device authentication: mode, then the challenge
			boolean known = challenge != null && data.length == challenge.length + 1
					&& Arrays.equals(challenge, Arrays.copyOfRange(data, 1, data.length));
			challenge = null;
			return reply(frame, known ? OK : AUTH_FAILED, null);
		case 0x7E88: // read a card, E102 a magnetic card: wait for one to be swiped
		case 0xE102:
			return null;
		default:
			return reply(frame, UNKNOWN, null);
		}
	}

	private static byte[] reply(byte[] frame, int status, byte[] data) {
		int length = data == null ? 0 : data.length;
		byte[] reply = new byte[5 + length];
		reply[0] = frame.length > 0 ? frame[0] : 0;
		reply[1] = frame.length > 1 ? frame[1] : 0;
		reply[2] = (byte) status;
		reply[3] = (byte) (length >> 8);
		reply[4] = (byte) length;
		if (data != null) {
			System.arraycopy(data, 0, reply, 5, length);
		}
		return reply;
	}
}
