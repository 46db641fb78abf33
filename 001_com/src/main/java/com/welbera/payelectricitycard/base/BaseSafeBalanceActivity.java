/*
 * Screens hosted inside another activity use this base to post requests on a background task and
 * receive replies through subclass callbacks. requestGet shows the progress dialog and starts
 * RequestGetThread. The task calls RequestUtil.request with 60000 and the application's encrypt
 * flag, the same call BaseCardActivity makes, then closes the dialog. It then sends a message
 * carrying the request type, and regethandler calls OnResultStr or OnResultErr on the main thread.
 */
package com.welbera.payelectricitycard.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welbera.payelectricitycard.util.RegexUtil;
import com.welbera.payelectricitycard.util.RequestUtil;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.util.UnionPayUtils;

import java.util.LinkedHashMap;

@SuppressLint("HandlerLeak")
public class BaseSafeBalanceActivity extends Activity {
	public BaseApplication app;
	public Dialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		//取到全局的application
		app = (BaseApplication) getApplication();

		// The dialog belongs to the parent activity, so it appears on the hosting screen.
		progressDialog = new Dialog(this.getParent(), R.style.Theme_dialog);
		progressDialog.setContentView(R.layout.myprogressdialog);
	}

	public void OnResultStr(String result, int type) {

	}

	public void OnResultErr(int type) {

	}

	/**
	 * 发送get
	 */
	public void requestGet(String url, LinkedHashMap parames, int type) {
		// The dialog is shown first, and the task closes it once the reply is in.
		if (progressDialog != null) {
			progressDialog.show();
		}
		new RequestGetThread(url, parames, type).execute();
	}
	/**
	 * 发送异步请请求
	 *
	 */
	class RequestGetThread extends AsyncTask {
		String reqUrl;
		LinkedHashMap params;
		int actionType;

		public RequestGetThread(String reqUrl, LinkedHashMap params,int actionType) {
			this.reqUrl = reqUrl;
			this.params = params;
			this.actionType = actionType;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			Context context = getBaseContext();
			BaseApplication app = (BaseApplication) getApplication();
			// Logging of the request and the reply both depend on the application's log flag.
			if(app.ismLogFlag()) {
				System.out.println(RegexUtil.newBuilder("-------request-----:").append(reqUrl).append(":").append(params));
			}
			boolean bolEncyt = app.ismEncrypt();//加密
			String strResult = RequestUtil.request(context, reqUrl, params, 60000, bolEncyt, BaseApplication.DEFAULT_SIGN_KEY);
			if(app.ismLogFlag()) {
				RegexUtil.printJoined("---result:", strResult, System.out);
			}
			//关闭进度提示框
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			Message msg = null;
			// Success is decided only by UnionPayUtils.isValidResult; a failure message carries no
			// text, only the type in arg1.
			if(UnionPayUtils.isValidResult(strResult)) {
				msg = new Message();
				msg.what = 0;
				msg.obj = strResult;
			}else {
				msg = new Message();
				msg.what = 1;
			}
			msg.arg1 = actionType;
			regethandler.sendMessage(msg);
			return null;
		}
	}

	Handler regethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread because the handler is created during construction; case 1
			// comes last, so it needs no break.
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:// 返回正常
					OnResultStr(msg.obj.toString(), msg.arg1);
					break;
				case 1:
					OnResultErr(msg.arg1);
			}
		}
	};
}
