/*
 * Dialog button listener whose onClick does nothing; it keeps no reference to the activity.
 */
package com.welbera.payelectricitycard.nfc;

import android.content.DialogInterface;

class NFCUserOrderActivityClosure6 implements DialogInterface.OnClickListener {
    NFCUserOrderActivityClosure6(NFCUserOrderActivity activity) {

    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    }
}
