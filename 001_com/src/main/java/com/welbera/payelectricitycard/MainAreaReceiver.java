/*
 * Reloads the main activity's area configuration whenever a broadcast with action
 * CHANGE_UNIFY_AREACODE arrives, and ignores every other action.
 */
package com.welbera.payelectricitycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainAreaReceiver extends BroadcastReceiver {
	private final UnifyPayElecMainActivity activity;
	public MainAreaReceiver(UnifyPayElecMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("CHANGE_UNIFY_AREACODE")) {
			activity.loadAreaConfig();
		}
	}

}
