/*
 * Dispatches the activity's register-flow steps by message code on the given looper. Code 0
 * presses the register button, and 1 starts a key request behind a progress dialog. Code 2 opens a
 * reading dialog and presses the scan button, 3 closes that dialog and registers the selected
 * device, and 4 marks the activity connected and opens the device. Codes 1 and 3 run their work on
 * a new thread, so the looper is not held while it runs.
 */
package com.welbera.payelectricitycard.ble;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

class BleDeviceRegisterActivity$6 extends Handler {
    final BleDeviceRegisterActivity activity;

    BleDeviceRegisterActivity$6(BleDeviceRegisterActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                this.activity.registerButton.performClick();
                return;
            case 1:
                this.activity.statusText.setText("");
                this.activity.logText = "";
                this.activity.mkeyStep = this.activity.CHECK_STEP;
                // The dialog stays up after this method returns; it is dismissed by the key reply
                // handler when that reply fails.
                this.activity.keyDialog = ProgressDialog.show(this.activity, "下载秘钥中...", "请稍后...", true, true);
                new Thread() {
                    @Override
                    public void run() {
                        if (activity.selectedDevice != null) {
                            // The address loses its colons, e.g. AA:BB:CC:DD:EE:FF becomes
                            // AABBCCDDEEFF; no request goes out without a selected device or with
                            // an empty result.
                            activity.mac = activity.selectedDevice.getAddress().replace(":", "");
                            activity.deviceName = activity.selectedDevice.getName();
                            if (!activity.mac.equals("")) {
                                activity.requestSalt(activity.mac, activity.deviceName);
                            }
                        }
                        super.run();
                    }
                }.start();
                return;
            case 2:
                // The reading dialog opened here is the one that code 3 dismisses.
                this.activity.pendingDialog = ProgressDialog.show(this.activity, "读卡中...", "请稍后...", true, true);
                this.activity.pendingDialog.show();
                this.activity.scanButton.performClick();
                return;
            case 3:
                if (this.activity.pendingDialog != null) {
                    this.activity.pendingDialog.dismiss();
                }
                // Without a selected device the reading dialog still closes, but nothing is
                // registered.
                if (this.activity.selectedDevice == null) {
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        activity.registerDevice(activity.selectedDevice);
                        super.run();
                    }
                }.start();
                return;
            case 4:
                StringBuilder builder = new StringBuilder();
                if (this.activity.selectedDevice != null) {
                    builder.append(this.activity.selectedDevice.getName() + "\n");
                }
                // setConnected(true) runs before openDevice, so the connected flag is already set
                // while the device opens.
                this.activity.setConnected(true);
                this.activity.connection.openDevice();
                return;
            default:
                return;
        }
    }
}
