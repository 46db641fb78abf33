/*
 * Broadcast receiver that calls the activity's queryBindCons to reload the bound-account list when
 * an intent with action CHANGE_BINDCONS_LIST arrives, and ignores every other action.
 */
package com.welbera.payelectricitycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnifyPayElecForAmtActivity$1
        extends BroadcastReceiver {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$1(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("CHANGE_BINDCONS_LIST")) {
            this.activity.queryBindCons();
        }
    }
}
