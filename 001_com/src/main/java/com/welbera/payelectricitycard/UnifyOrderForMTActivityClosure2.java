/*
 * Drives the card device's power and verification steps from three message codes. Code 0 powers on
 * the IC card with bytes decoded from a hex string. Code 1 retries verification once before
 * failing. Code 2 powers off the card, shows the message in a toast and opens
 * DeviceRegisiterActivity.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garretia.Common;

class UnifyOrderForMTActivityClosure2 extends Handler {
    // 最外层
    final UnifyOrderForMTActivity activity;

    UnifyOrderForMTActivityClosure2(UnifyOrderForMTActivity activity) {
        // 最外层
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        switch(message.what) {
            case 0:
                String hex = (String)message.obj;
                UnifyOrderForMTActivity.access$3200(this.activity, hex);
                // The hex text from message.obj is converted to raw bytes, which are handed to
                // powerOnIcc.
                byte[] bytes = Common.HexToBytes(hex);
                this.activity.garretiaDevice.powerOnIcc(bytes);
                break;
            case 1:
                // verifyPass counts code-1 failures. The first one (verifyPass 0) calls
                // gouDianVerify again with deviceId. The second and later ones log and report the
                // error and power the card off. The counter rises after either branch.
                if(this.activity.verifyPass >= 1) {
                    UnifyOrderForMTActivity.postLog(this.activity, (String)message.obj);

                    UnifyOrderForMTActivity.postError(this.activity, (String)message.obj);

                    // powerOffPending is set just before powerOffIcc is called, both here and in
                    // code 2.
                    this.activity.powerOffPending = true;
                    this.activity.garretiaDevice.powerOffIcc();
                } else {
                    this.activity.gouDianVerify(this.activity.deviceId);
                }

                ++this.activity.verifyPass;
                break;
            case 2:
                if(this.activity.garretiaDevice != null) {
                    this.activity.powerOffPending = true;
                    this.activity.garretiaDevice.powerOffIcc();
                }

                Toast.makeText(this.activity, "" + (String)message.obj, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this.activity, DeviceRegisiterActivity.class);
                this.activity.startActivity(intent);
        }

        super.handleMessage(message);
    }
}
