/*
 * Handler on the supplied looper that steps the Bluetooth card flow by message code. Code 0 clicks
 * the read button on the UI thread, and 1 powers the card on and then queues 2. Code 2 starts
 * reading with a fresh callback, and 3 disconnects the reader only while bleConnected is set. Any
 * other code is ignored.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.welbera.payelectricitycard.R;

class UnifyPayElecForBluetoothActivity$6 extends Handler {
    final UnifyPayElecForBluetoothActivity activity;

    UnifyPayElecForBluetoothActivity$6(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity, Looper looper) {
        super(looper);
        this.activity = unifyPayElecForBluetoothActivity;
    }

    // 0: device chosen, 1: power on, 2: read card, 3: finished
    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                this.activity.runOnUiThread(new UnifyPayElecForBluetoothActivity$6$1(this));
                return;
            case 1:
                this.activity.showMessage("正在上电");
                this.activity.runOnUiThread(new UnifyPayElecForBluetoothActivity$6$2(this));
                return;
            case 2:
                this.activity.showMessage("正在读卡");
                this.activity.cardStepImageOne.setImageResource(R.drawable.ic_step_progress);
                // readCard is started from this handler's looper thread; the callback sends its UI
                // work back through runOnUiThread.
                this.activity.bleCardReader.readCard(new UnifyPayElecForBluetoothActivity$6$3(this));
                return;
            case 3:
                // Without a live connection there is nothing to close, so code 3 just returns.
                if (!this.activity.bleConnected) {
                    return;
                }
                this.activity.bleCardReader.disconnect();
                return;
            default:
                return;
        }
    }
}
