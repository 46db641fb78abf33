/*
 * Receives card-reader transport callbacks and turns them into changes to the shared fields and
 * views of UnifyBuWriteCardForBluetoothActivity. Once the service is bound, it checks permissions
 * and starts a scan. When the scan finishes, it picks a device (the saved one, or a lone device
 * whose name passes the check) or opens a chooser, then sends message 0 to messageHandler. A
 * successful connect records the device and leads to message 1, a disconnect clears
 * portUnavailable and updates the status text, and received bytes are collected into
 * pendingMessage.
 */
package com.welbera.payelectricitycard.ble;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class BleConnectionListener implements CardTransportListener {
    final UnifyBuWriteCardForBluetoothActivity activity;

    BleConnectionListener(UnifyBuWriteCardForBluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectResult(BluetoothDevice bluetoothDevice, boolean connected) {
        Log.d(UnifyBuWriteCardForBluetoothActivity.TAG, "The port is open ? " + connected);
        if (connected) {
            // portUnavailable is set true here on a successful connection and false again in
            // onDeviceDisconnected.
            this.activity.portUnavailable = true;
            this.activity.selectedDevice = bluetoothDevice;
            // ConnectedStatusRunnable updates the status text and schedules message 1 on the UI
            // thread.
            this.activity.runOnUiThread(new ConnectedStatusRunnable(this));
            return;
        }
        // On a failed connect, the last selected device's name is still shown if one was chosen,
        // and any open read progress dialog is closed.
        if (this.activity.selectedDevice != null) {
            this.activity.infoText.setText("蓝牙未连接\n" + this.activity.selectedDevice.getName());
        } else {
            this.activity.infoText.setText("蓝牙未连接");
        }
        if (this.activity.readProgressDialog != null) {
            this.activity.readProgressDialog.dismiss();
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        Log.d(UnifyBuWriteCardForBluetoothActivity.TAG, "The port is closed  ");
        this.activity.portUnavailable = false;
        this.activity.runOnUiThread(new DisconnectedStatusRunnable(this));
    }

    @Override
    public void onServiceBound(boolean enabled) {
        if (enabled) {
            // Without the BLE and location permissions, no scan starts and no progress dialog
            // appears.
            if (!this.activity.checkBleAndGpsPermission()) {
                return;
            }
            UnifyBuWriteCardForBluetoothActivity.access$3600(this.activity, true);
            this.activity.cardReader.startScan(3.0f);
            // The progress dialog is created on the UI thread and kept in pendingDialog, which
            // onScanFinished dismisses.
            this.activity.runOnUiThread(new ScanProgressRunnable(this));
        }
    }

    @Override
    public void onScanFinished(ArrayList devices) {
        if (this.activity.cardReader != null) {
            // Scanning is stopped before the result is used; cardReader is checked for null first.
            this.activity.cardReader.stopScan();
        }
        if (this.activity.pendingDialog != null && this.activity.pendingDialog.isShowing()) {
            this.activity.pendingDialog.dismiss();
        }
        // An empty or null result only shows a status message and makes the back button visible.
        if (devices == null || devices.size() == 0) {
            this.activity.showStatus("未扫描到蓝牙设备");
            this.activity.backButton.setVisibility(0);
        } else if (devices.size() > 0) {
            this.activity.savedDeviceAddress = this.activity.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 4).getString("bledevice", "");
            int size = devices.size();
            boolean found = false;
            for (int i = 0; i < devices.size(); i++) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) devices.get(i);
                // Addresses are compared with colons removed, so a saved value like AABBCCDDEEFF
                // matches AA:BB:CC:DD:EE:FF. A saved-address match is tested before the
                // single-device rule, and the first hit ends the loop.
                if (!(bluetoothDevice == null || !bluetoothDevice.getAddress().replace(":", "").equals(this.activity.savedDeviceAddress))) {
                    this.activity.selectedDevice = bluetoothDevice;
                    this.activity.messageHandler.sendEmptyMessage(0);
                    found = true;
                    break;
                }
                // A single scanned device is picked automatically when its name passes the check
                if (size == 1 && bluetoothDevice != null && BleCardReader.isTargetName(bluetoothDevice.getName())) {
                    this.activity.selectedDevice = bluetoothDevice;
                    this.activity.messageHandler.sendEmptyMessage(0);
                    found = true;
                    break;
                }
            }
            // With two or more devices and no saved match, or one device whose name fails the
            // check, the user picks from a dialog.
            if (!found) {
                UnifyBuWriteCardForBluetoothActivity.openDeviceChooser(this.activity, devices);
            }
        }
    }

    @Override
    public void onDataReceived(BluetoothDevice bluetoothDevice, byte[] data) {
        String text;
        StringBuilder stringBuilder = new StringBuilder();
        // When readEnabled is false, new data is appended to what came before; otherwise
        // pendingMessage holds only this chunk.
        if (!this.activity.readEnabled) {
            stringBuilder.append(this.activity.pendingMessage);
        }
        if (this.activity.writeEnabled) {
            // Hex mode writes each byte as two lowercase digits plus a space: byte -1 becomes 255
            // and "0xff ", byte 10 becomes "0x0a ".
            for (byte b : data) {
                stringBuilder.append("0x");
                int i = b & 255;
                if (i <= 15) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(i) + " ");
            }
        } else {
            try {
                // Otherwise the bytes are decoded as UTF-8; if that charset were unsupported, the
                // chunk would add nothing.
                text = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                text = "";
            }
            stringBuilder.append(text);
        }
        this.activity.pendingMessage = stringBuilder.toString();
    }
}
