/*
 * Runs the reader-registration screen end to end. A reader is put in range, the first entry of the
 * picker dialog is chosen, and the test waits for the success status before checking the backend
 * and the Bluetooth service's static state. It expects the server's third reader entry to be
 * marked registered, a 32-character key stored for the reader's address, and the reader recorded
 * as powered.
 */
package com.welbera.payelectricitycard.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;

import com.aldano.parentcytransport.BluetoothLeService;
import com.welbera.payelectricitycard.Backend;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceRegisterActivityTest {

	@Test
	public void scanConnectDownloadKeyWriteItAndConfirm() throws Exception {
		BackendServer server = Backend.start();
		BluetoothDevice reader = BleReaders.device("C4:BE:84:00:00:03", "BL-P-SN000003");
		BleDeviceRegisterActivity screen = Robolectric.buildActivity(BleDeviceRegisterActivity.class).setup().get();
		BleReaders.inRange(reader);
		// ProgressDialog is a subclass of AlertDialog, so progress dialogs are excluded in order
		// to wait for the list dialog itself.
		BleReaders.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		BleReaders.until(() -> screen.statusText.getText().toString().equals("设备注册成功"));
		JSONArray readers = server.data.root.getJSONObject("ble").getJSONArray("readers");
		// Index 2 is the third entry in the server's readers array, which this test expects to be
		// the reader just registered.
		assertTrue(readers.getJSONObject(2).getBoolean("registered"));
		// the reader keeps the key the key server computed for it
		assertEquals(32, BluetoothLeService.readerKeys.get("C4:BE:84:00:00:03").length());
		// the key server allowed the power step: the reader was powered on before it was registered
		assertTrue(BluetoothLeService.powered.contains("C4:BE:84:00:00:03"));
	}
}
