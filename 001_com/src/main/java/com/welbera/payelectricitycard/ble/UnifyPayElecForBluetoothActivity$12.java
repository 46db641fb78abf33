/*
 * Background thread that asks the server for the purchase limits and sends the raw reply to the
 * activity's queryHandler as message what 0, with the reply string as obj. It does no parsing
 * itself, and the handler falls back to default limits when the reply is null or unusable.
 */
package com.welbera.payelectricitycard.ble;

import android.content.Context;
import android.os.Message;

import com.welbera.payelectricitycard.util.RegexUtil;
import com.welbera.payelectricitycard.util.RequestUtil;

import com.welbera.payelectricitycard.base.BaseApplication;

import java.util.LinkedHashMap;

class UnifyPayElecForBluetoothActivity$12 extends Thread {
    final UnifyPayElecForBluetoothActivity activity;
    final Context context;

    UnifyPayElecForBluetoothActivity$12(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity, Context context) {
        this.activity = unifyPayElecForBluetoothActivity;
        this.context = context;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // One request key joins the four wanted field names with '^'; the handler later reads the
        // same four names from the reply's data object.
        LinkedHashMap params = RegexUtil.mapOf((Object) "key", (Object) "paytopnum^paytop^paybottomnum^paybottom");
        boolean ismEncrypt = ((BaseApplication) this.activity.getApplication()).ismEncrypt();
        // Posts to resources plus getvalue.do with a 20000 timeout, encrypted when the application
        // says so and signed with the default key.
        String result = RequestUtil.post(this.context, new StringBuilder().append(BaseApplication.resources).append("getvalue.do").toString(), params, 20000, ismEncrypt, BaseApplication.DEFAULT_SIGN_KEY);
        System.out.println("-----------getValue:strResult:" + result);
        Message obtain = Message.obtain();
        obtain.what = 0;
        obtain.obj = result;
        this.activity.queryHandler.sendMessage(obtain);
        super.run();
    }
}
