/*
 * Opens an indeterminate, cancelable progress dialog and stores it in pendingDialog so
 * onScanFinished can dismiss it when scanning ends.
 */
package com.welbera.payelectricitycard.ble;

import android.app.ProgressDialog;

class ScanProgressRunnable implements Runnable {
    final BleConnectionListener outer;

    ScanProgressRunnable(BleConnectionListener bleConnectionListener) {
        outer = bleConnectionListener;
    }

    @Override
    public void run() {
        this.outer.activity.pendingDialog = ProgressDialog.show(this.outer.activity.mContext, "扫描中...", "请稍后...", true, true);
        this.outer.activity.pendingDialog.show();
    }
}
