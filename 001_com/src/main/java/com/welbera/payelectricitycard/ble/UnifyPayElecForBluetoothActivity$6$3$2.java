/*
 * UI-thread step for a successful write. It marks the fourth step and the second progress bar
 * complete, shows the write-ok card image and closes the write dialog if there is one. It then
 * tells the user to insert the card into the meter and sends message 3 so the reader is
 * disconnected.
 */
package com.welbera.payelectricitycard.ble;

import com.welbera.payelectricitycard.R;

class UnifyPayElecForBluetoothActivity$6$3$2 implements Runnable {
    final UnifyPayElecForBluetoothActivity$6$3 listener;

    UnifyPayElecForBluetoothActivity$6$3$2(UnifyPayElecForBluetoothActivity$6$3 unifyPayElecForBluetoothActivity$6$3) {
        this.listener = unifyPayElecForBluetoothActivity$6$3;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.listener.handler.activity.cardStepImageFour.setImageResource(R.drawable.point_step4_complete);
        this.listener.handler.activity.progressBarTwo.setProgress(100);
        this.listener.handler.activity.cardImage.setBackgroundResource(R.drawable.status_write_ok);
        if (this.listener.handler.activity.writeCardDialog != null) {
            this.listener.handler.activity.writeCardDialog.dismiss();
        }
        this.listener.handler.activity.showMessage("恭喜您缴费写卡成功，请插表");
        this.listener.handler.activity.bleMessageHandler.sendEmptyMessage(3);
    }
}
