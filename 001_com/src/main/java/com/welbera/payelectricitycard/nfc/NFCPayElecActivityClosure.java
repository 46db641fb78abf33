/*
 * Broadcast receiver bound to one activity: when a broadcast with action CHANGE_UNIFY_AREACODE
 * arrives it calls the activity's loadAreaSettings, and every other action is ignored.
 */
package com.welbera.payelectricitycard.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NFCPayElecActivityClosure
        extends BroadcastReceiver {
    final NFCPayElecActivity activity;

    NFCPayElecActivityClosure(NFCPayElecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("CHANGE_UNIFY_AREACODE")) {
            this.activity.loadAreaSettings();
        }
    }
}
