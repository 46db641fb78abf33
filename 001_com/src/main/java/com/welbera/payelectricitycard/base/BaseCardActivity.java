/*
 * Sliding-menu screens use this base to post form requests on a background task and receive the
 * replies through subclass callbacks. requestPost stores the URL, parameters and type, then
 * doRequest checks connectivity, starts RequestPostThread and shows the progress dialog. The task
 * posts the reply to regethandler, which calls OnResultStr or OnResultErr on the main thread with
 * the type as tag. With no network a retry dialog appears, and its OK button replays the stored
 * request through requestHandler. Helpers build the payment-state, device-check and
 * key-confirmation requests, and a permission check reports a full grant through
 * OnPermissionGranted.
 */
package com.welbera.payelectricitycard.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welbera.payelectricitycard.util.RegexUtil;
import com.welbera.payelectricitycard.util.RequestUtil;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.util.NetworkUtil;
import com.welbera.payelectricitycard.util.UnionPayUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 *
 *侧滑页面
 */
public class BaseCardActivity extends SlidingFragmentActivity {
    /**
     * Tag passed back as the type argument of OnResultStr or OnResultErr for a payment-data query
     * made with queryUmsPayData(String).
     */
    public static final int QueryUmsPayData = 5; //支付信息
    public static final int SetDefBindConsInfo = 9;
    /**
     * Request types the subclasses read: 25 order state (queryUmsPayData with a channel), 4 the
     * reader-device check, 6 the key confirmation.
     */
    public static final int QueryUmsPayState = 25;
    public static final int DeviceVerify = 4;
    public static final int ConfirmMkey = 6;
    /**
     * Permission request codes handed to OnPermissionGranted: 1 Bluetooth and location, 2 camera.
     */
    public static final int PERMISSION_BLE_GPS = 1;
    public static final int PERMISSION_CAMERA = 2;
    /**
     * Static, so one value is shared by every instance of every subclass for the life of the
     * process.
     */
    public static boolean smallwxpaytypeFlag = false;
    public String currentPayChannel = "";
    public BaseApplication app;
    /**
     * Shown by doRequest when a request starts and cancelled from the task once the reply is in.
     */
    public Dialog progressDialog;
    /**
     * Built on the first network failure and then reused, so repeated failures never stack
     * dialogs.
     */
    private AlertDialog alertDialog;
    /**
     * Last request handed to requestPost, kept so the retry button can resend it unchanged through
     * requestHandler.
     */
    String mUrl;
    LinkedHashMap mParams;
    int mActionType;

    /**
     * requestWindowFeature only takes effect before content is set, so subclasses must call
     * super.onCreate before setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        app = (BaseApplication) getApplication();
        // A screen hosted in a tab shows its dialogs on the tab host.
        progressDialog = new Dialog(getParent() != null ? getParent() : this, R.style.Theme_dialog);
        progressDialog.setContentView(R.layout.myprogressdialog);
    }

    /**
     * Called on the main thread with the raw reply text and the request type when UnionPayUtils
     * accepts the reply; empty here so subclasses override it.
     */
    public void OnResultStr(String result, int type) {

    }

    /**
     * Called on the main thread with only the request type when the reply is rejected; the reply
     * text is not passed.
     */
    public void OnResultErr(int type) {

    }

    /**
     * Records the request before sending so a retry resends the same values; the map is kept by
     * reference, so later changes by the caller show up in a retry.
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
        // Builds the URL as umsPayWebservicesUrl followed by queryUmsPayData.do and sends only
        // payOrderNo; the reply is tagged QueryUmsPayData (5), unlike the two-argument form, which
        // is tagged 25.
        String webServicesUrl = app.umsPayWebservicesUrl;
        String methodName = "queryUmsPayData.do";
        LinkedHashMap param = RegexUtil.newMap("payOrderNo", outTradeNo);
        String reqUrl = RegexUtil.appendToString(new StringBuilder(), webServicesUrl, methodName);
        requestPost(reqUrl, param, QueryUmsPayData);
    }

    public void requestPost(String url, Map parames, int type) {
        // Copies any Map into a new LinkedHashMap so other map types can be passed; the copy keeps
        // the source map's iteration order.
        requestPost(url, new LinkedHashMap(parames), type);
    }

    /**
     * 查询订单支付状态，应答为请求类型25
     */
    public void queryUmsPayData(String payOrderNo, String payChannel) {
        // Same endpoint as the one-argument form, but it also sends payChannel, and the reply is
        // tagged QueryUmsPayState (25), so OnResultStr can tell it apart from type 5.
        LinkedHashMap param = RegexUtil.mapOf("payOrderNo", payOrderNo, "payChannel", payChannel);
        requestPost(app.umsPayWebservicesUrl + "queryUmsPayData.do", param, QueryUmsPayState);
    }

    /**
     * 读卡器设备校验，应答为请求类型4，由parseVerifyMessage解析
     */
    public void gouDianVerify(String deviceId) {
        // Sends the device serial as sn to app.ipos plus gouDianVerify.do; the reply arrives as
        // type DeviceVerify (4), and its text can be passed to parseVerifyMessage.
        requestPost(app.ipos + "gouDianVerify.do", RegexUtil.mapOf("sn", deviceId), DeviceVerify);
    }

    /**
     * 设备校验应答：code "0000" 发what 0(obj为上电数据data)，"0002"设备未注册发what 2，其余发what 1(obj为msg)
     */
    public void parseVerifyMessage(String json, Handler handler) {
        // Message.obtain takes a pooled message. Example: {"code":"0002","msg":"x"} gives what 2
        // with obj "x"; a missing code becomes optString's empty string and falls to what 1.
        Message message = Message.obtain();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code");
            if ("0000".equals(code)) {
                message.what = 0;
                message.obj = jsonObject.optString("data");
            } else {
                message.what = "0002".equals(code) ? 2 : 1;
                message.obj = jsonObject.optString("msg");
            }
        } catch (Exception e) {
            // Text that is not a JSON object lands here and is reported with a fixed failure text,
            // so the handler always receives exactly one message.
            message.what = 1;
            message.obj = "设备校验失败";
        }
        handler.sendMessage(message);
    }

    /**
     * 密钥下载后确认，应答为请求类型6
     */
    public void confirmMkey(String sn) {
        // Reads the saved phone number from the private preferences file; if none was stored,
        // mobile is sent as an empty string.
        SharedPreferences sp = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
        LinkedHashMap param = RegexUtil.mapOf("sn", sn, "mobile", sp.getString("phonenum", ""));
        requestPost(app.ipos + "confirmMkey.do", param, ConfirmMkey);
    }

    /**
     * 有相机权限返回true，否则申请权限，授权后调用OnPermissionGranted(2)
     */
    public boolean checkCameraPermission() {
        return checkPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
    }

    /**
     * 有蓝牙和定位权限返回true，否则申请权限，授权后调用OnPermissionGranted(1)
     */
    public boolean checkBleAndGpsPermission() {
        // From API 31 Bluetooth scan and connect are runtime permissions, so they are requested
        // together with fine location; below that only fine location is asked for.
        String[] permissions = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        return checkPermissions(permissions, PERMISSION_BLE_GPS);
    }

    /**
     * Requests the whole set as soon as one entry is missing, so a single prompt covers all of
     * them; returns true only when every entry is already granted.
     */
    private boolean checkPermissions(String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial ends handling silently; OnPermissionGranted fires only when every
        // requested permission was granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty result array means the request was interrupted, so it does not count as a
        // grant.
        if (grantResults.length > 0) {
            OnPermissionGranted(requestCode);
        }
    }

    /**
     * Empty hook; the request code tells which group, PERMISSION_BLE_GPS or PERMISSION_CAMERA, was
     * granted.
     */
    public void OnPermissionGranted(int requestCode) {

    }

    /**
     * 小程序支付单号用的时间 yyyyMMddHHmmss
     */
    public String getsmallwxDate() {
        // A new formatter is made for each call and uses the default locale and time zone; the
        // output is a four-digit year followed by two digits each for month, day, hour, minute and
        // second.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * 发送异步请求
     */
    final void doRequest(String url, LinkedHashMap parames, int type) {
        //有网的时候请求
        if (NetworkUtil.isNetworkConnected(this)) {
            // execute must run on the main thread, so this method is called from there; when there
            // is no connection no task starts and neither callback fires, and only the retry
            // dialog appears.
            new RequestPostThread(url, parames, type).execute();
            progressDialog.show();
        } else {//无网
            showNetworkDialog();
        }
    }

    /**
     * AsyncTask 异步
     */
    class RequestPostThread extends AsyncTask {

        /**
         * Fixed at construction, so a later requestPost that overwrites mUrl, mParams or
         * mActionType does not change a running task.
         */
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
            // Runs on a worker thread, logs when the application log flag is on, and passes 60000,
            // the encrypt flag and the default sign key to RequestUtil.request.
            Context context = getBaseContext();
            BaseApplication app = (BaseApplication) getApplication();
            if (app.ismLogFlag()) {
                System.out.println(RegexUtil.newBuilder("request:").append(reqUrl).append(":params:").append(params));
            }
            boolean bolEncyt = app.ismEncrypt();
            String strResult = RequestUtil.request(context, reqUrl, params, 60000, bolEncyt, BaseApplication.DEFAULT_SIGN_KEY);
            if (app.ismLogFlag()) {
                RegexUtil.printJoined("result:", strResult, System.out);
            }

            // 关闭进度提示框
            if (progressDialog != null && progressDialog.isShowing()) {
                // Dialog calls belong on the main thread, so the cancel is posted there, while the
                // isShowing check runs on the worker.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.cancel();
                    }
                });
            }

            Message msg = null;
            // Success is decided only by UnionPayUtils.isValidResult; a rejected reply gets what 1
            // and carries no text.
            if (UnionPayUtils.isValidResult(strResult)) {
                msg = new Message();
                msg.what = 0;
                msg.obj = strResult;
            } else {
                msg = new Message();
                msg.what = 1;
            }
            // arg1 carries the request type so the handler can pass it on to either callback.
            msg.arg1 = actionType;
            regethandler.sendMessage(msg);
            return null;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and both callbacks run there.
     */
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
        // Built once and kept; a tab-hosted screen uses its parent as the dialog context.
        if (alertDialog == null) {
            alertDialog = RegexUtil
                    .createAlertBuilder(getParent() != null ? getParent() : this, "温馨提示",
                            "网络不稳定，请检查网络，是" + "否重试？")
                    .setPositiveButton(
                            this.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Goes through requestHandler, which replays the stored mUrl,
                                    // mParams and mActionType.
                                    requestHandler.sendEmptyMessage(0);
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // Declining leaves through the normal back handling, and no
                                    // error callback is made for the dropped request.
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
                    // A retry repeats the connectivity check, so a device that is still offline
                    // sees the same dialog again instead of sending.
                    doRequest(mUrl, mParams, mActionType);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
