/*
 * Click listener for the device chooser. The clicked index picks the matching device from the list
 * it was built with, and message 0 is sent to continue with that device.
 */
package com.welbera.payelectricitycard.ble;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import java.util.ArrayList;

class UnifyOrderForBluetoothActivityClosure3 implements DialogInterface.OnClickListener{
    final UnifyOrderForBluetoothActivity activity;
    final ArrayList devices;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.selectedDevice = (BluetoothDevice)devices.get(i);
        activity.uiHandler.sendEmptyMessage(0);
    }

     UnifyOrderForBluetoothActivityClosure3(UnifyOrderForBluetoothActivity activity, ArrayList list) {
        this.activity = activity;
        devices = list;
    }
}
