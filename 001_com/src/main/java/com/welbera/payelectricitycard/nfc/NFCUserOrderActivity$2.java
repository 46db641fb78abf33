/*
 * Shows the String carried in each message's obj in the activity's message line and as a short
 * toast; the activity passes this handler to CardManager's read and write calls.
 */
package com.welbera.payelectricitycard.nfc;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

class NFCUserOrderActivity$2 extends Handler {
    final NFCUserOrderActivity activity;

    NFCUserOrderActivity$2(NFCUserOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String mess = (String)msg.obj;
        activity.showMessage(RegexUtil.concat(mess, ""));
        Toast.makeText(activity.mContext, (new StringBuilder(String.valueOf(mess))).append("").toString(), Toast.LENGTH_SHORT).show();
    }
}
