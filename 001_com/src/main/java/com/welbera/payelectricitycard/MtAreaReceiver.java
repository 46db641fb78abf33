/*
 * Re-initialises the MT activity's area information when a CHANGE_UNIFY_AREACODE broadcast
 * arrives, and ignores other actions.
 */
package com.welbera.payelectricitycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MtAreaReceiver extends BroadcastReceiver {
	private final UnifyPayElecForMTActivity activity;

	MtAreaReceiver(UnifyPayElecForMTActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("CHANGE_UNIFY_AREACODE")) {
			activity.initAreaInfo();
		}
	}
}
