/*
 * Listens for the CHANGE_UNIFY_AREACODE broadcast and reloads the area code and its label through
 * loadAreaInfo; the activity registers this receiver in onCreate and unregisters it in onDestroy.
 */
package com.welbera.payelectricitycard.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NFCUserOrderActivity$1 extends BroadcastReceiver {
    final NFCUserOrderActivity activity;

    NFCUserOrderActivity$1(NFCUserOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("CHANGE_UNIFY_AREACODE"))
            activity.loadAreaInfo();
    }
}
