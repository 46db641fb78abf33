/*
 * Broadcast receiver that reloads the activity's area information when a CHANGE_UNIFY_AREACODE
 * broadcast arrives, and ignores broadcasts with any other action.
 */
package com.welbera.payelectricitycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnifyBuWriteCardForMTActivityClosure extends BroadcastReceiver {
    final UnifyBuWriteCardForMTActivity activity;

    UnifyBuWriteCardForMTActivityClosure(final UnifyBuWriteCardForMTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("CHANGE_UNIFY_AREACODE")) {
            this.activity.initAreaInfo();
        }
    }
}
