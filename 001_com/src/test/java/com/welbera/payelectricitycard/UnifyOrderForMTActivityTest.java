/*
 * Tests finishing a paid, unfinished 30 yuan order of consumer 6101000041 on its card
 * 8601000100020041. start() places the order, marks it paid, opens UnifyOrderForMTActivity with
 * it, clicks the button and returns card file 2 as read right after the click. The write succeeds
 * when the login's default consumer matches, is refused for another consumer, and stops when the
 * card's t0 flag is set.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.welbera.payelectricitycard.entity.UnfinishOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.card.SimCard;
import stubs.mt351.Mt351Reader;
import stubs.server.UnifyService;
import stubs.mt351.ReaderJack;

@RunWith(RobolectricTestRunner.class)
public class UnifyOrderForMTActivityTest {
	private Mt351Reader reader;
	private UnifyOrderForMTActivity screen;

	@Test
	public void paidOrderIsWrittenToItsCard() throws Exception {
		String purchase = finish("6101000041");

		Accounts.untilAnswered(() -> "写卡成功".equals(text(R.id.txt_if_connect)));
		assertEquals("写卡成功", text(R.id.txt_if_connect));
		// 3000 fen is 0xBB8, so the first eight hex digits read 00000BB8.
		assertEquals("00000BB8", reader.card.file(2).substring(0, 8));
		// The file differs from the copy taken right after the click, so that copy was read before
		// the write.
		assertFalse(purchase.equals(reader.card.file(2)));
	}

	@Test
	public void cardOfAnotherConsumerIsRefused() throws Exception {
		String purchase = finish("6101000002");

		Accounts.untilAnswered(() -> text(R.id.hint_txt).startsWith("您所使用的电卡"));
		assertEquals("您所使用的电卡与未办结订单电卡不一致，请插入对应的电卡进行处理。", text(R.id.hint_txt));
		// Equal to that copy: nothing was written.
		assertEquals(purchase, reader.card.file(2));
	}

	@Test
	public void cardStatusInsteadOfItsAuthenticationStopsTheWrite() throws Exception {
		reader = ReaderJack.plugIn();
		reader.card = SimCard.load("8601000100020041");
		// Set before start() so it holds from the card's first exchange.
		reader.card.t0 = true;
		String purchase = start("6101000041");

		Accounts.untilAnswered(() -> "写卡失败，请重试。".equals(text(R.id.hint_txt)));
		assertEquals("写卡失败，请重试。", text(R.id.hint_txt));
		assertEquals(purchase, reader.card.file(2));
	}

	/** A paid 30 元 order of the card in the reader, finished by a user whose default account is defConsNo. */
	private String finish(String defConsNo) throws Exception {
		reader = ReaderJack.plugIn();
		reader.card = SimCard.load("8601000100020041");
		// Plugs in a new reader with the card; start() only uses the reader field.
		return start(defConsNo);
	}

	private String start(String defConsNo) throws Exception {
		Backend.start();
		Orders.logIn(defConsNo);
		UnfinishOrder order = new UnfinishOrder();
		order.setPayOrderNo(Orders.place("6101000041", "3000"));
		order.setOrderPayMoney("3000");
		order.setPayChannel("umspay");
		UnifyService.markPaid(order.getPayOrderNo());
		screen = Robolectric.buildActivity(UnifyOrderForMTActivity.class, new Intent().putExtra("order", order)).setup().get();
		screen.findViewById(R.id.btn_vacInit_return).performClick();
		// Read right after the click, as the before-write copy the tests compare against.
		return reader.card.file(2);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
