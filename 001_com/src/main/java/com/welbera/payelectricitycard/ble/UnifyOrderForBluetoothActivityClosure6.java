/*
 * Runnable that reports a failed order query. It shows the failure message, hides the pay-status
 * layout and makes the back button visible.
 */
package com.welbera.payelectricitycard.ble;

class UnifyOrderForBluetoothActivityClosure6 implements Runnable {
    final UnifyOrderForBluetoothActivity activity;

    @Override
    public void run() {
        UnifyOrderForBluetoothActivity.showMessageFor(activity, "订单查询失败");
        activity.payStatusLayout.setVisibility(4);
        activity.backButton.setVisibility(0);
    }

    UnifyOrderForBluetoothActivityClosure6(UnifyOrderForBluetoothActivity activity) {
        this.activity = activity;
    }
}
