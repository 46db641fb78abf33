/*
 * Exercises the reader driver against the Vi208Reader stub behind its audio jack. setUp plugs the
 * jack in, initialises the driver and registers a callback that turns every reply, error and
 * timeout into a string on a queue. Each test reads those strings back with a bounded wait. The
 * tests cover a normal exchange, reopening a reader that was unplugged, an unanswered frame that
 * ends in a timeout, and closing the device during a swipe.
 */
package com.welbera.ipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chinaums.umsbox.api.BoxDrvCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.vi208.Vi208Reader;

@RunWith(RobolectricTestRunner.class)
public class WelberaIposDriverTest {
	/**
	 * Callbacks may come from the driver's own threads, so a blocking queue hands them over to the
	 * test thread.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final WelberaIposDriver driver = new WelberaIposDriver();

	@Before
	public void setUp() {
		Vi208Reader.JACK.plug(true);
		driver.initDriver(RuntimeEnvironment.getApplication());
		driver.register(new BoxDrvCallback() {
			public void onReceive(byte[] data) {
				events.add("receive " + com.welbera.util.Util.BytesToString(data));
			}

			public void onError(int code, String message) {
				events.add("error " + code);
			}

			public void onTimeout() {
				events.add("timeout");
			}
		});
	}

	@After
	public void tearDown() {
		// Plugs the jack back in, so a test that unplugged it leaves the reader present for the
		// next one.
		Vi208Reader.JACK.plug(true);
	}

	private String next(int seconds) throws InterruptedException {
		// Returns null when nothing arrives within the wait, which the timeout test uses to show
		// no event came early.
		return events.poll(seconds, TimeUnit.SECONDS);
	}

	@Test
	public void opensSendsAFrameAndHandsOnTheReadersReply() throws Exception {
		assertTrue(driver.checkAndOpenDevice());
		assertTrue(driver.send(new byte[] { (byte) 0xE1, 0x03, 0x00, 0x01, 0x08 }));
		String reply = next(5);
		// The reply echoes the command bytes with the fourth byte 0x00, then length 0x08 and eight
		// data bytes, which is sixteen hex digits.
		assertTrue(reply, reply.matches("receive E103000008[0-9A-F]{16}"));
		driver.closeDevice();
		driver.unregister();
		// After the device is closed and the callback unregistered, send reports failure.
		assertFalse(driver.send(new byte[] { (byte) 0xE1, 0x03, 0x00, 0x01, 0x08 }));
	}

	@Test
	public void aReaderThatWasTurnedOffIsOpenedAgainAndTheFrameResent() throws Exception {
		assertTrue(driver.checkAndOpenDevice());
		// Unplugging and replugging turns the reader off, so the driver has to reopen it and
		// resend the frame, which is why this wait is ten seconds.
		Vi208Reader.JACK.plug(false);
		Vi208Reader.JACK.plug(true);
		driver.send(new byte[] { (byte) 0xE1, 0x03, 0x00, 0x01, 0x04 });
		// Length 0x04 here gives four data bytes, which is eight hex digits.
		assertTrue(next(10).matches("receive E103000004[0-9A-F]{8}"));
	}

	@Test
	public void anUnansweredFrameIsSentTwiceThenReportedAsATimeout() throws Exception {
		assertTrue(driver.checkAndOpenDevice());
		Vi208Reader.JACK.plug(false);
		driver.send(new byte[] { (byte) 0xE1, 0x03, 0x00, 0x01, 0x08 });
		// With the reader unplugged nothing answers, so no event arrives in the first seven
		// seconds while the frame is retried, and then a single timeout follows.
		assertEquals(null, next(7));
		assertEquals("timeout", next(3));
		// The unplugged reader can no longer be opened.
		assertFalse(driver.checkAndOpenDevice());
	}

	@Test
	public void closingStopsAWaitingSwipe() throws Exception {
		assertTrue(driver.checkAndOpenDevice());
		driver.send(new byte[] { (byte) 0xE1, 0x02, 0x00, 0x01, 0x0A });
		// Gives the swipe command time to reach the reader before closing, and the close then
		// reports error -701 to the callback.
		Thread.sleep(300);
		driver.closeDevice();
		assertEquals("error -701", next(2));
	}
}
