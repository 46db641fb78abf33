/*
 * Runs on the UI thread after scanning starts. It shows an indeterminate, cancelable progress
 * dialog and keeps it in readerProgressDialog so that onScanFinished can dismiss it.
 */
package com.welbera.payelectricitycard.ble;

import android.app.ProgressDialog;

class ScanDialogTask implements Runnable {
    final UnifyOrderForBluetoothActivityClosure4 listener;

    @Override
    public void run() {
        UnifyOrderForBluetoothActivity activity = listener.activity;
        activity.readerProgressDialog = ProgressDialog.show(activity.mContext, "扫描中...", "请稍后...", true, true);
        listener.activity.readerProgressDialog.show();
    }

    ScanDialogTask(UnifyOrderForBluetoothActivityClosure4 listener) {
        this.listener = listener;
    }
}
