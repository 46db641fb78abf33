/*
 * Background thread that sends the card info, balance and serial captured at construction to the
 * getauth endpoint and hands the reply to the activity's retryHandler. It builds the form pairs,
 * logs the request, and posts through RequestUtil with the application's encryption flag and the
 * default sign key. It then sends the response string as message 0.
 */
package com.welbera.payelectricitycard.ble;

import android.content.Context;
import android.os.Message;

import com.welbera.payelectricitycard.util.RegexUtil;
import com.welbera.payelectricitycard.util.RequestUtil;

import com.welbera.payelectricitycard.base.BaseApplication;

import java.io.PrintStream;
import java.util.LinkedHashMap;

class UnifyCardETCForBluetoothActivity$8 extends Thread {
    final UnifyCardETCForBluetoothActivity this$0;
    final String val$cardBalance;
    final String val$cardInfo;
    final Context val$context;
    final String val$sn;

    UnifyCardETCForBluetoothActivity$8(UnifyCardETCForBluetoothActivity this$0, String str, String str2, String str3, Context context) {
        super();
        this.this$0 = this$0;
        this.val$cardInfo = str;
        this.val$cardBalance = str2;
        this.val$sn = str3;
        this.val$context = context;
    }

    @Override
    public void run() {
        // LinkedHashMap keeps the fields in the order they are put: cardinfo, cardbalance, sn.
        LinkedHashMap<String, String> pairs = new LinkedHashMap();
        pairs.put("cardinfo", this.val$cardInfo);
        pairs.put("cardbalance", this.val$cardBalance);
        pairs.put("sn", this.val$sn);
        boolean isEncrypt = ((BaseApplication) this.this$0.getApplication()).ismEncrypt();
        PrintStream printStream = System.out;
        StringBuilder logBuilder = RegexUtil.buildLog("------getauth:", BaseApplication.SERVER_URL + "UnionPayCardv2/unionpayunify/getauth.do", ":cardinfo:");
        logBuilder.append(this.val$cardInfo);
        logBuilder.append(":cardbalance:");
        logBuilder.append(this.val$cardBalance);
        logBuilder.append(":sn:");
        RegexUtil.printLog(logBuilder, this.val$sn, printStream);
        // Blocks this thread for the request, with 20000 passed as the timeout; the reply string
        // goes on unchanged as msg.obj.
        String strResult = RequestUtil.post(this.val$context, BaseApplication.SERVER_URL + "UnionPayCardv2/unionpayunify/getauth.do", pairs, 20000, isEncrypt, BaseApplication.DEFAULT_SIGN_KEY);
        System.out.println("strResult:" + strResult);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = strResult;
        this.this$0.retryHandler.sendMessage(msg);
        super.run();
    }
}
