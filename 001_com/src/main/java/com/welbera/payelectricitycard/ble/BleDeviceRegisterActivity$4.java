/*
 * Handles the reply to the key request, which arrives as a JSON string in msg.obj holding a code,
 * a msg text and, on success, the key in data. A code other than "0000", or an empty data field,
 * puts the server's msg in statusText and dismisses keyDialog. Otherwise the key is written to the
 * selected device through the activity's connection, using the write method its name calls for. A
 * reply that is not valid JSON shows a network-failure text and toast and also dismisses the
 * dialog.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class BleDeviceRegisterActivity$4 extends Handler {
    final BleDeviceRegisterActivity activity;

    BleDeviceRegisterActivity$4(BleDeviceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String data;
        super.handleMessage(msg);
        // Only what == 1 is handled; any other message is ignored.
        if (msg.what == 1) {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                if (json.optString("code").equals("0000")) {
                    data = json.optString("data");
                } else {
                    data = "";
                    json.optString("msg");
                }
                // data is also empty when the code is "0000" but data is absent, because optString
                // returns "" for missing keys, so both cases end here.
                if (data.equals("")) {
                    this.activity.statusText.setText("" + json.optString("msg"));
                    if (this.activity.keyDialog != null) {
                        this.activity.keyDialog.dismiss();
                        return;
                    }
                    return;
                }
                this.activity.deviceName = this.activity.selectedDevice.getName();
                // The key format sent to the device depends on its serial number
                if (this.activity.deviceName.contains("BP1SN171220") || this.activity.deviceName.equals("JLRQST-BP1SN17102000027")) {
                    System.out.println("-----------sn:" + this.activity.deviceName + ":devicetype:sm4----");
                    this.activity.connection.writeSm4Key(data);
                } else if (this.activity.deviceName.contains("BP1SN171020")) {
                    System.out.println("-----------sn:" + this.activity.deviceName + ":devicetype:des3----");
                    this.activity.connection.writeKey(data);
                } else if (this.activity.deviceName.contains("JLRQST-BL-P201811") || this.activity.deviceName.contains("JLRQST-BL-PE1")) {
                    System.out.println("-----------sn:" + this.activity.deviceName + ":devicetype:des3----");
                    this.activity.connection.writeSm4Key(data);
                } else if (data.length() <= 80) {
                    this.activity.connection.writeKey(data);
                } else {
                    this.activity.connection.writeKey(data);
                }
            } catch (JSONException e) {
                this.activity.statusText.setText("获取数据失败，请检查网络");
                Toast.makeText(this.activity, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                if (this.activity.keyDialog != null) {
                    this.activity.keyDialog.dismiss();
                }
            }
        }
    }
}
