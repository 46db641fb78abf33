/*
 * Dialog click listener that retries by operation code and does not dismiss the dialog itself.
 * Code 3 calls requestUmsPay, and code 25 calls queryUmsPayData with consNo and orderNo joined by
 * a hyphen. Any other value does nothing.
 */
package com.welbera.payelectricitycard.nfc;

import android.content.DialogInterface;

class NFCPayElecActivityClosure7 implements DialogInterface.OnClickListener {
    final NFCPayElecActivity activity;
    final int operation;

    NFCPayElecActivityClosure7(NFCPayElecActivity activity, int i) {
        this.activity = activity;
        this.operation = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.operation == 3)
            this.activity.requestUmsPay();
        else if (this.operation == 25)
            this.activity.queryUmsPayData(
                    this.activity.consNo + "-" + this.activity.orderNo, "");
    }
}
