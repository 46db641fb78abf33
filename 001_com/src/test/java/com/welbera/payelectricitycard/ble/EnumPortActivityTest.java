/*
 * Checks that the reader picker lists only some of the devices it sees and returns the one tapped.
 * Of the three devices put in range, the list is expected to hold two. Tapping row 1 must finish
 * with RESULT_OK and that reader in the standard Bluetooth device extra.
 */
package com.welbera.payelectricitycard.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.welbera.payelectricitycard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnumPortActivityTest {

	@Test
	public void scansListsReadersAndReturnsTheOneTapped() {
		BluetoothDevice reader = BleReaders.device("C4:BE:84:00:00:01", "JLRQST-BLPSN17000001");
		BluetoothDevice first = BleReaders.device("C4:BE:84:00:00:02", "BP1SN171220000002");
		BluetoothDevice other = BleReaders.device("C4:BE:84:00:00:09", "Headset");
		EnumPortActivity screen = Robolectric.buildActivity(EnumPortActivity.class).setup().get();
		BleReaders.inRange(first);
		BleReaders.inRange(other);
		BleReaders.inRange(reader);
		ListView list = screen.findViewById(R.id.list_confirm_key);
		BleReaders.until(() -> list.getAdapter().getCount() > 0);
		// Two rows are expected from three devices, and the assertion below requires row 1 to hold
		// the reader put in range last.
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(list).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(reader, shadowOf(screen).getResultIntent().getParcelableExtra("android.bluetooth.device.extra.DEVICE"));
	}
}
