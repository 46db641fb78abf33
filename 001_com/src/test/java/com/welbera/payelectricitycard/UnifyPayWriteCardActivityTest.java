/*
 * Tests the screen that writes a purchase to a card when the server holds it but the card does
 * not, and its failure when the reader is unplugged. The first test builds that server state
 * through the server's own HTTP endpoints before opening the screen. tearDown plugs the shared
 * reader back in so that a later test does not inherit an unplugged jack.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.velritix.accessafe.HttpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.card.SimCard;
import stubs.server.BackendServer;
import stubs.server.UnifyService;
import stubs.vi208.Vi208Reader;

@RunWith(RobolectricTestRunner.class)
public class UnifyPayWriteCardActivityTest {

	@After
	public void tearDown() {
		Vi208Reader.JACK.plug(true);
	}

	@Test
	public void writesThePurchaseTheCardLacks() throws Exception {
		BackendServer server = Backend.start();
		SimCard card = SimCard.load("8601000100020017");
		Vi208Reader.JACK.card = card;
		// a purchase paid and written off on the server, but not written to the card
		HttpUtil.sendPost(server.getUrl() + "umspay/getUmsPayData.do", "payOrderNo=6101005678-900001&payAmt=5000", "UTF-8", 5000);
		// The pay-data request just above recorded the order; it is marked paid here and then
		// written off for this card serial by getBuy, in that order.
		UnifyService.markPaid("6101005678-900001");
		HttpUtil.sendPost(server.getUrl() + "unify/getBuy.do", "consNo=6101005678&traceNo=900001&rcvAmt=5000"
				+ "&cardSerialNo=8601000100020017&cardRandomNo=0123456789ABCDEF", "UTF-8", 5000);

		UnifyPayWriteCardActivity activity = Robolectric.buildActivity(UnifyPayWriteCardActivity.class).setup().get();
		activity.findViewById(R.id.button_start).performClick();
		Accounts.untilAnswered(() -> activity.closeButton.getVisibility() == View.VISIBLE);

		assertEquals("请将电卡插入电表上电。", ((TextView) activity.findViewById(R.id.textview_custinfo)).getText().toString());
		// the count the server gave this purchase (other tests may have bought on this card before)
		int count = purchaseCount(server, "8601000100020017");
		// 0x1388 is 5000, the payAmt sent above, followed by the purchase count as four hex
		// digits; a count of 3 gives 0000138800000003.
		assertEquals(String.format("000013880000%04X", count), card.file(2));
	}

	/**
	 * Looks the card up by serial in the server's cards array and returns its purchase count; a
	 * serial that is not in the array fails the test.
	 */
	private static int purchaseCount(BackendServer server, String serial) throws Exception {
		org.json.JSONArray cards = server.data.root.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			if (serial.equals(cards.getJSONObject(i).getString("serial"))) {
				return cards.getJSONObject(i).getJSONObject("purchase").getInt("count");
			}
		}
		throw new AssertionError("no card " + serial);
	}

	@Test
	public void anUnpluggedReaderDoesNotOpen() throws Exception {
		Vi208Reader.JACK.plug(false);
		UnifyPayWriteCardActivity activity = Robolectric.buildActivity(UnifyPayWriteCardActivity.class).setup().get();
		activity.findViewById(R.id.button_start).performClick();
		// With the jack unplugged the start button becoming visible is the condition waited on,
		// and the status view must then hold the device-open failure message.
		Accounts.untilAnswered(() -> activity.startButton.getVisibility() == View.VISIBLE);

		assertEquals("打开设备失败，请在耳机孔插上刷卡设备或为你的刷卡设备充电后再使用。",
				((TextView) activity.findViewById(R.id.textview_custinfo)).getText().toString());
	}
}
