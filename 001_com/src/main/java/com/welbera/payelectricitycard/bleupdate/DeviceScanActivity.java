/*
 * Lists nearby BLE card readers. Scanning starts as soon as the reader service binds and again
 * from the scan menu item, and each finished scan replaces the list with "name\naddress" rows. The
 * options menu is rebuilt when a scan starts from binding and when one finishes. Data, connect and
 * disconnect events are ignored here.
 */
package com.welbera.payelectricitycard.bleupdate;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;
import com.welbera.payelectricitycard.R;

import java.util.ArrayList;

/**
 * 蓝牙读卡器固件升级：扫描并列出读卡器
 */
public class DeviceScanActivity extends Activity {
	ArrayAdapter<String> deviceAdapter;
	BleCardReader reader;

	CardTransportListener scanListener = new CardTransportListener() {
		@Override
		public void onDataReceived(BluetoothDevice device, byte[] data) {
		}

		@Override
		public void onConnectResult(BluetoothDevice device, boolean connected) {
		}

		@Override
		public void onDeviceDisconnected(BluetoothDevice device) {
		}

		@Override
		public void onScanFinished(ArrayList devices) {
			// Clearing first means each scan result replaces the list rather than extending it; a
			// null result leaves the list empty.
			deviceAdapter.clear();
			if (devices != null) {
				for (Object found : devices) {
					BluetoothDevice device = (BluetoothDevice) found;
					deviceAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			}
			invalidateOptionsMenu();
		}

		@Override
		public void onServiceBound(boolean ready) {
			// Starts scanning whatever the value of ready.
			reader.startScan(10.0f);
			invalidateOptionsMenu();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_scan);
		deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.device_list)).setAdapter(deviceAdapter);
		reader = new BleCardReader(this, scanListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bleupdatemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_scan) {
			reader.startScan(10.0f);
		} else if (item.getItemId() == R.id.menu_stop) {
			reader.stopScan();
		}
		// Every item is reported as handled, including ones other than scan and stop.
		return true;
	}

	@Override
	protected void onDestroy() {
		reader.close();
		super.onDestroy();
	}
}
