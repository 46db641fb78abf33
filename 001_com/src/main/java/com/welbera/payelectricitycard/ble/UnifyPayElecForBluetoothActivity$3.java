/*
 * Worker thread whose run calls the activity's loadInBackground off the main thread, using only
 * the activity reference given to its constructor.
 */
package com.welbera.payelectricitycard.ble;

class UnifyPayElecForBluetoothActivity$3 extends Thread {
    final UnifyPayElecForBluetoothActivity activity;

    UnifyPayElecForBluetoothActivity$3(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity) {
        this.activity = unifyPayElecForBluetoothActivity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        this.activity.loadInBackground();
        super.run();
    }
}
