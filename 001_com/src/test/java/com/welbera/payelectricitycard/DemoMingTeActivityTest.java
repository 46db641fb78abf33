/*
 * Runs the card-reader demo screen end to end with a reader plugged in through ReaderJack. Opening
 * the device reads the card and queries its consumer; paying then buys electricity and writes it
 * to the card. The test compares the card files before and after to see which one the purchase
 * changes.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.mt351.Mt351Reader;
import stubs.server.UnifyService;
import stubs.mt351.ReaderJack;

@RunWith(RobolectricTestRunner.class)
public class DemoMingTeActivityTest {

	@Test
	public void demoReadsTheCardQueriesBuysAndWritesThePurchaseToTheCard() throws Exception {
		Backend.start();
		Mt351Reader reader = ReaderJack.plugIn();
		// this screen fetches the internal authentication's answer with GET RESPONSE
		reader.card.t0 = true;
		// EF1 is kept so the test can check afterwards that the write leaves it unchanged.
		String ef1 = reader.card.file(1);
		DemoMingTeActivity screen = Robolectric.buildActivity(DemoMingTeActivity.class).setup().get();
		View pay = screen.findViewById(R.id.btn_pay_elec);
		TextView log = screen.findViewById(R.id.txt_loginfo);

		screen.findViewById(R.id.btn_open_dev).performClick();
		// The pay button appears only when the query allows a purchase.
		Accounts.untilAnswered(() -> pay.getVisibility() == View.VISIBLE);
		// the query found the card's consumer and allows a purchase
		assertTrue(log.getText().toString().contains("9、读取EF5成功"));

		// The payment order number is the screen's consumer number and trace number joined by a
		// hyphen. Both are read from the screen's private fields, and the order is marked paid on
		// the server before the pay click.
		UnifyService.markPaid(ReflectionHelpers.getField(screen, "consNo") + "-" + ReflectionHelpers.getField(screen, "traceNo"));
		pay.performClick();
		Accounts.untilAnswered(() -> log.getText().toString().contains("写卡成功"));

		assertTrue(log.getText().toString(), log.getText().toString().contains("写卡成功！！！！"));
		// EF2 now holds the 100 fen bought
		assertTrue(reader.card.file(2).startsWith("00000064"));
		assertEquals(ef1, reader.card.file(1));
	}
}
