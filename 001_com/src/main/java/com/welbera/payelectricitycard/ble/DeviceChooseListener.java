/*
 * Handles a click in the device chooser by storing the picked device as selectedDevice and sending
 * message 0, the same signal onScanFinished sends when it picks a device automatically.
 */
package com.welbera.payelectricitycard.ble;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import java.util.ArrayList;

class DeviceChooseListener implements DialogInterface.OnClickListener {
    final ArrayList devices;
    final UnifyBuWriteCardForBluetoothActivity activity;

    DeviceChooseListener(UnifyBuWriteCardForBluetoothActivity activity, ArrayList deviceList) {
        this.activity = activity;
        this.devices = deviceList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        UnifyBuWriteCardForBluetoothActivity unifyBuWriteCardForBluetoothActivity = this.activity;
        // The click position indexes devices directly, so the dialog's items must appear in this
        // list's order.
        unifyBuWriteCardForBluetoothActivity.selectedDevice = (BluetoothDevice) this.devices.get(i);
        this.activity.messageHandler.sendEmptyMessage(0);
    }
}
