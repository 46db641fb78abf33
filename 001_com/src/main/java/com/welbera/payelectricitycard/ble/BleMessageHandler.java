/*
 * Runs on the main looper and dispatches the activity's numbered steps: 0 follows a device choice,
 * 1 follows the connected status, 2 starts a card read, and 3 disconnects the reader.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.welbera.payelectricitycard.R;

class BleMessageHandler extends Handler {
    final UnifyBuWriteCardForBluetoothActivity activity;

    BleMessageHandler(UnifyBuWriteCardForBluetoothActivity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                this.activity.runOnUiThread(new UnifyBuWriteCardForBluetoothActivityClosure2x1(this));
                return;
            case 1:
                this.activity.runOnUiThread(new UnifyBuWriteCardForBluetoothActivityClosure2x2(this));
                return;
            case 2:
                // Step one's icon switches to the progress drawable before the read starts; the
                // read result arrives through the callback object.
                this.activity.step1Image.setImageResource(R.drawable.ic_step_progress);
                this.activity.cardReader.readCard(new UnifyBuWriteCardForBluetoothActivityClosure2x3(this));
                return;
            case 3:
                this.activity.cardReader.disconnect();
                return;
            // Any other message code is ignored.
            default:
                return;
        }
    }
}
