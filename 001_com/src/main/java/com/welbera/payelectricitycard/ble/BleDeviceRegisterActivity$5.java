/*
 * Dialog button listener that only closes the dialog it is attached to, keeping no reference to
 * the activity.
 */
package com.welbera.payelectricitycard.ble;

import android.content.DialogInterface;

class BleDeviceRegisterActivity$5 implements DialogInterface.OnClickListener {

    BleDeviceRegisterActivity$5(BleDeviceRegisterActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
