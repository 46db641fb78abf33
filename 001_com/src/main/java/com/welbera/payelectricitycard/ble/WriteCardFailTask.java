/*
 * Runs on the UI thread when writing the card fails. It closes the write-card dialog if present,
 * shows the fail image and the transport's message, then sends message 3 so the handler
 * disconnects the reader.
 */
package com.welbera.payelectricitycard.ble;

import com.welbera.payelectricitycard.util.RegexUtil;
import com.welbera.payelectricitycard.R;

class WriteCardFailTask implements Runnable {
    final CardReadListener listener;

    final String message;

    @Override
    public void run() {
        if(listener.handler.activity.writeCardDialog != null)
            listener.handler.activity.writeCardDialog.dismiss();
        listener.handler.activity.statusButton.setBackgroundResource(R.drawable.status_write_fail);
        UnifyOrderForBluetoothActivity.showMessageFor(listener.handler.activity, RegexUtil.newBuilder("").append(message).toString());
        listener.handler.activity.uiHandler.sendEmptyMessage(3);
    }

    WriteCardFailTask(CardReadListener listener, String s) {
        this.listener = listener;
        message = s;
    }
}
