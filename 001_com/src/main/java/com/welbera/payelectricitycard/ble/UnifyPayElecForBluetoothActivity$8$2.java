package com.welbera.payelectricitycard.ble;

import android.widget.TextView;

/**
 * Runs on the UI thread after a successful connect; shows the connected status, with the device
 * name when one is set.
 */
class UnifyPayElecForBluetoothActivity$8$2 implements Runnable {
   final UnifyPayElecForBluetoothActivity$8 listener;

   UnifyPayElecForBluetoothActivity$8$2(UnifyPayElecForBluetoothActivity$8 listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      TextView statusText;
      StringBuilder message;
      if(this.listener.activity.currentDevice != null) {
         statusText = this.listener.activity.bleStatusText;
         message = new StringBuilder();
         message.append("蓝牙已连接\n");
         message.append(this.listener.activity.currentDevice.getName());
         statusText.setText(message.toString());
      } else {
         this.listener.activity.bleStatusText.setText("蓝牙已连接");
      }

      // Queues message 1 on the activity handler 300 ms after the status is shown.
      this.listener.activity.handler.sendEmptyMessageDelayed(1, 300L);
   }
}
