/*
 * Reader callback passed to readCard by message 2. onProgress shows a percentage, onResult handles
 * the read result and onStatus the write outcome. The success paths and a failed write hop to the
 * UI thread through runnables. A failed read is handled inline, on whatever thread calls back.
 */
package com.welbera.payelectricitycard.ble;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.aldano.parentcytransport.WriteProgressListener;

import java.util.LinkedHashMap;

class UnifyPayElecForBluetoothActivity$6$3 implements WriteProgressListener {
    final UnifyPayElecForBluetoothActivity$6 handler;

    UnifyPayElecForBluetoothActivity$6$3(UnifyPayElecForBluetoothActivity$6 unifyPayElecForBluetoothActivity$6) {
        this.handler = unifyPayElecForBluetoothActivity$6;
    }

    @Override // com.aldano.parentcytransport.WriteProgressListener
    public void onProgress(int i) {
        // Shows the completion word followed by the percentage, so 40 displays as 完成40%.
        this.handler.activity.setDeviceText("完成" + i + "%");
    }

    @Override // com.aldano.parentcytransport.WriteProgressListener
    public void onResult(LinkedHashMap linkedHashMap, boolean z, String str) {
        if (z) {
            this.handler.activity.runOnUiThread(new UnifyPayElecForBluetoothActivity$6$3$1(this, linkedHashMap));
        } else {
            // A failed read closes the read dialog, shows the reader's message and brings the back
            // button back.
            if (this.handler.activity.readCardDialog != null) {
                this.handler.activity.readCardDialog.dismiss();
            }
            this.handler.activity.showMessage(RegexUtil.concat(str, ""));
            this.handler.activity.backButton.setVisibility(0);
        }
    }

    @Override // com.aldano.parentcytransport.WriteProgressListener
    public void onStatus(boolean z, String str) {
        if (z) {
            this.handler.activity.runOnUiThread(new UnifyPayElecForBluetoothActivity$6$3$2(this));
        } else {
            this.handler.activity.runOnUiThread(new UnifyPayElecForBluetoothActivity$6$3$3(this, str));
        }
        // The back button is made visible for both outcomes, right after the runnable has been
        // queued.
        this.handler.activity.backButton.setVisibility(0);
    }
}
