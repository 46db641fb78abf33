/*
 * Helpers shared by the Bluetooth tests. device() grants the scan and location permissions,
 * enables the shadow adapter and names a remote device; the tests call it before building the
 * screen. inRange hands that device to every LE scan callback the app has registered. until polls
 * a condition while advancing the main looper.
 */
package com.welbera.payelectricitycard.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Puts stand-in Bluetooth readers in range of the app's LE scan, and waits for the app. */
final class BleReaders {
	private BleReaders() {
	}

	static BluetoothDevice device(String mac, String name) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		return device;
	}

	/** Once the app scans, the device answers it. */
	static void inRange(BluetoothDevice device) {
		// Delivery waits until the app has registered at least one scan callback, because a device
		// announced earlier would reach no callback.
		until(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		// The callbacks are copied first, so a callback that stops the scan and changes the
		// adapter's list does not disturb the loop.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			// -50 is passed as the signal strength and the scan record is empty.
			callback.onLeScan(device, -50, new byte[0]);
		}
	}

	static void until(BooleanSupplier done) {
		// Polls for up to 20 seconds. Each round runs 20 ms of main-looper work and sleeps 20 ms
		// of real time so that background threads can progress. A condition still false at the
		// deadline fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
