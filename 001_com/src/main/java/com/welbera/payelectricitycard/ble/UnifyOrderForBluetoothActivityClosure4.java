/*
 * Keeps the activity's connection state in step with the card transport's callbacks. When the
 * bound service is enabled and permissions pass, a scan and its progress dialog start. The
 * finished scan either picks a device by itself or opens a chooser, and both routes lead to
 * handler message 0. A successful connect sets bluetoothConnected and selectedDevice and posts
 * ConnectedTask, which leads into card reading. A disconnect posts DisconnectedTask. Incoming
 * bytes are gathered into extraText.
 */
package com.welbera.payelectricitycard.ble;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.util.Log;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class UnifyOrderForBluetoothActivityClosure4 implements CardTransportListener {
    final UnifyOrderForBluetoothActivity activity;

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Log.d(UnifyOrderForBluetoothActivity.TAG, "The port is closed  ");
        activity.bluetoothConnected = false;
        activity.runOnUiThread(new DisconnectedTask(this));
    }

    @Override
    public void onConnectResult(BluetoothDevice device, boolean connected) {
        Log.d(UnifyOrderForBluetoothActivity.TAG, (new StringBuilder()).append("The port is open ? ").append(connected).toString());
        if(connected) {
            activity.bluetoothConnected = true;
            activity.selectedDevice = device;
            // Gets the address with colons removed, the same form that is compared against the
            // "bledevice" preference.
            UnifyOrderForBluetoothActivity.access$5700(activity, activity.selectedDevice.getAddress().replace(":", ""));
            activity.runOnUiThread(new ConnectedTask(this));
        } else {
            // On failure selectedDevice keeps its earlier value, so the title names the device
            // that was tried, if there is one.
            if(activity.selectedDevice != null)
                activity.titleView.setText(RegexUtil.newBuilder("蓝牙连接失败\n").append(activity.selectedDevice.getName()).toString());
            else
                activity.titleView.setText("蓝牙连接失败");
            if(activity.connectDialog != null)
                activity.connectDialog.dismiss();
        }
    }

    @Override
    public void onDataReceived(BluetoothDevice device, byte data[]) {
        StringBuilder builder = new StringBuilder();
        // When stepEnabled2 is false, new data is appended to the existing extraText. When it is
        // true, extraText is replaced by this packet alone.
        if(!activity.stepEnabled2)
            builder.append(activity.extraText);
        if(activity.stepEnabled1) {
            // Hex dump, e.g. "0x0a 0xff "
            byte bytes[] = data;
            for(int i = 0; i < bytes.length;) {
                byte value = bytes[i];
                builder.append("0x");
                int j = value & 0xff;
                // The mask turns signed bytes into 0 to 255. For example, byte 5 gives "0x05 "
                // after padding, and byte -128 gives j = 128 and "0x80 ".
                if(j <= 15)
                    builder.append("0");
                builder.append((new StringBuilder()).append(Integer.toHexString(j)).append(" ").toString());
                i++;
            }

        } else {
            // If decoding throws, s stays empty and this packet adds nothing.
            String s = "";
            try {
                s = new String(data, "utf-8");
            }
            catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.append(s);
        }
        activity.extraText = builder.toString();
    }

    @Override
    public void onScanFinished(ArrayList devices) {
        if(activity.cardReader != null)
            activity.cardReader.stopScan();
        if(activity.readerProgressDialog != null && activity.readerProgressDialog.isShowing())
            activity.readerProgressDialog.dismiss();
        // A null or empty list ends the flow here, with the read button hidden and the back button
        // shown.
        if(devices == null || devices.size() == 0) {
            UnifyOrderForBluetoothActivity.showMessageFor(activity, "未扫描到蓝牙设备");
            activity.readButton.setVisibility(4);
            activity.backButton.setVisibility(0);
            return;
        }
        if(devices.size() > 0) {
            SharedPreferences sharedpreferences = activity.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 4);
            activity.pendingText = sharedpreferences.getString("bledevice", "");
            int i = devices.size();
            int j = 0;
            boolean found = false;
            // Connect directly to the remembered device, or to the only one found
            do {
                if(j >= devices.size())
                    break;
                BluetoothDevice device = (BluetoothDevice)devices.get(j);
                // && binds tighter than ||, so a device matches when its colon-free address equals
                // the stored one, or when exactly one device was found and isTargetName accepts
                // its name. With two devices and no stored match, nothing passes and the chooser
                // opens.
                if(device != null && device.getAddress().replace(":", "").equals(activity.pendingText) || i == 1 && device != null && BleCardReader.isTargetName(device.getName())) {
                    activity.selectedDevice = device;
                    activity.uiHandler.sendEmptyMessage(0);
                    found = true;
                    break;
                }
                j++;
            } while(true);
            if(!found)
                UnifyOrderForBluetoothActivity.openDeviceChooser(activity, devices);
        }
    }

    @Override
    public void onServiceBound(boolean enabled) {
        // Nothing starts unless the service reports enabled and checkBleAndGpsPermission returns
        // true.
        if(enabled && activity.checkBleAndGpsPermission()) {
            activity.readerOpen = true;
            activity.cardReader.startScan(3F);
            activity.runOnUiThread(new ScanDialogTask(this));
        }
    }

    UnifyOrderForBluetoothActivityClosure4(UnifyOrderForBluetoothActivity activity) {
        this.activity = activity;
    }
}
