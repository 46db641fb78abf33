/*
 * Handles the getauth reply: a message with what 0 carries a JSON string whose code, data and msg
 * fields decide the outcome.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class UnifyCardETCForBluetoothActivity$9 extends Handler {
    final UnifyCardETCForBluetoothActivity this$0;

    UnifyCardETCForBluetoothActivity$9(UnifyCardETCForBluetoothActivity this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            String resultData = (String) msg.obj;
            // Null or empty replies are dropped with no toast.
            if (resultData == null || resultData.equals("")) {
                return;
            }
            try {
                JSONObject bankObject = new JSONObject(resultData);
                // getString throws if any of the three keys is missing, which lands in the catch
                // and shows nothing.
                String code = bankObject.getString("code");
                String cmd = bankObject.getString("data");
                String msgStr = bankObject.getString("msg");
                if (code.equals("0000")) {
                    Toast.makeText(this.this$0.mContext, "" + msgStr, Toast.LENGTH_SHORT).show();
                    // Only code 0000 with non-empty data sends to the reader: data, mac and sn
                    // joined by "|", after authorized is set.
                    if (!(cmd == null || cmd.equals(""))) {
                        String payload = cmd + "|" + this.this$0.mac + "|" + this.this$0.sn;
                        this.this$0.authorized = true;
                        this.this$0.bleTransport.sendData(payload);
                    }
                } else {
                    Toast.makeText(this.this$0.mContext, "" + msgStr, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.handleMessage(msg);
    }
}
