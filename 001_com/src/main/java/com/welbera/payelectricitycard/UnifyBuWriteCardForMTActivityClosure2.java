/*
 * Dialog button handler that closes the dialog, powers off the card in the reader, and reopens the
 * MT order screen for the same unfinished order with bucardflag set to true.
 */
package com.welbera.payelectricitycard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class UnifyBuWriteCardForMTActivityClosure2 implements DialogInterface.OnClickListener {
    final UnifyBuWriteCardForMTActivity activity;

    UnifyBuWriteCardForMTActivityClosure2(final UnifyBuWriteCardForMTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        // If powering off fails, the error is only printed, so the order screen still opens.
        try {
            this.activity.device.powerOffIcc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final Intent intent = new Intent(this.activity.mContext, UnifyOrderForMTActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("order", this.activity.unfinishOrder);
        bundle.putBoolean("bucardflag", true);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }
}
