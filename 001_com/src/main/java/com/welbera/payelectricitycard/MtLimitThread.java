/*
 * Fetches the purchase limit settings from the server's getvalue.do off the UI thread, so the
 * network wait does not block it. It sends the four keys joined by "^" together with the app's
 * encryption flag and the default sign key. The raw reply is then handed to the activity's
 * cardHandler as message 0.
 */
package com.welbera.payelectricitycard;

import android.content.Context;
import android.os.Message;

import com.welbera.payelectricitycard.util.RequestUtil;

import com.welbera.payelectricitycard.base.BaseApplication;

import java.util.LinkedHashMap;

class MtLimitThread extends Thread {

	final UnifyPayElecForMTActivity activity;
	final Context context;

	MtLimitThread(UnifyPayElecForMTActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public void run() {
		LinkedHashMap parm = new LinkedHashMap();
		parm.put("key", "paytopnum^paytop^paybottomnum^paybottom");
		boolean encrypt =((BaseApplication) activity.getApplication()).ismEncrypt();
		String strResult = RequestUtil.post(context, BaseApplication.resources
						+ "getvalue.do", parm, 20000, encrypt, BaseApplication.DEFAULT_SIGN_KEY);
		System.out.println("strResult:" + strResult);
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = strResult;
		// The reply goes back through a handler so that it is processed on that handler's thread
		// rather than on this worker thread.
		activity.cardHandler.sendMessage(msg);
		super.run();
	}
}
