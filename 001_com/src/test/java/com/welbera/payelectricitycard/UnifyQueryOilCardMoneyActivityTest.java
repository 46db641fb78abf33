/*
 * Checks the purse-balance query screen for a card with a purse, a card without one and no reader
 * in the jack. Each case goes through query(), which sets up the backend and reader, logs in,
 * presses open and returns the text of the view the test names.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.card.SimCard;
import stubs.mt351.ReaderJack;

@RunWith(RobolectricTestRunner.class)
public class UnifyQueryOilCardMoneyActivityTest {

	@Test
	public void showsThePurseBalance() throws Exception {
		assertEquals("您的三秦通卡余额为：86.5", query(SimCard.load("3100610000008650"), R.id.GetCash_TextViewStatus));
	}

	@Test
	public void cardWithoutAPurseIsRefused() throws Exception {
		assertEquals("读卡失败，请重试。", query(SimCard.load(), R.id.textView5));
	}

	@Test
	public void anEmptyJackIsNotOpened() throws Exception {
		assertEquals("打开设备失败，请在耳机孔插上刷卡设备或为你的刷卡设备充电后再使用。", query(null, R.id.textView5));
	}

	/** The text the screen shows in the view of this id once the card (null: no reader in the jack) is queried. */
	private String query(SimCard card, int id) throws Exception {
		Backend.start();
		// A null card means no reader is plugged in at all, a different failure from a plugged
		// reader holding a card without a purse.
		if (card == null) {
			ReaderJack.plugIn(null);
		} else {
			ReaderJack.plugIn().card = card;
		}
		Orders.logIn("");
		UnifyQueryOilCardMoneyActivity screen = Robolectric.buildActivity(UnifyQueryOilCardMoneyActivity.class).setup().get();
		screen.findViewById(R.id.buttonOpen).performClick();
		TextView status = screen.findViewById(id);
		// The pattern matches either the balance text or any failure text, so the wait ends on
		// success and failure alike.
		Accounts.untilAnswered(() -> status.getText().toString().matches(".*(余额为|失败).*"));
		return status.getText().toString();
	}
}
