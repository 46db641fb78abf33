/*
 * Thread that posts body as JSON to the application's scanPayUrl and forwards the reply string to
 * scanPayHandler as message what 0. Both fields must be set before start, because no constructor
 * fills them.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Message;

import org.json.JSONObject;

class UnifyPayElecForBluetoothActivity$4 extends Thread {
    JSONObject body;
    UnifyPayElecForBluetoothActivity activity;

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String result = HttpUtil.postJson(this.activity.app.scanPayUrl, this.body);
        Message obtain = Message.obtain();
        obtain.what = 0;
        obtain.obj = result;
        this.activity.scanPayHandler.sendMessage(obtain);
        super.run();
    }
}
