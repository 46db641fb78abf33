/*
 * Handles a dialog button click by closing the dialog, disconnecting the card reader, and opening
 * UnifyOrderForBluetoothActivity for the activity's unfinished order.
 */
package com.welbera.payelectricitycard.ble;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class OpenOrderClickListener implements DialogInterface.OnClickListener {
    final UnifyBuWriteCardForBluetoothActivity activity;

    OpenOrderClickListener(UnifyBuWriteCardForBluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.cardReader.disconnect();
        Intent intent = new Intent(this.activity.mContext, UnifyOrderForBluetoothActivity.class);
        Bundle bundle = new Bundle();
        // The next screen receives the unfinished order as a serializable extra under "order",
        // plus "bucardflag" set to true.
        bundle.putSerializable("order", this.activity.unfinishedOrder);
        bundle.putBoolean("bucardflag", true);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }
}
