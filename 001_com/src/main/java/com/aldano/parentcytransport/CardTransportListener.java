/*
 * Callbacks through which the reader reports received data, connect results, disconnects, finished
 * scans and service binding.
 */
package com.aldano.parentcytransport;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public interface CardTransportListener {

    void onDataReceived(BluetoothDevice bluetoothDevice, byte[] data);

    void onConnectResult(BluetoothDevice d ,boolean b) ;
    void onDeviceDisconnected(BluetoothDevice d);
    void onScanFinished(ArrayList d) ;
    void onServiceBound(boolean b) ;
}
