/*
 * Shows the salt progress dialog, creating the cancelable dialog on first use and reusing the same
 * object afterwards; it must run on the UI thread.
 */
package com.welbera.payelectricitycard.ble;

import android.app.ProgressDialog;

class BleDeviceRegisterActivity$7 implements Runnable {
    final BleDeviceRegisterActivity activity;

    BleDeviceRegisterActivity$7(BleDeviceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.saltDialog == null) {
            this.activity.saltDialog = ProgressDialog.show(this.activity, "加载中..", "请稍后...", true, true);
        }
        this.activity.saltDialog.show();
    }
}
