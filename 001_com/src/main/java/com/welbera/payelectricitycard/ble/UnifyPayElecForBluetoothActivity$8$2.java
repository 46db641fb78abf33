/*
 * Runs on the UI thread after a successful connection. It shows a connected status, adding the
 * device name on a new line when a device is stored, then asks the activity's handler for message
 * 1 after a 300 ms delay.
 */
package com.welbera.payelectricitycard.ble;

import android.widget.TextView;

class UnifyPayElecForBluetoothActivity$8$2 implements Runnable {
   final UnifyPayElecForBluetoothActivity$8 listener;

   UnifyPayElecForBluetoothActivity$8$2(UnifyPayElecForBluetoothActivity$8 listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      TextView statusText;
      StringBuilder message;
      if(this.listener.activity.bluetoothDevice != null) {
         statusText = this.listener.activity.deviceText;
         message = new StringBuilder();
         message.append("蓝牙已连接\n");
         message.append(this.listener.activity.bluetoothDevice.getName());
         statusText.setText(message.toString());
      } else {
         this.listener.activity.deviceText.setText("蓝牙已连接");
      }

      // Message 1 is queued on both branches, after the status text has been set.
      this.listener.activity.bleMessageHandler.sendEmptyMessageDelayed(1, 300L);
   }
}
