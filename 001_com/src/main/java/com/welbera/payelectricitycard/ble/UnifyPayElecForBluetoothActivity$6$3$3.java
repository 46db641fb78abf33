/*
 * UI-thread step for a failed write. It closes the write dialog if there is one, shows the
 * write-fail card image and displays the reader's error text. It then sends message 3 so the
 * reader is disconnected, leaving progress bars and step icons unchanged.
 */
package com.welbera.payelectricitycard.ble;

import com.welbera.payelectricitycard.util.RegexUtil;
import com.welbera.payelectricitycard.R;

class UnifyPayElecForBluetoothActivity$6$3$3 implements Runnable {
    final UnifyPayElecForBluetoothActivity$6$3 listener;
    final String message;

    UnifyPayElecForBluetoothActivity$6$3$3(UnifyPayElecForBluetoothActivity$6$3 unifyPayElecForBluetoothActivity$6$3, String str) {
        this.listener = unifyPayElecForBluetoothActivity$6$3;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.handler.activity.writeCardDialog != null) {
            this.listener.handler.activity.writeCardDialog.dismiss();
        }
        this.listener.handler.activity.cardImage.setBackgroundResource(R.drawable.status_write_fail);
        this.listener.handler.activity.showMessage(RegexUtil.builder("").append(this.message).toString());
        this.listener.handler.activity.bleMessageHandler.sendEmptyMessage(3);
    }
}
