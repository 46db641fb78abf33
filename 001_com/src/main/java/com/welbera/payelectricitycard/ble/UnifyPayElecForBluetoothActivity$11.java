/*
 * Runnable for a failed order query: it shows the order-query-failed message, hides the read
 * layout (4 is INVISIBLE) and makes the back button visible again (0 is VISIBLE).
 */
package com.welbera.payelectricitycard.ble;

class UnifyPayElecForBluetoothActivity$11 implements Runnable {
    final UnifyPayElecForBluetoothActivity activity;

    UnifyPayElecForBluetoothActivity$11(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity) {
        this.activity = unifyPayElecForBluetoothActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.showMessage("订单查询失败");
        this.activity.readLayout.setVisibility(4);
        this.activity.backButton.setVisibility(0);
    }
}
