/*
 * Broadcast receiver that calls loadBindInfo when CHANGE_BINDCONS_DEFU arrives; this activity's
 * item click listener sends that same action after saving a new default account.
 */
package com.welbera.payelectricitycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnifyPayElecForAmtActivity$2
        extends BroadcastReceiver {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$2(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("CHANGE_BINDCONS_DEFU")) {
            this.activity.loadBindInfo();
        }
    }
}
