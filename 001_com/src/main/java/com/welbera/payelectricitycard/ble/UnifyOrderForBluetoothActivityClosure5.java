/*
 * Runnable wrapper that calls the activity's requestBuy, so the purchase request can be handed
 * anywhere a Runnable is accepted.
 */
package com.welbera.payelectricitycard.ble;

class UnifyOrderForBluetoothActivityClosure5 implements Runnable {
    final UnifyOrderForBluetoothActivity activity;

    @Override
    public void run() {
        activity.requestBuy();
    }

     UnifyOrderForBluetoothActivityClosure5(UnifyOrderForBluetoothActivity activity) {
        this.activity = activity;
    }
}
