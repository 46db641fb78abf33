/*
 * Runnable that opens an indeterminate, cancelable progress dialog titled as scanning, stores it
 * in waitDialog and calls show again on the dialog that is already shown.
 */
package com.welbera.payelectricitycard.ble;

import android.app.ProgressDialog;

class UnifyPayElecForBluetoothActivity$8$1 implements Runnable {
    final UnifyPayElecForBluetoothActivity$8 owner;

    UnifyPayElecForBluetoothActivity$8$1(UnifyPayElecForBluetoothActivity$8 unifyPayElecForBluetoothActivity$8) {
        this.owner = unifyPayElecForBluetoothActivity$8;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.activity.waitDialog = ProgressDialog.show(this.owner.activity.mContext, "扫描中...", "请稍后...", true, true);
        this.owner.activity.waitDialog.show();
    }
}
