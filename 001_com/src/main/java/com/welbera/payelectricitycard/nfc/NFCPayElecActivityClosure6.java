/*
 * Dialog click listener that first dismisses the dialog. For operation 3 or 25 it then shows the
 * matching failure message through showMessageFor; any other operation only dismisses.
 */
package com.welbera.payelectricitycard.nfc;

import android.content.DialogInterface;

class NFCPayElecActivityClosure6 implements DialogInterface.OnClickListener {
    final NFCPayElecActivity activity;
    final int operation;

    NFCPayElecActivityClosure6(NFCPayElecActivity activity, int i) {
        this.activity = activity;
        this.operation = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (this.operation == 3)
            NFCPayElecActivity.showMessageFor(this.activity, "下单失败");
        else if (this.operation == 25)
            NFCPayElecActivity.showMessageFor(this.activity, "订单查询失败");
    }
}
