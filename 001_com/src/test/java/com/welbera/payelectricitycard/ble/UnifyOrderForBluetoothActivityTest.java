/*
 * Tests the screen that finishes an open order over Bluetooth. open() starts the backend, loads a
 * card, and stores the area, default consumer number and phone in preferences. It then builds an
 * order of 5000 on the payment channel, optionally marks it paid, and launches the screen with the
 * order as an extra before putting a reader in range. One test expects the full path to the
 * write-success message. The other uses a different default consumer number and expects the screen
 * to stop with a card-mismatch message.
 */
package com.welbera.payelectricitycard.ble;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.aldano.parentcytransport.BluetoothLeService;
import com.welbera.payelectricitycard.Accounts;
import com.welbera.payelectricitycard.Backend;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.UnfinishOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.card.SimCard;
import stubs.server.UnifyService;

@RunWith(RobolectricTestRunner.class)
public class UnifyOrderForBluetoothActivityTest {

	static UnifyOrderForBluetoothActivity open(String consNo, String payOrderNo, boolean paid) throws Exception {
		Backend.start();
		BluetoothLeService.card = SimCard.load();
		Accounts.prefs()
				.edit().putString("areacodetype", "610100").putString("defconsno", consNo).putString("phonenum", "13912345678").commit();
		UnfinishOrder order = new UnfinishOrder();
		order.setPayOrderNo(payOrderNo);
		order.setPayChannel("umspay");
		order.setOrderPayMoney("5000");
		if (paid) {
			// The order is marked paid before the screen exists, so it is already paid by the time
			// the screen checks it.
			UnifyService.markPaid(payOrderNo);
		}
		android.bluetooth.BluetoothDevice reader = BleReaders.device("C4:BE:84:00:00:01", "JLRQST-BLPSN17000001");
		UnifyOrderForBluetoothActivity screen = Robolectric.buildActivity(UnifyOrderForBluetoothActivity.class,
				new Intent().putExtra("order", order)).setup().get();
		BleReaders.inRange(reader);
		return screen;
	}

	@Test
	public void readsTheCardChecksPaymentWritesOffAndWritesTheCard() throws Exception {
		UnifyOrderForBluetoothActivity screen = open("6101000002", "6101000002-000000000901", true);
		BleReaders.until(() -> ((TextView) screen.findViewById(R.id.messageView)).getText().toString().equals("恭喜您缴费写卡成功，请插表"));
		// the purchase file now holds the order's amount and the purchase count the write-off gave
		int count = Backend.start().data.root.getJSONArray("cards").getJSONObject(0).getInt("buyNum");
		assertEquals(String.format("000013880000%04X", count), BluetoothLeService.card.file(2));
	}

	@Test
	public void aCardOfAnotherConsumerStopsBeforeTheWriteOff() throws Exception {
		// The default consumer number here differs from the one that prefixes the order number,
		// and the mismatch message is what the test waits for.
		UnifyOrderForBluetoothActivity screen = open("6101009999", "6101000002-000000000902", true);
		BleReaders.until(() -> ((TextView) screen.findViewById(R.id.messageView)).getText().toString().startsWith("您所使用的电卡与未办结订单电卡不一致"));
	}
}
