/*
 * Background thread that fetches configured payment settings from the getvalue.do endpoint and
 * hands the raw response to the activity's uiHandler as a message with what 0.
 */
package com.welbera.payelectricitycard;

import android.content.Context;
import android.os.Message;

import com.welbera.payelectricitycard.util.RequestUtil;
import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.base.BaseApplication;

import java.util.LinkedHashMap;

class UnifyPayElecForAmtActivity$5
        extends Thread {
    final UnifyPayElecForAmtActivity activity;
    final Context context;

    UnifyPayElecForAmtActivity$5(UnifyPayElecForAmtActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        // The single key parameter joins four setting names with ^, so one request asks for
        // paytopnum, paytop, paybottomnum and paybottom.
        LinkedHashMap params = RegexUtil.mapOf((Object) "key", (Object) "paytopnum^paytop^paybottomnum^paybottom");
        boolean encrypt = ((BaseApplication) this.activity.getApplication()).ismEncrypt();
        // Timeout is 60000 ms, encryption follows the application's ismEncrypt flag, and the
        // request is signed with the default key; the result, null included, is passed on
        // unchanged.
        String result = RequestUtil.request(this.context, RegexUtil.buildString(new StringBuilder(), BaseApplication.resources, "getvalue.do"), params, 60000, encrypt, BaseApplication.DEFAULT_SIGN_KEY);
        System.out.println("strResult:" + result);
        Message message = Message.obtain();
        message.what = 0;
        message.obj = result;
        this.activity.uiHandler.sendMessage(message);
        super.run();
    }
}
