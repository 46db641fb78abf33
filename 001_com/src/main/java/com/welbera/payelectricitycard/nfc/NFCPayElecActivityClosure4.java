/*
 * Background thread that fetches purchase limits. It posts one key listing four field names to
 * getvalue.do, using the application's encryption flag, the default sign key and a 20000 timeout.
 * It then hands the raw response string to the activity's handler as a message with what 0.
 */
package com.welbera.payelectricitycard.nfc;

import android.content.Context;
import android.os.Message;

import com.welbera.payelectricitycard.util.RegexUtil;
import com.welbera.payelectricitycard.util.RequestUtil;

import com.welbera.payelectricitycard.base.BaseApplication;

import java.util.LinkedHashMap;

class NFCPayElecActivityClosure4
  extends Thread
{
  final NFCPayElecActivity activity;
  final Context context;

  NFCPayElecActivityClosure4(NFCPayElecActivity activity, Context paramContext) {
    this.activity = activity;
    this.context = paramContext;
  }
  
  @Override
  public void run()
  {
    // The four field names travel as one ^-separated value under the single key "key".
    LinkedHashMap hashMap = RegexUtil.mapOf("key", "paytopnum^paytop^paybottomnum^paybottom");
    boolean isEncrypt = ((BaseApplication)this.activity.getApplication()).ismEncrypt();
    String strResult = RequestUtil.request(this.context, BaseApplication.resources + "getvalue.do", 
      hashMap, 20000, isEncrypt, BaseApplication.DEFAULT_SIGN_KEY);
    if (BaseApplication.mLogOpenedFlag) {
      System.out.println("========strResult:" + strResult);
    }
    Message msg = Message.obtain();
    // The receiving handler acts only on what 0.
    msg.what = 0;
    msg.obj = strResult;
    this.activity.handler.sendMessage(msg);
    super.run();
  }
}
