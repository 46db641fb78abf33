/*
 * Gives subclasses GET and POST helpers that run on AsyncTasks behind a loading dialog. Each call
 * stores its URL, params and actionType. Without a network it shows a retry dialog, and that
 * dialog's retry button sends message 0 to requestHandler, which replays the stored call.
 * Otherwise a task makes the request through RequestUtil and sends regethandler message 0 with the
 * response, or message 1 when the response is empty, with actionType in arg1. regethandler closes
 * the dialog and calls OnResultStr or OnResultErr, which subclasses override.
 */
package com.welbera.payelectricitycard.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.welbera.payelectricitycard.util.RegexUtil;
import com.welbera.payelectricitycard.util.RequestUtil;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.util.NetworkUtil;
import com.welbera.payelectricitycard.util.UnionPayUtils;

import java.util.LinkedHashMap;

public class BaseActivity extends Activity {
	public BaseApplication app;
	public Dialog progressDialog;
	// 重试时的请求方式: 0为saftrequestPost, 1为requestGet
	int requestType = 0;
	/**
	 * These hold the last request and are overwritten by every request call, so a retry replays
	 * the most recent one.
	 */
	String mReqUrl;
	LinkedHashMap mParams;
	int mActionType;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity. Message 0 repeats the stored request as a POST when requestType
	 * is 0 and as a GET otherwise.
	 */
	Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (requestType == 0) {
					saftrequestPost(mReqUrl, mParams, mActionType);
				} else {
					requestGet(mReqUrl, mParams, mActionType);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives results from the background tasks: what 0 carries the response string in obj, what
	 * 1 marks an empty result, and arg1 holds the caller's actionType. The loading dialog is
	 * cancelled before either callback runs.
	 */
	Handler regethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				OnResultStr(msg.obj.toString(), msg.arg1);
				break;
			case 1:
				OnResultErr(msg.arg1);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Empty hooks for subclasses; type is the actionType passed with the request, so one activity
	 * can tell its requests apart.
	 */
	public void OnResultStr(String msg, int type) {
	};

	public void OnResultErr(int type) {
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// requestWindowFeature must run before a content view is set, so subclasses need to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (BaseApplication) getApplication();
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setContentView(R.layout.loading_dialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			// Nulled after dismissing, so the null checks in the handlers and in the GET task skip
			// the dialog of a destroyed activity.
			progressDialog.dismiss();
			progressDialog = null;
		}
	};

	public void saftrequestPost(String URL, final LinkedHashMap params,
			final int actionType) {
		mReqUrl = URL;
		mParams = params;
		mActionType = actionType;
		// With no network nothing is sent; requestType records which kind of request to repeat,
		// and the retry dialog appears instead.
		if (NetworkUtil.isNetworkAvailable(BaseActivity.this)) {
			SaftRequestPostThread requestThread = new SaftRequestPostThread(
					BaseActivity.this, URL, params, actionType);
			requestThread.execute();// 执行
			if (progressDialog != null) {
				progressDialog.show();
			}
		} else {
			requestType = 0;
			showNetworkDialog();
		}
	}

	public void requestGet(String URL, final LinkedHashMap params,
			final int actionType) {
		mReqUrl = URL;
		mParams = params;
		mActionType = actionType;
		if (NetworkUtil.isNetworkAvailable(BaseActivity.this)) {
			RequestgetThread requestThread = new RequestgetThread(
					BaseActivity.this, URL, params, actionType);
			requestThread.execute();// 执行
			if (progressDialog != null) {
				progressDialog.show();
			}
		} else {
			requestType = 1;
			showNetworkDialog();
		}
	}

	/**
	 * 网络没连接提示框
	 */
	private AlertDialog alertDialog;

	private void showNetworkDialog() {
		// Built once and reused; the isShowing check stops a second failed request from opening
		// another copy. The positive button retries through requestHandler and the negative one
		// leaves through onBackPressed.
		if (alertDialog == null) {
			alertDialog = RegexUtil.createDialogBuilder(BaseActivity.this, "温馨提示",
					"网络不稳定，请检查网络，是否重试？")
					.setPositiveButton(getString(R.string.Save),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									requestHandler.sendEmptyMessage(0);
								}
							})
					.setNegativeButton(getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									BaseActivity.this.onBackPressed();
								}
							}).create();
		}
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}

	}

	/**
	 * 请求线程
	 *
	 */
	static class RequestgetThread extends AsyncTask {

		final BaseActivity activity;

		String URL;

		LinkedHashMap params;

		int actionType;

		public RequestgetThread(BaseActivity activity, String url,
								LinkedHashMap params, int actionType) {
			this.activity = activity;
			URL = url;
			this.params = params;
			this.actionType = actionType;
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			// 日志开关打开时才打印
			if (activity.app.ismLogFlag()) {
				System.out.println("-------request-----:" + URL + ":"
						+ params.toString());
			}
			String result = RequestUtil.doGet(activity.app, URL,
					params, 60000, BaseApplication.DEFAULT_SIGN_KEY);
			if (activity.app.ismLogFlag())
				RegexUtil.printLine("result:", result, System.out);
			// doInBackground runs off the UI thread, so the dialog is cancelled through
			// runOnUiThread; regethandler cancels it again if it is still showing.
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (activity.progressDialog != null) {
							activity.progressDialog.cancel();
						}
					}
				});
			}
			Message msg = null;
			// Any result that isNotEmpty rejects becomes message 1, so the subclass gets
			// OnResultErr rather than a response string.
			if (UnionPayUtils.isNotEmpty(result)) {
				msg = new Message();
				msg.what = 0;
				msg.obj = result;
			} else {
				msg = new Message();
				msg.what = 1;
			}
			msg.arg1 = actionType;
			// Sent from the worker thread but handled on regethandler's thread, which is where the
			// OnResult hooks run.
			activity.regethandler.sendMessage(msg);
			return result;
		}
	}

	/**
	 * POST请求线程
	 *
	 */
	static class SaftRequestPostThread extends AsyncTask {

		final BaseActivity activity;

		String URL;

		LinkedHashMap params;

		int actionType;

		public SaftRequestPostThread(BaseActivity activity, String url,
									 LinkedHashMap params, int actionType) {

			this.activity = activity;
			URL = url;
			this.params = params;
			this.actionType = actionType;
		}

		@Override
		protected Object doInBackground(Object... params1) {
			BaseApplication app = (BaseApplication) activity.getApplication();
			// 日志开关打开时才打印
			if (app.ismLogFlag()) {
				System.out.println("-------request-----:" + URL + ":"
						+ params.toString());
			}
			// Read for each request, so a change to the application's flag applies from the next
			// POST on.
			boolean ismEncrypt = app.ismEncrypt();
			String strResult = RequestUtil.doPost(app, URL, params,
					60000, ismEncrypt, BaseApplication.DEFAULT_SIGN_KEY);
			// 日志开关打开时才打印
			if (app.ismLogFlag())
				RegexUtil.printLine("-------strResult-----:", strResult, System.out);
			Message msg = null;
			if (UnionPayUtils.isNotEmpty(strResult)) {
				msg = new Message();
				msg.what = 0;
				msg.obj = strResult;
			} else {
				msg = new Message();
				msg.what = 1;
			}

			msg.arg1 = actionType;
			activity.regethandler.sendMessage(msg);
			return strResult;
		}
	}
}
