/*
 * A Runnable that, when run, taps the activity's read button through the handler's activity
 * reference, starting the read flow.
 */
package com.welbera.payelectricitycard.ble;

class UnifyOrderForBluetoothActivityClosure2x1 implements Runnable {
   final UnifyOrderForBluetoothActivityClosure2 handler;

   UnifyOrderForBluetoothActivityClosure2x1(UnifyOrderForBluetoothActivityClosure2 handler) {
      this.handler = handler;
   }

   @Override
   public void run() {
      this.handler.activity.readButton.performClick();
   }
}
