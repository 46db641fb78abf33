/*
 * Handles a payment reply given as JSON text in msg.obj. It first closes any progress dialog that
 * is showing. On errCode "00" it completes the scan payment, but only if scanPaid is set. Any
 * other code shows errInfo as a tip, and a reply that is not JSON or lacks either field is only
 * logged.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;

import com.welbera.payelectricitycard.base.BaseCardActivity;

import org.json.JSONException;
import org.json.JSONObject;

class MtPosPayHandler extends Handler {
	private final UnifyPayElecForMTActivity activity;

	MtPosPayHandler(UnifyPayElecForMTActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The cast reaches the progressDialog field declared on BaseCardActivity.
		if (((BaseCardActivity)activity).progressDialog != null && ((BaseCardActivity)activity).progressDialog.isShowing()) {
			((BaseCardActivity)activity).progressDialog.cancel();
		}
		try {
			System.out.println("----------pospayresult:" + (String) msg.obj);
			JSONObject jsonObject = new JSONObject((String) msg.obj);
			String errCode = jsonObject.getString("errCode");
			String errInfo = jsonObject.getString("errInfo");
			if (errCode.equals("00")) {
				if (activity.scanPaid) {
					activity.handleScanPaySuccess();
				}
			} else {
				activity.showErrorTip("" + errInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
