/*
 * Handler that, on a message with what 0, calls resetConnection with false on the activity, the
 * same call the read sequence makes when it finishes; other codes are ignored.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Handler;
import android.os.Message;

class UnifyCardETCForBluetoothActivity$7 extends Handler {
    final UnifyCardETCForBluetoothActivity this$0;

    UnifyCardETCForBluetoothActivity$7(UnifyCardETCForBluetoothActivity this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            UnifyCardETCForBluetoothActivity.resetConnection(this.this$0, false);
        }
    }
}
