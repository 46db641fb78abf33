/*
 * Runnable that hides the read layout and copies the static wxBillNo into the activity's traceNo
 * before calling confirmBuy. Because of that order, confirmBuy sees that bill number as its trace
 * number.
 */
package com.welbera.payelectricitycard.ble;

class UnifyPayElecForBluetoothActivity$10 implements Runnable {
    final UnifyPayElecForBluetoothActivity activity;

    UnifyPayElecForBluetoothActivity$10(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity) {
        this.activity = unifyPayElecForBluetoothActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.readLayout.setVisibility(4);
        this.activity.traceNo = UnifyPayElecForBluetoothActivity.wxBillNo;
        this.activity.confirmBuy();
    }
}
