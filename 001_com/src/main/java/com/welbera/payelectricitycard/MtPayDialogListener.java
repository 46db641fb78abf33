/*
 * Handles clicks on the MT activity's payment dialogs. Action 3 resubmits the payment on the
 * current channel, and action 5 queries the order using consNo and traceNo joined by a hyphen.
 */
package com.welbera.payelectricitycard;

import android.content.DialogInterface;

class MtPayDialogListener implements DialogInterface.OnClickListener {
	private final int action;
	private final UnifyPayElecForMTActivity activity;

	MtPayDialogListener(UnifyPayElecForMTActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (action == 3) {
			activity.submitPayRequest(activity.currentPayChannel);
		} else if (action == 5) {
			activity.queryUmsPayData(activity.consNo + "-" + activity.traceNo,
					"");
		}
	}
}
