/*
 * Dialog click listener whose action says which request failed. It always dismisses the dialog
 * first. Action 3 reports an order failure and restores the back button, action 5 reports an
 * order-query failure, and any other value only dismisses.
 */
package com.welbera.payelectricitycard.ble;

import android.content.DialogInterface;

class UnifyPayElecForBluetoothActivity$14 implements DialogInterface.OnClickListener {
    final UnifyPayElecForBluetoothActivity activity;
    final int action;

    UnifyPayElecForBluetoothActivity$14(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity, int i) {
        this.activity = unifyPayElecForBluetoothActivity;
        this.action = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (this.action == 3) {
            this.activity.showMessage("下单失败");
            this.activity.readLayout.setVisibility(4);
            this.activity.backButton.setVisibility(0);
        } else if (this.action == 5) {
            this.activity.showMessage("订单查询失败");
        }
    }
}
