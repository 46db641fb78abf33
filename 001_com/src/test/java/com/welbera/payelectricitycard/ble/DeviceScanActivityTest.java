/*
 * Checks that the reader scan screen lists a device that comes into range as its name and its
 * address on two lines.
 */
package com.welbera.payelectricitycard.ble;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.bleupdate.DeviceScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

	@Test
	public void listsTheReadersInRange() {
		BluetoothDevice reader = BleReaders.device("C4:BE:84:00:00:02", "BP1SN171220000002");
		DeviceScanActivity screen = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		BleReaders.inRange(reader);
		ListView list = screen.findViewById(R.id.device_list);
		BleReaders.until(() -> list.getAdapter().getCount() > 0);
		// The first adapter item is the device name, a newline, then the address.
		assertEquals("BP1SN171220000002\nC4:BE:84:00:00:02", list.getAdapter().getItem(0));
	}
}
