/*
 * Handler for the scan-pay reply. It reads errCode and errInfo from the JSON string. Code 00 calls
 * confirmBuy, but only while needWriteCard is set; other codes show errInfo, and a null or empty
 * reply shows a retry prompt.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class UnifyPayElecForBluetoothActivity$5 extends Handler {
    final UnifyPayElecForBluetoothActivity activity;

    UnifyPayElecForBluetoothActivity$5(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity) {
        this.activity = unifyPayElecForBluetoothActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Cancelled before anything else, so the progress dialog closes on every outcome,
        // including a null reply.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.cancel();
        }
        String str = (String) message.obj;
        if (str != null && !str.equals("")) {
            try {
                System.out.println("----------pospayresult:" + str);
                JSONObject jSONObject = new JSONObject((String) message.obj);
                String string = jSONObject.getString("errCode");
                String string2 = jSONObject.getString("errInfo");
                if (string.equals("00")) {
                    if (this.activity.needWriteCard) {
                        this.activity.confirmBuy();
                    }
                } else {
                    this.activity.showMessage(string2 + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.activity.showMessage("支付失败，请重试");
        }
    }
}
