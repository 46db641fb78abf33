/*
 * Drives the electricity purchase screen under Robolectric. setUp starts the backend, loads a SIM
 * card into the reader's static JACK instance and builds the activity. order() reads the card and
 * asks for a purchase, then captures the intent that launches the payment plug-in. It finds the
 * order in the server's data by the transaction id that intent carries. backFromThePlugIn sets the
 * plug-in's result and cycles the activity through pause and resume. The tests differ in whether
 * the server marks the order paid before that return, and check that the card's second file
 * changes only when it does.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Iterator;

import stubs.card.SimCard;
import stubs.server.BackendServer;
import stubs.server.UnifyService;
import stubs.vi208.Vi208Reader;

@RunWith(RobolectricTestRunner.class)
public class UnifyPayElecMainActivityTest {
	private BackendServer server;
	private SimCard card;
	private ActivityController<UnifyPayElecMainActivity> controller;
	private UnifyPayElecMainActivity activity;
	private Intent plugin;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		card = SimCard.load();
		// The reader is static shared state, so the card must be attached and the jack plugged
		// before the activity is built, because setup() runs the activity's create, start and
		// resume right here.
		Vi208Reader.JACK.card = card;
		Vi208Reader.JACK.plug(true);
		Utils.b = null;
		controller = Robolectric.buildActivity(UnifyPayElecMainActivity.class).setup();
		activity = controller.get();
	}

	/** Reads the card, orders 5 yuan and returns the order the UMS plug-in was started with. */
	private String order() throws Exception {
		activity.findViewById(R.id.button_open).performClick();
		Accounts.untilAnswered(() -> activity.secondPanel.getVisibility() == View.VISIBLE);
		assertEquals("6101000002", activity.<android.widget.TextView>findViewById(R.id.label_customer_no_buy_details).getText().toString());
		activity.findViewById(R.id.button_secondary).performClick();
		Accounts.untilAnswered(() -> shadowOf(activity).peekNextStartedActivity() != null);
		plugin = shadowOf(activity).getNextStartedActivity();
		assertEquals(Initialize.class.getName(), plugin.getComponent().getClassName());
		// The plug-in's xml extra is pipe-separated and its third field is taken as the
		// transaction id; for "a|b|c" this yields "c".
		String transId = plugin.getStringExtra("xml").split("\\|")[2];
		// Orders are keyed by payOrderNo in the server's payOrders object, so finding this
		// transaction's order means scanning the entries for a matching transId and returning the
		// first match.
		JSONObject orders = server.data.root.getJSONObject("payOrders");
		for (Iterator<String> i = orders.keys(); i.hasNext();) {
			String payOrderNo = i.next();
			if (orders.getJSONObject(payOrderNo).getString("transId").equals(transId)) {
				return payOrderNo;
			}
		}
		throw new AssertionError("no order " + transId);
	}

	/** The plug-in comes back, reporting the payment as paid. */
	private void backFromThePlugIn() {
		// Order matters here: the result code is set first and only then is the result built from
		// the plug-in's side.
		AppContext.payResultCode = "0000";
		Utils.buildPayResultXml();
		controller.pause().resume();
	}

	@Test
	public void buysElectricityAndWritesItToTheCard() throws Exception {
		String before = card.file(2);
		UnifyService.markPaid(order());
		backFromThePlugIn();
		Accounts.untilAnswered(() -> "请将电卡插入电表上电。".equals(activity.messageView.getText().toString()));

		// 0x1F4 is 500, so the purchase file starts with the 5-yuan order counted in hundredths of
		// a yuan.
		assertTrue(card.file(2).startsWith("000001F40000"));
		assertTrue(!before.equals(card.file(2)));
	}

	@Test
	public void theUmsPlugInOpensItsPayPageForTheOrderHandedToIt() throws Exception {
		String payOrderNo = order();
		Robolectric.buildActivity(Initialize.class, plugin).setup();
		Intent[] page = new Intent[1];
		Accounts.untilAnswered(() -> (page[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, page[0]).setup().get();
		assertEquals(payOrderNo, main.<android.widget.TextView>findViewById(R.id.tv_mernumber).getText().toString());
	}

	@Test
	public void anOrderTheServerHasNotSeenPaidIsNotWrittenOff() throws Exception {
		String before = card.file(2);
		order();
		backFromThePlugIn();
		// No markPaid call precedes this, so the screen is expected to show the payment-failure
		// message, and the card file must be exactly what it was before.
		Accounts.untilAnswered(() -> "支付失败，购电失败".equals(activity.messageView.getText().toString()));

		assertEquals(before, card.file(2));
	}
}
