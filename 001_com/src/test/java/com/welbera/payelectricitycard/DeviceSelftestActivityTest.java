/*
 * Exercises the self-test screen, where one button reads the reader ID, asks the server whether
 * that reader is registered and reports the outcome in a status line. One test uses the reader as
 * plugged in; the other changes its ID first. Both expect the reader to end up unpowered.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.mt351.Mt351Reader;
import stubs.mt351.ReaderJack;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelftestActivityTest {

	@Test
	public void selfTestReadsTheReaderIdHasItVerifiedAndPowersTheCardOnAndOff() throws Exception {
		Backend.start();
		Mt351Reader reader = ReaderJack.plugIn();
		DeviceSelftestActivity screen = Robolectric.buildActivity(DeviceSelftestActivity.class).setup().get();
		TextView status = screen.findViewById(R.id.status);

		screen.findViewById(R.id.button2).performClick();
		// The self-test is over once a status appears and the reader is closed.
		Accounts.untilAnswered(() -> status.getText().length() > 0 && !reader.opened);

		// The ID field shows the ID of the reader as plugged in.
		assertEquals("00000E0000E0ED03", ((EditText) screen.findViewById(R.id.editText1)).getText().toString());
		assertEquals("自检成功!", status.getText().toString());
		assertFalse(reader.powered);
	}

	@Test
	public void readerTheServerDoesNotKnowAsRegisteredIsReported() throws Exception {
		Backend.start();
		Mt351Reader reader = ReaderJack.plugIn();
		// Replaces the ID with one the server has no registration for.
		reader.id = stubs.card.SimCard.hex("000000000E0000E0ED17");
		DeviceSelftestActivity screen = Robolectric.buildActivity(DeviceSelftestActivity.class).setup().get();
		TextView status = screen.findViewById(R.id.status);

		screen.findViewById(R.id.button2).performClick();
		Accounts.untilAnswered(() -> status.getText().length() > 0);

		assertEquals("设备未注册，请先注册设备", status.getText().toString());
		// Even when the reader is refused, it is left unpowered.
		assertFalse(reader.powered);
	}
}
