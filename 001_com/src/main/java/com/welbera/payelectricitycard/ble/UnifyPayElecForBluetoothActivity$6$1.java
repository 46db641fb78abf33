/*
 * Runnable posted to the UI thread for message 0; it performs a click on the activity's read
 * button.
 */
package com.welbera.payelectricitycard.ble;

class UnifyPayElecForBluetoothActivity$6$1 implements Runnable {
    final UnifyPayElecForBluetoothActivity$6 handler;

    UnifyPayElecForBluetoothActivity$6$1(UnifyPayElecForBluetoothActivity$6 unifyPayElecForBluetoothActivity$6) {
        this.handler = unifyPayElecForBluetoothActivity$6;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.handler.activity.readButton.performClick();
    }
}
