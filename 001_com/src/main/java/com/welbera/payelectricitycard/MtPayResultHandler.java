/*
 * Acts on card and payment results for the MT activity by msg.what. Code 0 powers the card on with
 * the hex data in obj, and code 1 shows an error result and powers off. Code 2 powers off, shows a
 * toast and opens device registration. Both power-off paths set powerOffAfterWrite before the
 * call.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garretia.Common;

class MtPayResultHandler extends Handler {
	private final UnifyPayElecForMTActivity activity;

	MtPayResultHandler(UnifyPayElecForMTActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			activity.powerOnHex = (String) msg.obj;
			// The hex text is kept in powerOnHex and converted to bytes for the reader's power-on
			// call.
			byte[] powerOnData = Common.HexToBytes(activity.powerOnHex);
			activity.garretiaDevice.powerOnIcc(powerOnData);
			break;
		case 1:
			activity.displayResult((String) msg.obj);
			activity.showErrorTip((String) msg.obj);
			activity.powerOffAfterWrite = true;
			activity.garretiaDevice.powerOffIcc();
			break;
		case 2:
			activity.powerOffAfterWrite = true;
			activity.garretiaDevice.powerOffIcc();
			Toast.makeText(activity, "" + (String) msg.obj, Toast.LENGTH_SHORT)
					.show();
			Intent intent1 = new Intent(activity, DeviceRegisiterActivity.class);
			activity.startActivity(intent1);
			break;
		}
		super.handleMessage(msg);
	}
}
