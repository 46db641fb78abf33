/*
 * Drives the MingTe console through its row of buttons, found as children of the status text's
 * parent, against an Mt351Reader plugged in through ReaderJack. The first test goes open, power
 * on, APDU, power off, close, checking the status text and the reader's opened and powered flags.
 * The second checks the error text for an APDU sent before open, before power on, with a two-byte
 * reply and with a one-byte reply.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.mt351.Mt351Reader;
import stubs.mt351.ReaderJack;

@RunWith(RobolectricTestRunner.class)
public class MingTeActivityTest {

	@Test
	public void consoleOpensPowersOnSendsApduPowersOffAndCloses() throws Exception {
		Mt351Reader reader = ReaderJack.plugIn();
		MingTeActivity screen = Robolectric.buildActivity(MingTeActivity.class).setup().get();
		TextView status = screen.findViewById(R.id.leftTabTxt);
		// Buttons are taken by position, so the layout order matters: 2 open, 3 APDU, 4 power on,
		// 5 power off, 6 close.
		ViewGroup buttons = (ViewGroup) status.getParent();

		buttons.getChildAt(2).performClick();
		// Open and close are checked right after the click; power and APDU replies are waited for
		// with untilAnswered.
		assertEquals("打开成功", status.getText().toString());
		assertTrue(reader.opened);

		buttons.getChildAt(4).performClick();
		Accounts.untilAnswered(() -> status.getText().toString().startsWith("上电成功"));
		// The ATR is the prefix 3B78130000 followed by the card's serial.
		assertEquals("上电成功, atr: \n3B78130000" + reader.card.getSerial(), status.getText().toString());

		buttons.getChildAt(3).performClick();
		Accounts.untilAnswered(() -> status.getText().toString().startsWith("Adpu"));
		// GET CHALLENGE 0084000004: four random bytes and 9000
		assertTrue(status.getText().toString().matches("Adpu: \n[0-9A-F]{8}9000"));

		buttons.getChildAt(5).performClick();
		Accounts.untilAnswered(() -> status.getText().toString().equals("下电成功"));
		assertEquals("下电成功", status.getText().toString());
		assertTrue(!reader.powered);

		buttons.getChildAt(6).performClick();
		assertEquals("关闭成功", status.getText().toString());
		assertTrue(!reader.opened);
	}

	@Test
	public void driverTurnsRefusedWrongAndShortRepliesIntoErrors() throws Exception {
		// A one-element array lets the anonymous reader see a reply the test sets later; while it
		// is null, super.answer replies.
		final byte[][] apduReply = new byte[1][];
		ReaderJack.plugIn(new Mt351Reader() {
			@Override
			protected byte[] answer(byte[] p) {
				// Only a packet whose first byte is 0x41 gets the canned reply, so open and the
				// other commands keep their default answers.
				return p[0] == 0x41 && apduReply[0] != null ? apduReply[0] : super.answer(p);
			}
		});
		MingTeActivity screen = Robolectric.buildActivity(MingTeActivity.class).setup().get();
		TextView status = screen.findViewById(R.id.leftTabTxt);
		ViewGroup buttons = (ViewGroup) status.getParent();

		// Sent before open, the APDU yields the -101 error.
		assertEquals("(-101)音频初始化失败", sendApdu(buttons, status));
		buttons.getChildAt(2).performClick();
		assertEquals("打开成功", status.getText().toString());
		// the reader's own status byte: no power on before the APDU
		assertEquals("(0x47)IC卡未上电", sendApdu(buttons, status));
		apduReply[0] = new byte[] { 0x33, 0x59 };
		// A two-byte reply starting 0x33 gives -1002; a one-byte reply of 0x41 gives -1001.
		assertEquals("(-1002)未知错误", sendApdu(buttons, status));
		apduReply[0] = new byte[] { 0x41 };
		assertEquals("(-1001)未知错误", sendApdu(buttons, status));
	}

	private static String sendApdu(ViewGroup buttons, TextView status) throws Exception {
		buttons.getChildAt(3).performClick();
		// Waits until the status leaves the sending text, so whatever result text follows is
		// returned.
		Accounts.untilAnswered(() -> !status.getText().toString().equals("正在发送...."));
		return status.getText().toString();
	}
}
