/*
 * Reloads the activity's area configuration through loadAreaConfig when it receives a
 * CHANGE_UNIFY_AREACODE intent, and ignores any other action.
 */
package com.welbera.payelectricitycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnifyOrderForMTActivityClosure extends BroadcastReceiver {
    // 最外层
    final UnifyOrderForMTActivity activity;

    UnifyOrderForMTActivityClosure(UnifyOrderForMTActivity activity) {
        // 最外层
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("CHANGE_UNIFY_AREACODE")) {
            this.activity.loadAreaConfig();
        }

    }
}
