/*
 * Checks the toll-card screen over Bluetooth. With a card loaded into the service and a reader in
 * range, the test waits for the power button to be enabled, presses it and waits for the service's
 * lastData to be set. It then checks the card details shown and the exact pipe-separated string
 * that was sent.
 */
package com.welbera.payelectricitycard.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.widget.Button;
import android.widget.TextView;

import com.aldano.parentcytransport.BluetoothLeService;
import com.welbera.payelectricitycard.Backend;
import com.welbera.payelectricitycard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.card.SimCard;

@RunWith(RobolectricTestRunner.class)
public class UnifyCardETCForBluetoothActivityTest {

	@Test
	public void readsTheTollCardGetsTheAuthorizationAndSendsItToTheReader() throws Exception {
		Backend.start();
		BluetoothLeService.card = SimCard.load("3101610000001234");
		// lastData is static, so it is cleared first; a value left by another test would otherwise
		// end the wait at once.
		BluetoothLeService.lastData = null;
		BluetoothDevice reader = BleReaders.device("C4:BE:84:00:00:03", "BL-P-SN000003");
		UnifyCardETCForBluetoothActivity screen = Robolectric.buildActivity(UnifyCardETCForBluetoothActivity.class).setup().get();
		BleReaders.inRange(reader);
		Button power = screen.findViewById(R.id.powerButton);
		BleReaders.until(power::isEnabled);
		power.performClick();

		BleReaders.until(() -> BluetoothLeService.lastData != null);
		String shown = ((TextView) screen.findViewById(R.id.hintText)).getText().toString();
		assertTrue(shown, shown.contains("ETC卡名称：张建国") && shown.contains("车牌号:陕A12345  卡号:61011801220000123456 余额:123.45元"));
		// the load command for 123.45 yuan, the card number and the balance
		assertEquals("805000020B0100003039610100000001|61011801220000123456|123.45", BluetoothLeService.lastData);
	}
}
