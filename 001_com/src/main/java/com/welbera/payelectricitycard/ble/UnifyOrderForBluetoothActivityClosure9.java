/*
 * Dialog button listener whose only action is to dismiss the dialog that was clicked.
 */
package com.welbera.payelectricitycard.ble;

import android.content.DialogInterface;

class UnifyOrderForBluetoothActivityClosure9 implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
