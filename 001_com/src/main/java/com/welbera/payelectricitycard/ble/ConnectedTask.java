/*
 * Runs on the UI thread after a connection succeeds. It shows the connected state in the title,
 * adding the device name when one is selected, then asks the handler for message 1 after 300 ms.
 */
package com.welbera.payelectricitycard.ble;

import com.welbera.payelectricitycard.util.RegexUtil;

class ConnectedTask implements Runnable {
    final UnifyOrderForBluetoothActivityClosure4 listener;

    @Override
    public void run() {
        if(listener.activity.selectedDevice != null)
            listener.activity.titleView.setText(RegexUtil.newBuilder("蓝牙已连接\n").append(listener.activity.selectedDevice.getName()).toString());
        else
            listener.activity.titleView.setText("蓝牙已连接");
        // Message 1 in UnifyOrderForBluetoothActivityClosure2 powers on the card and then starts
        // the read.
        listener.activity.uiHandler.sendEmptyMessageDelayed(1, 300L);
    }

     ConnectedTask(UnifyOrderForBluetoothActivityClosure4 listener) {
        this.listener = listener;
    }
}
