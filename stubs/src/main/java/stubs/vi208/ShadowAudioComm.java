/*
 * Stand-in for the native library SYD_AudioComm behind com.welbera.audio.AudioComm (no library
 * here): a Robolectric shadow of AudioComm's native methods, registered in robolectric.properties
 * for the tests and the start. send hands the frame to the reader in the headset jack
 * (Vi208Reader) and waits for its answer until the timeout (-601) or a stop (-701), as the
 * native modem does; receive gives the answer.
 */
package stubs.vi208;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.welbera.audio.AudioComm", isInAndroidSdk = false)
public class ShadowAudioComm {
	static final int SUCCESS = 0;
	static final int TIMEOUT = -601;
	static final int STOPPED = -701;

	private final CountDownLatch stopped = new CountDownLatch(1);
	private Object track, record;
	private byte[] reply;

	/** the signal settings Configuration sets, per device model: no signal here, so none is kept */
	@Implementation
	protected static void SetCommAmplitude(short value) {
	}

	@Implementation
	protected static void SetCommFrequency(int value) {
	}

	@Implementation
	protected static void SetEmptyLength(int value) {
	}

	@Implementation
	protected static void SetPreRecordTime(int value) {
	}

	@Implementation
	protected static void SetRubbishLength(int value) {
	}

	@Implementation
	protected void setAudio(Object playObj, Object recordObj) {
		if (playObj == null || recordObj == null) {
			throw new IllegalArgumentException("no audio");
		}
		track = playObj;
		record = recordObj;
	}

	@Implementation
	protected int send(byte[] data, int timeout) {
		if (track == null) {
			return TIMEOUT;
		}
		reply = Vi208Reader.JACK.answer(data);
		if (reply != null) {
			return SUCCESS;
		}
		try {
			return stopped.await(timeout, TimeUnit.SECONDS) ? STOPPED : TIMEOUT;
		} catch (InterruptedException e) {
			return STOPPED;
		}
	}

	@Implementation
	protected byte[] receive() {
		return reply;
	}

	@Implementation
	protected void freeAudio() {
		track = record = null;
	}

	@Implementation
	protected void stop() {
		stopped.countDown();
	}
}
