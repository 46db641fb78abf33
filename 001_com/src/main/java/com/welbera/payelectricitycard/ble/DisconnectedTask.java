/*
 * Runs on the UI thread when the device drops. It shows the disconnected state in the title, with
 * the device name if one is selected, and closes whichever of the connect and write-card dialogs
 * exist.
 */
package com.welbera.payelectricitycard.ble;

import com.welbera.payelectricitycard.util.RegexUtil;

class DisconnectedTask implements Runnable {
    final UnifyOrderForBluetoothActivityClosure4 listener;

    @Override
    public void run() {
        if(listener.activity.selectedDevice != null)
            listener.activity.titleView.setText(RegexUtil.newBuilder("蓝牙已断开\n").append(listener.activity.selectedDevice.getName()).toString());
        else
            listener.activity.titleView.setText("蓝牙已断开");
        if(listener.activity.connectDialog != null)
            listener.activity.connectDialog.dismiss();
        if(listener.activity.writeCardDialog != null)
            listener.activity.writeCardDialog.dismiss();
        // Visibility 4 is View.INVISIBLE, so a new read cannot start, while the back button
        // becomes visible.
        listener.activity.readButton.setVisibility(4);
        listener.activity.backButton.setVisibility(0);
    }

     DisconnectedTask(UnifyOrderForBluetoothActivityClosure4 listener) {
        this.listener = listener;
    }
}
