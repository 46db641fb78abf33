/*
 * Checks the re-write screen over Bluetooth. The server's second card entry is set so that its
 * last purchase is recorded but absent from the card, and the service's static card is loaded.
 * Once the reader is in range, the screen must report success and leave that purchase in the
 * card's purchase file.
 */
package com.welbera.payelectricitycard.ble;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import com.aldano.parentcytransport.BluetoothLeService;
import com.welbera.payelectricitycard.Accounts;
import com.welbera.payelectricitycard.Backend;
import com.welbera.payelectricitycard.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.card.SimCard;
import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UnifyBuWriteCardForBluetoothActivityTest {

	@Test
	public void readsTheCardAndWritesTheLastPurchaseAgain() throws Exception {
		BackendServer server = Backend.start();
		// the card's last purchase (2nd) was paid and written off, but never reached the card
		JSONObject card = server.data.root.getJSONArray("cards").getJSONObject(1);
		// The card entry is changed while holding the lock on the server's data object, so
		// anything else that locks that object sees either the old entry or the new one.
		synchronized (server.data) {
			card.put("buyNum", 2).put("purchase", new JSONObject().put("amount", 3000).put("count", 2).put("payOrderNo", "6101005678-000000000903"));
		}
		BluetoothLeService.card = SimCard.load("8601000100020017");
		Accounts.prefs()
				.edit().putString("areacodetype", "610100").putString("phonenum", "13912345678").commit();
		BluetoothDevice reader = BleReaders.device("C4:BE:84:00:00:02", "BP1SN171220000002");
		UnifyBuWriteCardForBluetoothActivity screen = Robolectric.buildActivity(UnifyBuWriteCardForBluetoothActivity.class).setup().get();
		BleReaders.inRange(reader);

		TextView status = screen.findViewById(R.id.set_status_ctxt);
		BleReaders.until(() -> status.getText().toString().equals("补写卡成功，请插表"));
		// 0xBB8 is 3000, the amount set above, and the trailing 0002 is the purchase count of 2.
		assertEquals("00000BB800000002", BluetoothLeService.card.file(2));
	}
}
