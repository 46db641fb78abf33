/*
 * Handler that runs the card reader session for the MT write screen from messages posted to it.
 * Code 0 powers the card on, and code 1 moves the verification sequence forward using the
 * activity's shared pendingCount. Code 2 ends the session and sends the user to device
 * registration. Other codes are ignored.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garretia.Common;

class UnifyBuWriteCardForMTActivityClosure3 extends Handler {
    final UnifyBuWriteCardForMTActivity activity;

    UnifyBuWriteCardForMTActivityClosure3(final UnifyBuWriteCardForMTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case 0: {
                // The payload is a hex string: it is first passed to access$3500, then converted
                // to bytes for powerOnIcc.
                final String s = (String) message.obj;
                UnifyBuWriteCardForMTActivity.access$3500(this.activity, s);
                final byte[] hexToBytes = Common.HexToBytes(s);
                this.activity.device.powerOnIcc(hexToBytes);
                break;
            }
            case 1: {
                // the first reply starts the verification, later ones finish the card session
                if (this.activity.pendingCount < 1) {
                    this.activity.gouDianVerify(this.activity.deviceId);
                }
                else {
                    UnifyBuWriteCardForMTActivity.postLog(this.activity, (String) message.obj);
                    UnifyBuWriteCardForMTActivity.postError(this.activity, (String) message.obj);
                    this.activity.device.powerOffIcc();
                }
                ++this.activity.pendingCount;
                break;
            }
            case 2: {
                // The reader may be absent at this point, so the card is powered off only when a
                // device exists.
                if (this.activity.device != null) {
                    this.activity.device.powerOffIcc();
                }
                Toast.makeText(this.activity, "" + (String) message.obj, Toast.LENGTH_SHORT).show();
                final Intent intent = new Intent(this.activity, DeviceRegisiterActivity.class);
                this.activity.startActivity(intent);
                break;
            }
        }
        super.handleMessage(message);
    }
}
