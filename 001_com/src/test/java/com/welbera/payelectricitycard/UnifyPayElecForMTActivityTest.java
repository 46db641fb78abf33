/*
 * Tests buying electricity on the MT351 card screen. The @Before step starts the backend, plugs in
 * a reader, logs in, builds the screen through a controller, clicks read device and waits for the
 * limits to show. A purchase is paid through the web cashier or by scan; the test marks the order
 * consNo-traceNo paid at the server, and the screen then writes amount and server buyNum into card
 * file 2. Other tests cover an unpaid order, a card whose t0 flag is set, and an amount below the
 * lower limit.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welbera.payelectricitycard.barcodescanner.ScalingScannerActivity;
import com.welbera.payelectricitycard.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.mt351.Mt351Reader;
import stubs.server.BackendServer;
import stubs.server.UnifyService;
import stubs.mt351.ReaderJack;

@RunWith(RobolectricTestRunner.class)
public class UnifyPayElecForMTActivityTest {
	private BackendServer server;
	private Mt351Reader reader;
	/**
	 * Kept so pause().resume() can bring the screen back after the cashier.
	 */
	private ActivityController<UnifyPayElecForMTActivity> controller;
	private UnifyPayElecForMTActivity screen;

	/** The card is read, the consumer shown and the pay limits loaded. */
	@Before
	public void readCard() throws Exception {
		server = Backend.start();
		reader = ReaderJack.plugIn();
		Orders.logIn("6101000002");
		controller = Robolectric.buildActivity(UnifyPayElecForMTActivity.class).setup();
		screen = controller.get();
		screen.findViewById(R.id.btnReadDevice).performClick();
		// tvBalance fills once the limits load; the limit test shows it holds the upper limit.
		Accounts.untilAnswered(() -> text(R.id.tvBalance).length() > 0);
	}

	@Test
	public void buysThroughTheWebCashierAndWritesTheCard() throws Exception {
		assertEquals("6101000002", text(R.id.tvCustomerNo));
		assertEquals("李四", text(R.id.tvCustomerName));
		pay(R.id.btn_ums_pay, "50");
		Intent cashier = shadowOf(screen).getNextStartedActivity();
		assertEquals(UnifyPayElecWebActivity.class.getName(), cashier.getComponent().getClassName());

		// The order number joins consNo and traceNo with "-", the shape Orders.place uses.
		UnifyService.markPaid(screen.consNo + "-" + screen.traceNo);
		UnifyPayElecWebActivity web = Robolectric.buildActivity(UnifyPayElecWebActivity.class, cashier).setup().get();
		WebView view = web.findViewById(R.id.wv1);
		// Calls onPageFinished with the success page URL as if it had loaded; after three seconds
		// of main looper time the web screen has finished.
		shadowOf(view).getWebViewClient().onPageFinished(view, BaseApplication.SERVER_URL + "umsFrontWebQmjf/backSuccessPage");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(web.isFinishing());
		// Returning to the pay screen is what leads to the write.
		controller.pause().resume();

		Accounts.untilAnswered(() -> "写卡成功".equals(text(R.id.tvStatus)));
		assertEquals("写卡成功", text(R.id.tvStatus));
		// 50 yuan is 5000 fen, 0x1388, so the file reads 00001388, 0000, then buyNum in four hex
		// digits.
		assertEquals(String.format("%08X0000%04X", 5000, buyNum()), reader.card.file(2));
	}

	@Test
	public void scanPaymentWritesTheCard() throws Exception {
		pay(R.id.btn_pos_pay, "20");
		ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ScalingScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

		UnifyService.markPaid(screen.consNo + "-" + screen.traceNo);
		// The order is already marked paid, so the scan result leads to the write.
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "134567890123456789"));

		Accounts.untilAnswered(() -> "写卡成功".equals(text(R.id.tvStatus)));
		assertEquals(String.format("%08X0000%04X", 2000, buyNum()), reader.card.file(2));
	}

	@Test
	public void unpaidOrderNeverReachesTheWriteChain() throws Exception {
		String purchase = reader.card.file(2);
		pay(R.id.btn_ums_pay, "50");
		// Resuming without marking the order paid shows the unpaid tip and leaves the card as it
		// was.
		controller.pause().resume();

		Accounts.untilAnswered(() -> "订单未支付".equals(text(R.id.tvPayTip)));
		assertEquals("订单未支付", text(R.id.tvPayTip));
		assertEquals(purchase, reader.card.file(2));
		assertFalse(ShadowToast.showedToast("支付成功"));
	}

	@Test
	public void aCardAnsweringItsIdentityCheckWithAStatusIsNotWritten() throws Exception {
		String purchase = reader.card.file(2);
		// Set before paying, so the identity check answers with a status and the write stops.
		reader.card.t0 = true;
		pay(R.id.btn_pos_pay, "20");
		ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		UnifyService.markPaid(screen.consNo + "-" + screen.traceNo);
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "134567890123456789"));

		Accounts.untilAnswered(() -> "电卡身份认证失败".equals(text(R.id.tvPayTip)));
		assertEquals(purchase, reader.card.file(2));
	}

	@Test
	public void amountBelowTheLimitIsRefused() throws Exception {
		assertEquals("10.0元", text(R.id.tvDate));
		assertEquals("1500.0元", text(R.id.tvBalance));
		((EditText) screen.findViewById(R.id.editAmount)).setText("5");
		// 5 is below the 10.0 lower limit, so a toast is shown and no screen is started.
		screen.findViewById(R.id.btn_ums_pay).performClick();

		assertEquals("所选金额必须在10.0元和1500.0元之间", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * Types the amount, clicks, and waits until a screen has been started; peek leaves that intent
	 * for the test to take.
	 */
	private void pay(int button, String yuan) throws Exception {
		((EditText) screen.findViewById(R.id.editAmount)).setText(yuan);
		screen.findViewById(button).performClick();
		Accounts.untilAnswered(() -> shadowOf(screen).peekNextStartedActivity() != null);
	}

	private int buyNum() throws Exception {
		// buyNum of the first card in the server's data, the count written into file 2.
		return server.data.root.getJSONArray("cards").getJSONObject(0).getInt("buyNum");
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
