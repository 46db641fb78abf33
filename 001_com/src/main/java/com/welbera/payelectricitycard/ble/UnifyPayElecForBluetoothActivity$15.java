/*
 * Dialog click listener that retries the request chosen by action. 3 resends the pay request on
 * the current channel, and 5 queries the order again with consNo and traceNo joined by a hyphen.
 * Other values do nothing, and this listener does not dismiss the dialog.
 */
package com.welbera.payelectricitycard.ble;

import android.content.DialogInterface;

class UnifyPayElecForBluetoothActivity$15 implements DialogInterface.OnClickListener {
    final UnifyPayElecForBluetoothActivity activity;
    final int action;

    UnifyPayElecForBluetoothActivity$15(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity, int i) {
        this.activity = unifyPayElecForBluetoothActivity;
        this.action = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.action == 3) {
            this.activity.requestPayData(this.activity.currentPayChannel);
        } else if (this.action == 5) {
            this.activity.queryUmsPayData(this.activity.consNo + "-" + this.activity.traceNo, "");
        }
    }
}
