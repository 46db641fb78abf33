/*
 * A Handler on the given looper that drives the reading sequence by message code. Code 0 posts
 * UnifyOrderForBluetoothActivityClosure2x1 to the UI thread. Code 1 sends powerOnCmd and queues 2.
 * Code 2 starts readCard. Code 3 disconnects the reader if one exists. ConnectedTask sends 1, and
 * the write success and fail tasks send 3.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.welbera.payelectricitycard.R;

class UnifyOrderForBluetoothActivityClosure2 extends Handler {
    final UnifyOrderForBluetoothActivity activity;

    UnifyOrderForBluetoothActivityClosure2(UnifyOrderForBluetoothActivity callback, Looper looper) {
        super(looper);

        activity = callback;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                activity.runOnUiThread(new UnifyOrderForBluetoothActivityClosure2x1(this));
                break;
            case 1:
                // Power on the card, then go on with reading it
                UnifyOrderForBluetoothActivity.access$5500(activity, activity.powerOnCmd);
                UnifyOrderForBluetoothActivity.showMessageFor(activity, "正在上电");
                activity.uiHandler.sendEmptyMessage(2);
                break;
            case 2:
                activity.step1Image.setImageResource(R.drawable.ic_step_progress);
                UnifyOrderForBluetoothActivity.showMessageFor(activity, "正在读卡");
                // The listener gets this handler, so every card callback updates this same
                // activity.
                activity.cardReader.readCard(new CardReadListener(this));
                break;
            case 3:
                if (activity.cardReader != null)
                    activity.cardReader.disconnect();
                break;
        }
    }
}
