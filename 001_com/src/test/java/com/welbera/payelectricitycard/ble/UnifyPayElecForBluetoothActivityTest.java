package com.welbera.payelectricitycard.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.aldano.parentcytransport.BluetoothLeService;
import com.welbera.payelectricitycard.Backend;
import com.welbera.payelectricitycard.UnifyPayElecWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.card.SimCard;
import stubs.server.BackendServer;
import stubs.server.UnifyService;

@RunWith(RobolectricTestRunner.class)
public class UnifyPayElecForBluetoothActivityTest {

	@Test
	public void readsQueriesPaysAtTheCashierWritesOffAndWritesTheCard() throws Exception {
		BackendServer server = Backend.start();
		BluetoothLeService.card = SimCard.load("8601000100020025");
		RuntimeEnvironment.getApplication().getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE)
				.edit().putString("areacodetype", "610100").putString("phonenum", "13912345678").commit();
		BluetoothDevice reader = BleReaders.device("C4:BE:84:00:00:01", "JLRQST-BLPSN17000001");
		ActivityController<UnifyPayElecForBluetoothActivity> controller = Robolectric.buildActivity(UnifyPayElecForBluetoothActivity.class).setup();
		UnifyPayElecForBluetoothActivity screen = controller.get();
		BleReaders.inRange(reader);
		BleReaders.until(() -> screen.readLayout.getVisibility() == View.VISIBLE);

		screen.amountInput.setText("50");
		screen.findViewById(2131230994).performClick();
		BleReaders.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(UnifyPayElecWebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		UnifyService.markPaid(screen.consNo + "-" + screen.traceNo);
		controller.pause().resume();

		TextView status = screen.findViewById(2131231554);
		BleReaders.until(() -> status.getText().toString().equals("恭喜您缴费写卡成功，请插表"));
		int count = server.data.root.getJSONArray("cards").getJSONObject(2).getInt("buyNum");
		assertEquals(String.format("000013880000%04X", count), BluetoothLeService.card.file(2));
	}
}
