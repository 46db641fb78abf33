/*
 * Runs on the UI thread after a successful card write. It marks step 4 complete, fills the query
 * progress bar and shows the write-ok image. It then closes the write-card dialog, shows the
 * success prompt and sends message 3 so the handler disconnects the reader.
 */
package com.welbera.payelectricitycard.ble;

import com.welbera.payelectricitycard.R;

class WriteCardSuccessTask implements Runnable {
    final CardReadListener listener;

    @Override
    public void run() {
            listener.handler.activity.step4Image.setImageResource(R.drawable.point_step4_complete);
            listener.handler.activity.queryProgress.setProgress(100);
            listener.handler.activity.statusButton.setBackgroundResource(R.drawable.status_write_ok);
            if(listener.handler.activity.writeCardDialog != null)
                listener.handler.activity.writeCardDialog.dismiss();
            UnifyOrderForBluetoothActivity.showMessageFor(listener.handler.activity, "恭喜您缴费写卡成功，请插表");
            listener.handler.activity.uiHandler.sendEmptyMessage(3);
    }

    WriteCardSuccessTask(CardReadListener listener) {
        this.listener = listener;
    }
}
