/*
 * Dialog click listener that dismisses its dialog whenever an item or button is clicked.
 */
package com.welbera.payelectricitycard.ble;

import android.content.DialogInterface;

class UnifyOrderForBluetoothActivityClosure8 implements DialogInterface.OnClickListener{
    int selected;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        int selectedIndex = this.selected;
    }
}
