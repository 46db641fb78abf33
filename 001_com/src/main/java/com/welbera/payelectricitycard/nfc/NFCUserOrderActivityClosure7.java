/*
 * Dialog button listener that only dismisses the dialog it belongs to; it ignores both the
 * activity and the button index.
 */
package com.welbera.payelectricitycard.nfc;

import android.content.DialogInterface;

class NFCUserOrderActivityClosure7 implements DialogInterface.OnClickListener {
    NFCUserOrderActivityClosure7(NFCUserOrderActivity activity) {
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
    }
}
