/*
 * Plain screens use this base to send requests through RequestUtil.requestSimple on a background
 * task and receive the reply through subclass callbacks. requestGet shows the progress dialog and
 * starts RequestGetThread, and the task posts one message tagged with the request type.
 * regethandler closes the dialog on the main thread and calls OnResultStr or OnResultErr. No
 * connectivity check or retry is done here.
 */
package com.welbera.payelectricitycard.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
public class BaseSafeActivity extends Activity {
	public BaseApplication app;					//app管理类对象
	public Dialog progressDialog;				//进度条对象

	/**
	 * 初始化
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		app = (BaseApplication) getApplication();
		// Uses the parent as the dialog's context when hosted in a tab, else this activity.
		progressDialog = new Dialog(this.getParent() != null ? this.getParent() : this, R.style.Theme_dialog);
		progressDialog.setContentView(R.layout.myprogressdialog);
	}

	/**
	 * 继承方法
	 */
	public void OnResultStr(String result, int type) {

	}

	/**
	 * 继承方法
	 */
	public void OnResultErr(int type) {

	}

	/**
	 * 发送get请求
	 */
	public void requestGet(String url, LinkedHashMap parames, int type) {
		// The dialog is shown before the task starts, and only regethandler closes it, so each
		// request gives one callback and one close.
		if (progressDialog != null) {
			progressDialog.show();
		}
		new RequestGetThread(url, parames, type).execute();
	}

	/**
	 * 异步请求类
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
			// Passes 20000 and the default sign key; unlike RequestUtil.request elsewhere, this
			// call takes no encrypt flag.
			String result = RequestUtil.requestSimple(getBaseContext(), reqUrl, params, 20000, BaseApplication.DEFAULT_SIGN_KEY);
			if(app.ismLogFlag()) {
				RegexUtil.printJoined("---result:", result, System.out);
			}
			// Either branch sends exactly one message with actionType in arg1; only success
			// carries the reply text.
			if(UnionPayUtils.isValidResult(result)) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				msg.arg1 = actionType;
				regethandler.sendMessage(msg);
			}else {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = actionType;
				regethandler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * 请求返回处理
	 */
	Handler regethandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed here, on the main thread, so the worker never touches it.
			if (progressDialog != null && progressDialog.isShowing()) {
				// 关闭进度条
				progressDialog.cancel();
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 返回正常
				OnResultStr(msg.obj.toString(), msg.arg1);
				break;

			case 1://异常
				OnResultErr(msg.arg1);
			}
		}
	};
}
