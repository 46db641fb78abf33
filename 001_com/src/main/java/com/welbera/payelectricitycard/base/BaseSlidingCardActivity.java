package com.welbera.payelectricitycard.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import shared.common.base.util.CommonUtil;
import shared.network.http.RequestUtil;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.util.NetworkUtil;
import com.welbera.payelectricitycard.util.UnionPayUtils;

import java.util.LinkedHashMap;

/**
 *
 *
 *侧滑页面
 */
public class BaseSlidingCardActivity extends SlidingFragmentActivity {
    /**
     * Request type used by queryUmsPayData; it arrives as the type in OnResultStr and OnResultErr.
     */
    public static final int QueryUmsPayData = 5; //支付信息
    public static final int SetDefBindConsInfo = 9;
    public BaseApplication app;
    public Dialog progressDialog;
    private AlertDialog alertDialog;
    String mUrl;
    LinkedHashMap mParams;
    int mActionType;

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
     * Stores the arguments so the retry button can repeat the last request.
     */
    public void requestPost(String url, LinkedHashMap parames, int type) {
        mUrl = url; //请求地址
        mParams = parames; //请求参数
        mActionType = type; //请求编号
        doRequest(url, parames, type);
    }

    /**
     * 查询支付结果
     */
    protected void queryUmsPayData(String outTradeNo) {
        String webServicesUrl = app.umsPayWebservicesUrl;
        String methodName = "queryUmsPayData.do";
        LinkedHashMap param = CommonUtil.newMap("payOrderNo", outTradeNo);
        String reqUrl = CommonUtil.appendToString(new StringBuilder(), webServicesUrl, methodName);
        requestPost(reqUrl, param, QueryUmsPayData);
    }

    /**
     * 发送异步请求
     */
    final void doRequest(String url, LinkedHashMap parames, int type) {
        //有网的时候请求
        if (NetworkUtil.isNetworkConnected(this)) {
            new RequestPostThread(url, parames, type).execute();
            // Shown unconditionally after the task starts; onCreate must have run or
            // progressDialog is null.
            progressDialog.show();
        } else {//无网
            // With no connection nothing is sent and no result callback fires until the user
            // retries.
            showNetworkDialog();
        }
    }

    /**
     * AsyncTask 异步
     */
    class RequestPostThread extends AsyncTask {

        String reqUrl;       //请求地址
        LinkedHashMap params; //请求参数
        int actionType;       //请求编号

        public RequestPostThread(String reqUrl, LinkedHashMap params, int actionType) {
            this.reqUrl = reqUrl;
            this.params = params;
            this.actionType = actionType;
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            Context context = getBaseContext();
            BaseApplication app = (BaseApplication) getApplication();
            if (app.ismLogFlag()) {
                System.out.println(CommonUtil.newBuilder("request:").append(reqUrl).append(":params:").append(params));
            }
            boolean bolEncyt = app.ismEncrypt();
            // 60000 ms timeout; encryption follows the application flag when the task runs.
            String strResult = RequestUtil.request(context, reqUrl, params, 60000, bolEncyt, BaseApplication.DEFAULT_SIGN_KEY);
            if (app.ismLogFlag()) {
                CommonUtil.printJoined("result:", strResult, System.out);
            }

            // 关闭进度提示框
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            Message msg = null;
            if (UnionPayUtils.isValidResult(strResult)) {
                msg = new Message();
                msg.what = 0;
                msg.obj = strResult;
            } else {
                msg = new Message();
                msg.what = 1;
            }
            // Set after the branch so both success and failure carry the request type.
            msg.arg1 = actionType;
            regethandler.sendMessage(msg);
            return null;
        }
    }

    Handler regethandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    OnResultStr(msg.obj.toString(), msg.arg1);
                    break;
                case 1:
                    OnResultErr(msg.arg1);
                    break;
            }
        }

    };

    /**
     * 显示网络错误对话框
     */
    private void showNetworkDialog() {
        // Built once and reused; unlike BaseSlidingActivity this dialog stays cancelable.
        if (alertDialog == null) {
            alertDialog = CommonUtil
                    .createAlertBuilder(this, "温馨提示",
                            "网络不稳定，请检查网络，是" + "否重试？")
                    .setPositiveButton(
                            this.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Retry goes through requestHandler so doRequest runs on the
                                    // main thread with the stored request.
                                    requestHandler.sendEmptyMessage(0);
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // Cancel acts as a back press rather than finishing directly.
                                    onBackPressed();
                                }
                            }).create();

        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * 重试请求处理类
     */
    Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    doRequest(mUrl, mParams, mActionType);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
