/*
 * Closes the salt progress dialog if one has been created; the object is kept, so the next show
 * reuses it.
 */
package com.welbera.payelectricitycard.ble;

class BleDeviceRegisterActivity$8 implements Runnable {
    final BleDeviceRegisterActivity activity;

    BleDeviceRegisterActivity$8(BleDeviceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.saltDialog != null) {
            this.activity.saltDialog.dismiss();
        }
    }
}
