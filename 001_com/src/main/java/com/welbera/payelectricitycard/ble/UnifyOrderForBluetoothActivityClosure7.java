/*
 * Runnable wrapper that calls the activity's checkWxPayStatus, so the payment status check can be
 * posted as a task.
 */
package com.welbera.payelectricitycard.ble;

class UnifyOrderForBluetoothActivityClosure7 implements Runnable {
    final UnifyOrderForBluetoothActivity activity;

    @Override
    public void run() {
        activity.checkWxPayStatus();
    }

    UnifyOrderForBluetoothActivityClosure7(UnifyOrderForBluetoothActivity activity) {
        this.activity = activity;
    }
}
