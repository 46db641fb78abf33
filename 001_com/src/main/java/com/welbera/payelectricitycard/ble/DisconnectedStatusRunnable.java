/*
 * Runs on the UI thread after a disconnect, showing the disconnected status with the device name
 * when known and closing whichever read or write progress dialogs exist, so none stays open after
 * the link drops.
 */
package com.welbera.payelectricitycard.ble;

class DisconnectedStatusRunnable implements Runnable {
    final BleConnectionListener outer;

    DisconnectedStatusRunnable(BleConnectionListener bleConnectionListener) {
        this.outer = bleConnectionListener;
    }

    @Override
    public void run() {
        if (this.outer.activity.selectedDevice != null) {
            this.outer.activity.infoText.setText("蓝牙已断开\n" + this.outer.activity.selectedDevice.getName());
        } else {
            this.outer.activity.infoText.setText("蓝牙已断开");
        }
        if (this.outer.activity.readProgressDialog != null) {
            this.outer.activity.readProgressDialog.dismiss();
        }
        if (this.outer.activity.writeProgressDialog != null) {
            this.outer.activity.writeProgressDialog.dismiss();
        }
    }
}
