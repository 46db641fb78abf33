/*
 * Posted when the query parameters are empty: it shows a failure message, hides the loading layout
 * and shows the back button again.
 */
package com.welbera.payelectricitycard.ble;

class UnifyPayElecForBluetoothActivity$9 implements Runnable {
   final UnifyPayElecForBluetoothActivity activity;

   UnifyPayElecForBluetoothActivity$9(UnifyPayElecForBluetoothActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.showMessage("参数为空，查询失败");
      this.activity.loadingLayout.setVisibility(4);
      this.activity.backButton.setVisibility(0);
   }
}
