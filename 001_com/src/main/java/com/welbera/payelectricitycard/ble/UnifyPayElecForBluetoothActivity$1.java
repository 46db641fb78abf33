/*
 * Broadcast receiver that reloads the activity's saved area through loadSavedArea when an intent
 * with action CHANGE_UNIFY_AREACODE arrives, and ignores every other action.
 */
package com.welbera.payelectricitycard.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnifyPayElecForBluetoothActivity$1 extends BroadcastReceiver {
    final UnifyPayElecForBluetoothActivity activity;

    UnifyPayElecForBluetoothActivity$1(UnifyPayElecForBluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("CHANGE_UNIFY_AREACODE")) {
            this.activity.loadSavedArea();
        }
    }
}
