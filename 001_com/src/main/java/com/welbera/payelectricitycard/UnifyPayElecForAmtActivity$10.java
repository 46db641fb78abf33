/*
 * Dialog button listener that only dismisses the dialog; it keeps no reference to the activity
 * passed to its constructor.
 */
package com.welbera.payelectricitycard;

import android.content.DialogInterface;

class UnifyPayElecForAmtActivity$10
        implements DialogInterface.OnClickListener {
    UnifyPayElecForAmtActivity$10(UnifyPayElecForAmtActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
