/*
 * Runs on the UI thread after a successful connection, showing the connected status with the
 * device name when one is selected, then queueing message 1 for the handler after 300 ms.
 */
package com.welbera.payelectricitycard.ble;

class ConnectedStatusRunnable implements Runnable {
    final BleConnectionListener outer;

    ConnectedStatusRunnable(BleConnectionListener bleConnectionListener) {
        outer = bleConnectionListener;
    }

    @Override
    public void run() {
        if (this.outer.activity.selectedDevice != null) {
            this.outer.activity.infoText.setText("蓝牙已连接\n" + this.outer.activity.selectedDevice.getName());
        } else {
            this.outer.activity.infoText.setText("蓝牙已连接");
        }
        this.outer.activity.messageHandler.sendEmptyMessageDelayed(1, 300);
    }
}
