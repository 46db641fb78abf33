/*
 * UI-thread step for message 1: it powers on the card with the activity's powerOnState, then sends
 * message 2, so card reading always follows power-on.
 */
package com.welbera.payelectricitycard.ble;

class UnifyPayElecForBluetoothActivity$6$2 implements Runnable {
    final UnifyPayElecForBluetoothActivity$6 handler;

    UnifyPayElecForBluetoothActivity$6$2(UnifyPayElecForBluetoothActivity$6 unifyPayElecForBluetoothActivity$6) {
        this.handler = unifyPayElecForBluetoothActivity$6;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.handler.activity.powerOnCard(this.handler.activity.powerOnState);
        this.handler.activity.bleMessageHandler.sendEmptyMessage(2);
    }
}
