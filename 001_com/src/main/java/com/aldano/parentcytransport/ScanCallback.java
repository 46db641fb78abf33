/*
 * Collects devices found during an LE scan into reader.scanResults, skipping any the reader
 * already holds and any whose name fails isTargetName.
 */
package com.aldano.parentcytransport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;

class ScanCallback implements BluetoothAdapter.LeScanCallback {
    final BleCardReader reader;

    ScanCallback(BleCardReader bleCardReader) {
        reader = bleCardReader;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        Log.d(reader.logTag, "----------------onScanResult() - deviceName = " + bluetoothDevice.getName() + ", rssi=" + rssi + ",lengthOfScanRecord is : " + scanRecord.length + ",address : " + bluetoothDevice.getAddress());
        if (!reader.containsDevice(bluetoothDevice)) {
            // The list is created for the first device not already held, even if its name is then
            // rejected, so it stays null until such a device is reported.
            if (reader.scanResults == null) {
                reader.scanResults = new ArrayList();
            }
            String name = bluetoothDevice.getName();
            if (reader.isTargetName(name)) {
                reader.scanResults.add(bluetoothDevice);
            }
        }
    }
}
