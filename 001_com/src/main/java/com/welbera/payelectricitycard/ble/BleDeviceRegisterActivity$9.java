/*
 * Shows the device-registration success message through the activity's showMessage.
 */
package com.welbera.payelectricitycard.ble;

class BleDeviceRegisterActivity$9 implements Runnable {
    final BleDeviceRegisterActivity activity;

    BleDeviceRegisterActivity$9(BleDeviceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.showMessage("设备注册成功");
    }
}
