/*
 * Click listener for the device picker dialog. The clicked index selects a BluetoothDevice from
 * the list given at construction. That device becomes the activity's bluetoothDevice before
 * message 0 starts the read flow.
 */
package com.welbera.payelectricitycard.ble;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import java.util.ArrayList;

class UnifyPayElecForBluetoothActivity$7 implements DialogInterface.OnClickListener {
    final UnifyPayElecForBluetoothActivity activity;
    final ArrayList devices;

    UnifyPayElecForBluetoothActivity$7(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity, ArrayList arrayList) {
        this.activity = unifyPayElecForBluetoothActivity;
        this.devices = arrayList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // The list order must match the dialog's items, and i must be a valid index, or get
        // throws.
        this.activity.bluetoothDevice = (BluetoothDevice) this.devices.get(i);
        this.activity.bleMessageHandler.sendEmptyMessage(0);
    }
}
