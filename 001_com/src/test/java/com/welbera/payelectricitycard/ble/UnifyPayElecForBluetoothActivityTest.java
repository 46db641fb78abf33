/*
 * Tests the Bluetooth electricity purchase screen along each way of paying. start() prepares the
 * backend, card, preferences and camera permission, then builds the screen. payForm() puts a
 * reader in range, waits for the read layout and enters an amount of 50. written() waits for the
 * success status and compares the card's purchase file with the server's count. Each pay test
 * marks the order paid under the consumer number and the screen's trace or bill number. It then
 * brings the screen back through resume, a new intent or a second scan result.
 */
package com.welbera.payelectricitycard.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldano.parentcytransport.BluetoothLeService;
import com.welbera.payelectricitycard.Accounts;
import com.welbera.payelectricitycard.Backend;
import com.welbera.payelectricitycard.Orders;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.UnifyPayElecWebActivity;
import com.welbera.payelectricitycard.base.BaseCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.card.SimCard;
import stubs.server.UnifyService;

@RunWith(RobolectricTestRunner.class)
public class UnifyPayElecForBluetoothActivityTest {

	static ActivityController<UnifyPayElecForBluetoothActivity> start() throws Exception {
		Backend.start();
		BluetoothLeService.card = SimCard.load("8601000100020025");
		Accounts.prefs()
				.edit().putString("areacodetype", "610100").putString("phonenum", "13912345678").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return Robolectric.buildActivity(UnifyPayElecForBluetoothActivity.class).setup();
	}

	/** The screen with the card read and queried, its pay form shown. */
	static ActivityController<UnifyPayElecForBluetoothActivity> payForm() throws Exception {
		BluetoothDevice reader = BleReaders.device("C4:BE:84:00:00:01", "JLRQST-BLPSN17000001");
		ActivityController<UnifyPayElecForBluetoothActivity> controller = start();
		UnifyPayElecForBluetoothActivity screen = controller.get();
		BleReaders.inRange(reader);
		BleReaders.until(() -> screen.readLayout.getVisibility() == View.VISIBLE);
		// written() later expects the amount field 0x1388, which is 5000, a hundred times this
		// input.
		screen.amountInput.setText("50");
		return controller;
	}

	static void written(UnifyPayElecForBluetoothActivity screen) throws Exception {
		TextView status = screen.findViewById(2131231554);
		BleReaders.until(() -> status.getText().toString().equals("恭喜您缴费写卡成功，请插表"));
		// The count comes from the server's third card entry; with a buyNum of 4 the expected file
		// is 0000138800000004.
		int count = Backend.start().data.root.getJSONArray("cards").getJSONObject(2).getInt("buyNum");
		assertEquals(String.format("000013880000%04X", count), BluetoothLeService.card.file(2));
	}

	@Test
	public void readsTheCardThroughTheReaderPickedFromTheList() throws Exception {
		BluetoothDevice other = BleReaders.device("C4:BE:84:00:00:02", "BP1SN171220000002");
		BluetoothDevice reader = BleReaders.device("C4:BE:84:00:00:01", "JLRQST-BLPSN17000001");
		ActivityController<UnifyPayElecForBluetoothActivity> controller = start();
		UnifyPayElecForBluetoothActivity screen = controller.get();
		BleReaders.inRange(other);
		BleReaders.inRange(reader);
		// The click on the view with this raw id is expected to start the picker, and the intent
		// it starts is then used to build EnumPortActivity by hand.
		screen.findViewById(2131231029).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// The screen is paused before the picker is created and stopped after it, in the order a
		// real launch would cause.
		controller.pause();
		ActivityController<EnumPortActivity> list = Robolectric.buildActivity(EnumPortActivity.class, pick).setup();
		controller.stop();
		// The picker's scan starts after the first announcements, so both devices are put in range
		// again for its callbacks.
		BleReaders.inRange(other);
		BleReaders.inRange(reader);
		ListView rows = list.get().findViewById(R.id.list_confirm_key);
		BleReaders.until(() -> rows.getAdapter().getCount() == 2);
		shadowOf(rows).performItemClick(1);
		list.pause();
		// The return mirrors a real one: the picker is paused, the screen restarted, the result
		// delivered and the screen resumed, then the looper is drained before the picker is
		// destroyed.
		controller.restart();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
		controller.resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.stop().destroy();
		// The consumer number read from the card appearing on the screen is the condition waited
		// on; the chosen reader must then be the screen's device.
		BleReaders.until(() -> "6101007788".equals(screen.consNo));
		assertEquals(reader, screen.bluetoothDevice);
	}

	@Test
	public void readsQueriesPaysAtTheCashierWritesOffAndWritesTheCard() throws Exception {
		ActivityController<UnifyPayElecForBluetoothActivity> controller = payForm();
		UnifyPayElecForBluetoothActivity screen = controller.get();
		screen.findViewById(2131230994).performClick();
		BleReaders.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(UnifyPayElecWebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The order number marked paid is the consumer number, a dash and the screen's trace
		// number.
		UnifyService.markPaid(screen.consNo + "-" + screen.traceNo);
		// Pausing and resuming stands for the return from the cashier page.
		controller.pause().resume();
		written(screen);
	}

	@Test
	public void paysInTheWeChatMiniProgramAndChecksTheOrderWhenCalledBack() throws Exception {
		ActivityController<UnifyPayElecForBluetoothActivity> controller = payForm();
		UnifyPayElecForBluetoothActivity screen = controller.get();
		// The static flag is cleared first, so that the wait below ends only once this click sets
		// it.
		BaseCardActivity.smallwxpaytypeFlag = false;
		screen.findViewById(2131230996).performClick();
		// the order is placed and the mini program launched
		BleReaders.until(() -> BaseCardActivity.smallwxpaytypeFlag);
		// This path's order number uses the static wxBillNo rather than the trace number.
		UnifyService.markPaid(screen.consNo + "-" + UnifyPayElecForBluetoothActivity.wxBillNo);
		Intent back = Orders.miniProgramResult("true");
		assertEquals(UnifyPayElecForBluetoothActivity.class.getName(), back.getComponent().getClassName());
		// The callback intent targets this screen, as checked above, so it is delivered to the
		// running screen as a new intent.
		controller.newIntent(back);
		written(screen);
	}

	@Test
	public void paysWithAScannedCodeOnceThePayerPaid() throws Exception {
		UnifyPayElecForBluetoothActivity screen = payForm().get();
		screen.findViewById(2131230995).performClick();
		BleReaders.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent scanner = shadowOf(screen).getNextStartedActivity();
		TextView status = screen.findViewById(2131231554);
		// an unpaid code: no write-off
		shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "134567890123456789"));
		// The first scan result arrives before markPaid, so the screen must show the waiting
		// status rather than write off.
		BleReaders.until(() -> status.getText().toString().startsWith("等待用户支付"));
		UnifyService.markPaid(screen.consNo + "-" + screen.traceNo);
		// The same code is delivered again once the order is marked paid, and this time the card
		// must be written.
		shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "134567890123456789"));
		written(screen);
	}
}
