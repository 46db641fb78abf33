/*
 * Runnable that calls access$5300 with the activity's powerOnState and then sends message 2 to the
 * activity's messageHandler.
 */
package com.welbera.payelectricitycard.ble;

class UnifyBuWriteCardForBluetoothActivityClosure2x2  implements Runnable {
  
	final BleMessageHandler  handler;

	UnifyBuWriteCardForBluetoothActivityClosure2x2(BleMessageHandler messageHandler) {
		handler = messageHandler;
	}

	@Override
	public void run() {
		UnifyBuWriteCardForBluetoothActivity activity = handler.activity;
		UnifyBuWriteCardForBluetoothActivity.access$5300(activity, activity.powerOnState);
		handler.activity.messageHandler.sendEmptyMessage(2);
	 

	}
  

}
