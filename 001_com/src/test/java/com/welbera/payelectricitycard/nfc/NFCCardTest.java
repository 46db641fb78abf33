/*
 * Drives the two NFC screens under Robolectric with simulated ISO-DEP cards, against the local
 * backend stub. Each test builds a screen from the intent made by tap(), which also hands the card
 * to the ISO-DEP shadow, then polls with Accounts.until until the background card and server work
 * shows on screen. A purchase goes through the cashier screen and a payment marked on the
 * UnifyService stub. A pause and resume then makes the screen check the order and write the card,
 * whose file 2 is checked afterwards. setUp starts the backend and seeds the saved account before
 * each test, and tearDown clears the shadow's card.
 */
package com.welbera.payelectricitycard.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velritix.accessafe.HttpUtil;
import com.welbera.payelectricitycard.Backend;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.UnfinishOrder;

import com.welbera.payelectricitycard.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;


import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.card.SimCard;
import stubs.nfc.ShadowIsoDepCard;
import stubs.server.BackendServer;
import stubs.server.UnifyService;

@RunWith(RobolectricTestRunner.class)
public class NFCCardTest {
	/**
	 * Kept so a test can post to the backend directly, building the address from its URL.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Makes the shadow report NFC hardware, so the screens under test get an adapter instead
		// of none.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		// The default consumer number saved here is the one the purchase screen is expected to
		// show. commit writes synchronously, so the values are in place before any screen is
		// built.
		Accounts.prefs().edit().putString("phonenum", "13800000001").putString("areacodetype", "610100")
				.putString("defconsno", "6101000002").putString("defconsname", "李四").commit();
	}

	@After
	public void tearDown() {
		// The shadow holds its card in a static field, so clearing it keeps one test's card out of
		// the next.
		ShadowIsoDepCard.card = null;
	}

	/** the card lies on the antenna: Android starts the screen with the tag */
	private static Intent tap(SimCard card) {
		// From here on, the ISO-DEP shadow answers the screen's commands from this card.
		ShadowIsoDepCard.card = card;
		// The mock tag's id is the card serial converted by SimCard.hex. It lists ISO-DEP as its
		// only technology, with an empty extras bundle at the same index.
		Tag tag = Tag.createMockTag(SimCard.hex(card.getSerial()), new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	private static String text(View view) {
		// Only for TextView and its subclasses; any other view throws ClassCastException.
		return ((TextView) view).getText().toString();
	}

	@Test
	public void aTappedCardOffersBothScreensUnderTheirOwnNames() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// setPackage limits the lookup to this app's own screens that accept a discovered tag.
		Intent tapped = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Set<String> labels = new HashSet<String>();
		for (ResolveInfo screen : pm.queryIntentActivities(tapped, 0)) {
			labels.add(screen.loadLabel(pm).toString());
		}
		// Comparing sets requires exactly these two labels, whatever their order. Two screens with
		// the same label would collapse into one entry and fail the check.
		assertEquals(new HashSet<String>(Arrays.asList("NFC购电", "NFC未完结订单")), labels);
	}

	@Test
	public void buysElectricityWithATappedCard() throws Exception {
		SimCard card = SimCard.load("8601000100020003");
		ActivityController<NFCPayElecActivity> controller = Robolectric.buildActivity(NFCPayElecActivity.class, tap(card)).setup();
		NFCPayElecActivity activity = controller.get();
		// The card is read off the main thread, so the test polls until the result panel becomes
		// visible.
		Accounts.until(() -> activity.resultPanel.getVisibility() == View.VISIBLE);
		assertEquals("6101000002", text(activity.findViewById(R.id.consNo)));
		assertEquals("10.0元", text(activity.findViewById(R.id.moneyLabel)));

		((EditText) activity.findViewById(R.id.amount)).setText("50");
		// Confirming places the order and then starts the cashier, so the test waits for a started
		// activity. peek leaves it queued, and get on the next line removes it.
		activity.findViewById(R.id.confirmButton).performClick();
		Accounts.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent cashier = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.welbera.payelectricitycard.UnifyPayElecWebActivity", cashier.getComponent().getClassName());

		// The stub keys payments by consumer number and order number joined with a hyphen, the
		// same form posted directly in the unfinished-order test.
		UnifyService.markPaid(activity.consNo + "-" + activity.orderNo);
		// Returning from the cashier is simulated by pause and resume, which makes the screen
		// query the order and write the card.
		controller.pause().resume();
		// The poll stops on any message starting with the write prefix. The exact success text is
		// then asserted, so a write failure that shares the prefix still fails the test.
		Accounts.until(() -> text(activity.findViewById(R.id.message)).startsWith("写卡"));

		assertEquals(activity.getString(R.string.nfc_write_card_ok), text(activity.findViewById(R.id.message)));
		assertTrue(card.file(2).startsWith("000013880000"));
	}

	@Test
	public void anUnpaidOrderIsNotWrittenOff() throws Exception {
		SimCard card = SimCard.load("8601000100020003");
		ActivityController<NFCPayElecActivity> controller = Robolectric.buildActivity(NFCPayElecActivity.class, tap(card)).setup();
		NFCPayElecActivity activity = controller.get();
		Accounts.until(() -> activity.resultPanel.getVisibility() == View.VISIBLE);
		((EditText) activity.findViewById(R.id.amount)).setText("50");
		activity.findViewById(R.id.confirmButton).performClick();
		Accounts.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

		// The order is never marked paid here, so the check on resume reports it unpaid.
		controller.pause().resume();
		Accounts.until(() -> text(activity.findViewById(R.id.message)).equals("订单未支付"));
		assertEquals("订单未支付", text(activity.findViewById(R.id.message)));
		// File 2 still holds the value the card was loaded with.
		assertEquals("0000271000000003", card.file(2));
	}

	@Test
	public void finishesAnUnfinishedOrderWithATappedCard() throws Exception {
		SimCard card = SimCard.load("8601000100020025");
		// The saved consumer must match the order's consumer number for the order list to accept
		// the card.
		Accounts.prefs().edit().putString("defconsno", "6101007788").commit();
		// Creates the order on the backend directly and then marks it paid. This leaves an order
		// that is paid but not yet written to any card.
		HttpUtil.sendPost(server.getUrl() + "umspay/getUmsPayData.do", "payOrderNo=6101007788-700001&payAmt=2000&payChannel=1", "UTF-8", 5000);
		UnifyService.markPaid("6101007788-700001");

		NFCUserOrderActivity activity = Robolectric.buildActivity(NFCUserOrderActivity.class, tap(card)).setup().get();
		ListView list = activity.findViewById(R.id.lv_unify_test);
		// List positions run one past the index into unfinishOrders, so position 0 is not an
		// order. A count above 1 means at least one order has arrived.
		Accounts.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		int row = 1;
		// The search is unbounded. If the order is absent, get throws IndexOutOfBoundsException
		// instead of looping forever.
		while (!((UnfinishOrder) activity.unfinishOrders.get(row - 1)).getPayOrderNo().equals("6101007788-700001")) {
			row++;
		}
		list.performItemClick(null, row, 0);
		// The positive button of the confirmation dialog starts the card write.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Accounts.until(() -> text(activity.findViewById(R.id.unify_text_message)).startsWith("写卡"));

		assertEquals(activity.getString(R.string.test_write_success), text(activity.findViewById(R.id.unify_text_message)));
		assertTrue(card.file(2).startsWith("000007D00000"));
	}

	@Test
	public void aCardOfAnotherConsumerListsNoOrders() throws Exception {
		// The saved consumer is still the one from setUp, which differs from the consumer of the
		// orders on the backend.
		NFCUserOrderActivity activity = Robolectric.buildActivity(NFCUserOrderActivity.class, tap(SimCard.load("8601000100020025"))).setup().get();
		Accounts.until(() -> text(activity.findViewById(R.id.unify_text_message)).length() > 0);
		assertEquals("您所使用的电卡与未办结订单电卡不一致，请插入对应的电卡进行处理。", text(activity.findViewById(R.id.unify_text_message)));
	}

	@Test
	public void aCardAnsweringAnErrorStatusIsNotQueried() throws Exception {
		// the oil card has no electricity directory: selecting it answers 6A82
		NFCPayElecActivity activity = Robolectric.buildActivity(NFCPayElecActivity.class, tap(SimCard.load("3100610000008650"))).setup().get();
		// Any non-empty message ends the wait, and the exact error text is asserted after.
		Accounts.until(() -> text(activity.findViewById(R.id.message)).length() > 0);
		assertEquals("打开电卡目录失败：6A82", text(activity.findViewById(R.id.message)));
		// Neither the info panel nor a consumer number is filled in, which shows the card was not
		// queried after the failed select.
		assertFalse(activity.infoPanel.getVisibility() == View.VISIBLE);
		assertTrue(activity.consNo.isEmpty());
	}
}
