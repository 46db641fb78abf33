/*
 * Runnable that clicks the activity's read button programmatically, starting a read as if tapped,
 * then prints whether a click listener ran.
 */
package com.welbera.payelectricitycard.ble;

class UnifyBuWriteCardForBluetoothActivityClosure2x1  implements Runnable {
  
	final BleMessageHandler  handler;

	UnifyBuWriteCardForBluetoothActivityClosure2x1(BleMessageHandler messageHandler) {
		handler = messageHandler;
	}

	@Override
	public void run() {
		
		boolean clicked=handler.activity.readCardButton.performClick();
		System.out.println("==============clicked=======:"+clicked);
	}
  

}
