package com.welbera.payelectricitycard.nfc;

import android.content.DialogInterface;

/**
 * Failure dialog listener whose message depends on the type given when it was created.
 */
class NFCUserOrderActivityClosure9 implements DialogInterface.OnClickListener {

    final int type;
    final NFCUserOrderActivity activity;

    NFCUserOrderActivityClosure9(NFCUserOrderActivity consUserAccountActivity, int paramInt) {

        this.activity = consUserAccountActivity;
        this.type = paramInt;
    }

    /**
     * Type 25 reports an order query failure and type 0 a purchase query failure. Every other type
     * only dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // The dialog is dismissed first, so the follow-up message never appears on top of it.
        paramDialogInterface.dismiss();
        switch (this.type) {
            case 25:
                this.activity.showMessage("订单查询失败");
                break;
            case 0:
                this.activity.showMessage("购电查询失败，请稍后再试");
                break;
            default:
                break;
        }
    }
}
