/*
 * Handles the retry button of the dialog that OnResultErr shows when an order-state request fails;
 * for any other action type the button only dismisses the dialog.
 */
package com.welbera.payelectricitycard.nfc;

import android.content.DialogInterface;

/**
 * Retry button of the network-error dialog; only action type 25 re-sends the order-state query.
 */
class NFCUserOrderActivity$10 implements DialogInterface.OnClickListener {
    final NFCUserOrderActivity activity;
    final int actionType;

    NFCUserOrderActivity$10(NFCUserOrderActivity activity, int i) {
        this.activity = activity;
        actionType = i;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Retrying reuses selectedOrder, so the order chosen before the failed query must still be
        // set.
        if(actionType == 25)
            activity.queryUmsPayData(activity.selectedOrder.getPayOrderNo(), activity.selectedOrder.getPayChannel());
    }
}
