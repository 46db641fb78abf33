/*
 * Sliding-menu screens use this base to post requests on a background task after checking both
 * device connectivity and whether the server host answers. requestPost stores the request and
 * calls doPostRequest, which either starts RequestPostThread with the progress dialog or opens a
 * retry dialog. The task reports a reply through regethandler to OnResultStr or OnResultErr. If
 * the host is unreachable, it asks retryHandler to open the same retry dialog instead. OK on that
 * dialog makes retryHandler replay the stored mUrl, mParams and mActionType, while Cancel finishes
 * the activity.
 */
package com.welbera.payelectricitycard.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welbera.payelectricitycard.util.RegexUtil;
import com.welbera.payelectricitycard.util.RequestUtil;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.ble.HttpUtil;
import com.welbera.payelectricitycard.util.NetworkUtil;
import com.welbera.payelectricitycard.util.UnionPayUtils;

import java.util.LinkedHashMap;

/**
 *
 *
 *侧滑页面
 */
public class BaseSlidingActivity extends SlidingActivity {
	public BaseApplication app;
	public Dialog progressDialog;
	/**
	 * Codes for retryHandler: RETRYFLAG resends the stored request, and DNSERROR opens the retry
	 * dialog on behalf of the worker thread.
	 */
	private static final int RETRYFLAG = 123; // 重试

	int requestType = 0;
	/**
	 * Last request from requestPost, replayed by retryHandler when OK is pressed.
	 */
	String mUrl;
	LinkedHashMap mParams;
	int mActionType;

	private AlertDialog alertDialog;
	private static final int DNSERROR = 124; // 域名解析错误

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		app = (BaseApplication) getApplication();
		progressDialog = new Dialog(this, R.style.Theme_dialog);
		progressDialog.setContentView(R.layout.myprogressdialog);
	}

	public void OnResultStr(String result, int type) {

	}

	public void OnResultErr(int type) {

	}

	/**
	 * Stores the request before sending, so both a missing connection and an unreachable host can
	 * be retried with the same values.
	 */
	public void requestPost(String url, LinkedHashMap parames, int type) {
		mUrl = url;
		mParams = parames;
		mActionType = type;
		doPostRequest(url, parames, type);
	}

	/**
	 * 发送异步请求
	 */
	final void doPostRequest(String url, LinkedHashMap parames, int type) {
		//有网的时候请求
		if(NetworkUtil.isNetworkConnected(this)) {
			new RequestPostThread(url, parames, type).execute();
			// show() is skipped when the dialog is already up, so a retry sent while it is showing
			// does not show it twice.
			if (progressDialog != null && !progressDialog.isShowing()) {
				// 弹出进度条
				progressDialog.show();
			}
		}else{//无网
			requestType = 0;
			showNetworkDialog(requestType);
		}
	}

	/**
	 * AsyncTask 异步
	 *
	 */
	class RequestPostThread extends AsyncTask {
		String URL;  //请求地址
		LinkedHashMap params;  //请求参数
		int actionType;  //请求编号

		public RequestPostThread(String url, LinkedHashMap params, int type) {
			this.URL = url;
			this.params = params;
			this.actionType = type;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				Context context = getBaseContext();
				BaseApplication app = (BaseApplication) getApplication();
				if(app.ismLogFlag()) {
					System.out.println("-------request-----:" + URL + ":" + params);
				}

				if (HttpUtil.isHostReachable(BaseApplication.IP.split(":")[0])) {
					boolean bolEncyt = app.ismEncrypt();
					String strResult = RequestUtil.request(context, URL, params,
							60000, bolEncyt, BaseApplication.DEFAULT_SIGN_KEY);
					if(app.ismLogFlag()) {
						System.out.println("-------strResult-----:" + strResult);
					}
					// 关闭进度提示框
					if (progressDialog != null && progressDialog.isShowing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.cancel();
							}
						});
					}

					Message msg = null;
					// A failure carries only the request type in arg1, with no text.
					if (UnionPayUtils.isValidResult(strResult)) {
						msg = new Message();
						msg.what = 0;
						msg.obj = strResult;
						msg.arg1 = actionType;
						regethandler.sendMessage(msg);
					} else {
						msg = new Message();
						msg.what = 1;
						msg.arg1 = actionType;
						regethandler.sendMessage(msg);
					}
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.cancel();
							}
						});
					}
					// The retry dialog has to be shown on the main thread, so the worker hands it
					// to retryHandler.
					retryHandler.sendEmptyMessage(DNSERROR);
				}
			} catch (Exception e) {
				// Any exception, including one from the reachability check, reaches OnResultErr as
				// a plain error, and regethandler then closes the dialog.
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = actionType;
				regethandler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * 显示网络对话框(重试和取消对话框)
	 */
	final void showNetworkDialog(final int flag) {
		// Built once and kept; setCancelable(false) blocks Back and outside taps, so the user must
		// choose retry or cancel.
		if (alertDialog == null) {
			alertDialog = RegexUtil
					.createAlertBuilder(this, "温馨提示",
							"网络不稳定，请检查网络，是" + "否重试？")
					.setPositiveButton(
							this.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									retryHandler.sendEmptyMessage(RETRYFLAG);
								}
							})
					.setNegativeButton(getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Cancel closes the screen, and no error callback is
											// made for the dropped request.
											BaseSlidingActivity.this.finish();

										}
									}).create();
			alertDialog.setCancelable(false);
		}
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}
	/**
	 * 请求返回处理类
	 */
	Handler regethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closing here also covers the exception path, where the worker never closed the
			// dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				// 关闭进度条
				progressDialog.cancel();
			}
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:// 返回正常
					OnResultStr(msg.obj.toString(), msg.arg1);
					break;

				case 1:// 返回异常
					OnResultErr(msg.arg1);
					break;
			}
		}
	};

	/**
	 * Created during construction, so it runs on the main thread, where dialogs may be shown and
	 * AsyncTask.execute may be called.
	 */
	Handler retryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RETRYFLAG:
					// A retry repeats the connectivity check, so a device that is still offline
					// sees the dialog again.
					doPostRequest(mUrl, mParams, mActionType);
					break;
				case DNSERROR:
					showNetworkDialog(requestType);
					break;
			}
			super.handleMessage(msg);
		}
	};
}
