/*
 * Tests the card re-write screen with an MT351 reader. In the first test, a purchase the server
 * has recorded for the card is written to it again, leaving amount and purchase count in file 2.
 * In the second, a paid but unfinished order of the card's consumer is offered first, and
 * accepting it starts UnifyOrderForMTActivity with bucardflag set. open() logs in with another
 * default consumer, builds the screen and clicks the open-device button.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.welbera.payelectricitycard.entity.UnfinishOrder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.card.SimCard;
import stubs.mt351.Mt351Reader;
import stubs.server.UnifyService;
import stubs.mt351.ReaderJack;

@RunWith(RobolectricTestRunner.class)
public class UnifyBuWriteCardForMTActivityTest {
	private UnifyBuWriteCardForMTActivity screen;

	@Test
	public void lastPurchaseTheCardMissesIsWrittenAgain() throws Exception {
		Backend.start();
		Mt351Reader reader = ReaderJack.plugIn();
		reader.card = SimCard.load("8601000100020058");
		String payOrderNo = Orders.place("6101000058", "2500");
		UnifyService.markPaid(payOrderNo);
		// The trace number is the nanoTime part after "-" in the order number from Orders.place;
		// this call records the purchase at the server without touching the card.
		String buy = Orders.post("unify/getBuy2.do", "consNo=6101000058&traceNo=" + payOrderNo.split("-")[1]
				+ "&rcvAmt=2500&cardSerialNo=8601000100020058&cardRandomNo=0102030405060708");
		// The reply's data field is itself a JSON string, so it is parsed again; purpTimes is the
		// count to expect on the card.
		String count = new JSONObject(new JSONObject(buy).getString("data")).getJSONObject("body").getString("purpTimes");

		open();
		Accounts.untilAnswered(() -> "写卡成功".equals(text(R.id.progress_label)));
		assertEquals("写卡成功", text(R.id.progress_label));
		// Eight hex digits of the amount, four zeros, then four hex digits of the count: 2500 fen
		// and count 3 give "000009C400000003".
		assertEquals(String.format("%08X0000%04X", 2500, Integer.parseInt(count)), reader.card.file(2));
	}

	@Test
	public void openOrderOfTheCardIsFinishedFirst() throws Exception {
		Backend.start();
		ReaderJack.plugIn().card = SimCard.load("8601000100020041");
		String payOrderNo = Orders.place("6101000041", "3000");
		UnifyService.markPaid(payOrderNo);

		open();
		Accounts.untilAnswered(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the start that the button posted run before it is read.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UnifyOrderForMTActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("bucardflag", false));
		// The consumer number is the part of the order number before "-".
		assertEquals("6101000041", ((UnfinishOrder) next.getSerializableExtra("order")).getPayOrderNo().split("-")[0]);
	}

	private void open() {
		// The default consumer 6101000002 differs from the card's consumer in both tests.
		Orders.logIn("6101000002");
		screen = Robolectric.buildActivity(UnifyBuWriteCardForMTActivity.class).setup().get();
		screen.findViewById(R.id.open_device_button).performClick();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
