/*
 * Runs on the UI thread when the link drops. It shows a disconnected status, with the device name
 * when a device is stored, hides the loading layout and shows the back button. It then dismisses
 * whichever of the read-card and progress dialogs exist.
 */
package com.welbera.payelectricitycard.ble;

import android.widget.TextView;

class UnifyPayElecForBluetoothActivity$8$3 implements Runnable {
   final UnifyPayElecForBluetoothActivity$8 listener;

   UnifyPayElecForBluetoothActivity$8$3(UnifyPayElecForBluetoothActivity$8 listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      TextView statusText;
      StringBuilder message;
      if(this.listener.activity.bluetoothDevice != null) {
         statusText = this.listener.activity.deviceText;
         message = new StringBuilder();
         message.append("蓝牙已断开\n");
         message.append(this.listener.activity.bluetoothDevice.getName());
         statusText.setText(message.toString());
      } else {
         this.listener.activity.deviceText.setText("蓝牙已断开");
      }

      // 4 and 0 are View.INVISIBLE and View.VISIBLE, so the loading layout keeps its space while
      // hidden.
      this.listener.activity.loadingLayout.setVisibility(4);
      this.listener.activity.backButton.setVisibility(0);
      if(this.listener.activity.readCardDialog != null) {
         this.listener.activity.readCardDialog.dismiss();
      }

      if(this.listener.activity.progressDialog != null) {
         this.listener.activity.progressDialog.dismiss();
      }

   }
}
