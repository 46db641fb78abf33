/*
 * Handles clicks on the MT activity's error dialogs. It closes the dialog and powers the card off,
 * then shows a tip chosen by the action code: 3 for a failed order, 5 for a failed order query.
 */
package com.welbera.payelectricitycard;

import android.content.DialogInterface;

class MtErrorDialogListener implements DialogInterface.OnClickListener {
	private final int action;
	private final UnifyPayElecForMTActivity activity;
	MtErrorDialogListener(UnifyPayElecForMTActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.garretiaDevice.onPowerOffIcc();
		if (action == 3) {
			activity.showErrorTip("下单失败");
		} else if (action == 5) {
			activity.showErrorTip("订单查询失败");
		}
	}
}
