/*
 * Feeds raw reader frames to a PowerOn command and records what its callbacks report. A frame
 * whose length byte disagrees with its data, a reply to another command and a non-zero status byte
 * must each fail. A well-formed reply must succeed and hand over its data.
 */
package com.welbera.garretia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

	@Test
	public void aReplyOfTheWrongLengthCommandOrStatusIsRefused() {
		final List<Integer> results = new ArrayList<Integer>();
		PowerOn powerOn = new PowerOn() {
			public void onSuccess(byte[] data) {
				results.add(data.length);
			}

			public void onFail(int failCode) {
				results.add(failCode);
			}
		};
		// declares three data bytes, holds two
		powerOn.onReceive(new byte[] { 0x7E, (byte) 0x80, 0x00, 0x00, 0x03, 0x3B, 0x00 });
		// the reply to another command
		powerOn.onReceive(new byte[] { 0x7E, (byte) 0x82, 0x00, 0x00, 0x00 });
		// the reader's "no card"
		powerOn.onReceive(new byte[] { 0x7E, (byte) 0x80, 0x02, 0x00, 0x00 });
		// This well-formed reply declares length 0x02 and carries two data bytes, so onSuccess
		// records 2.
		powerOn.onReceive(new byte[] { 0x7E, (byte) 0x80, 0x00, 0x00, 0x02, 0x3B, 0x00 });
		// The third entry is the status byte 0x02, passed on as the fail code, and the fourth is
		// the data length of the good reply.
		assertEquals(Arrays.asList(Command.FRAME_INVALID, Command.RECEIVE_WRONG, 2, 2), results);
	}
}
