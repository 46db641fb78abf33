/*
 * Stand-in for the Bluetooth reader SDK's service binder: hands the bound BluetoothLeService
 * (the reader stand-in) to BleCardReader.
 */
package com.aldano.parentcytransport;

import android.os.Binder;

public class OrderInfo2 extends Binder {
	public final BluetoothLeService service;

	public OrderInfo2(BluetoothLeService service) {
		this.service = service;
	}
}
