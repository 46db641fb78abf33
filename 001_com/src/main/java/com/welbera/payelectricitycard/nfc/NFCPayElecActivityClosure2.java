/*
 * Handler that takes the String carried in a message's obj. It passes that string through
 * RegexUtil.formatText with an empty second argument to the activity's showMessageFor, and also
 * toasts the raw string.
 */
package com.welbera.payelectricitycard.nfc;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

class NFCPayElecActivityClosure2 extends Handler {
    final NFCPayElecActivity activity;

    NFCPayElecActivityClosure2(NFCPayElecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String responseStr = (String) msg.obj;
        NFCPayElecActivity.showMessageFor(this.activity, RegexUtil.formatText(responseStr, ""));
        // Concatenating with the empty string makes a null response show as "null" instead of
        // failing.
        Toast.makeText(this.activity.mContext, "" + responseStr, Toast.LENGTH_SHORT).show();
    }
}
