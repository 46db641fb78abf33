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

@RunWith(RobolectricTestRunner.class)
public class MingTeActivityTest {

	@Test
	public void consoleOpensPowersOnSendsApduPowersOffAndCloses() throws Exception {
		Mt351Reader reader = ReaderJack.plugIn();
		MingTeActivity screen = Robolectric.buildActivity(MingTeActivity.class).setup().get();
		TextView status = screen.findViewById(R.id.leftTabTxt);
		ViewGroup buttons = (ViewGroup) status.getParent();

		buttons.getChildAt(2).performClick();
		assertEquals("打开成功", status.getText().toString());
		assertTrue(reader.opened);

		buttons.getChildAt(4).performClick();
		ReaderJack.until(() -> status.getText().toString().startsWith("上电成功"));
		assertEquals("上电成功, atr: \n3B78130000" + reader.card.getSerial(), status.getText().toString());

		buttons.getChildAt(3).performClick();
		ReaderJack.until(() -> status.getText().toString().startsWith("Adpu"));
		// GET CHALLENGE 0084000004: four random bytes and 9000
		assertTrue(status.getText().toString().matches("Adpu: \n[0-9A-F]{8}9000"));

		buttons.getChildAt(5).performClick();
		ReaderJack.until(() -> status.getText().toString().equals("下电成功"));
		assertEquals("下电成功", status.getText().toString());
		assertTrue(!reader.powered);

		buttons.getChildAt(6).performClick();
		assertEquals("关闭成功", status.getText().toString());
		assertTrue(!reader.opened);
	}
}
