/*
 * Looks up what a bound electricity account owes and lets the user pay an amount through one of
 * several channels, then settles that payment with the server. At startup the code reads the login
 * phone and default account from shared preferences, fetches the bound-account list (request code
 * 4) and then the owed amount (code 0); each server reply comes back through OnResultStr or
 * OnResultErr, keyed by the request code it was sent with. A pay button validates the amount in
 * fen and places an order (code 3, 7, 9 or 15); the channel's result then arrives via onResume,
 * onActivityResult or onNewIntent and can end in a settlement request (code 2). Order fields such
 * as consNo, tranTraceNo, batchNo and payAmtFen are shared state: the owed-amount reply and the
 * button handlers write them, and every later request reads them, so the query must succeed before
 * a payment is meaningful.
 */
package com.welbera.payelectricitycard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.util.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welbera.payelectricitycard.adapter.MenuAdapter;
import com.welbera.payelectricitycard.barcodescanner.ScalingScannerActivity;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.ble.HttpUtil;
import com.welbera.payelectricitycard.entity.ConsData;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UnifyBuyAmtConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyAmtQueryResponse;
import com.welbera.payelectricitycard.util.BindConsJsonParse;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.payelectricitycard.util.UnionPayUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import com.aldano.parentcytransport.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every button, including the bind button inside the slide menu, by comparing
 * the clicked view against each stored button field in turn.
 */
public class UnifyPayElecForAmtActivity extends BaseCardActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance; it is set to 1 or 2 by the two ums buttons and
     * passed as UMSPAY_TYPE to the web payment screen.
     */
    private static int payType = 1;
    /**
     * Static trace number created by submitWxPay. queryWxPayStatus treats an empty value as no
     * WeChat order yet, and queryAgencyAmtByTrace sends it as tranTraceNo.
     */
    private static String traceNo = "";
    /**
     * Static order number of the form consNo-traceNo, built by submitWxPay and reused in the
     * mini-program path and in the WeChat status and settlement requests.
     */
    private static String payOrderNo = "";
    /**
     * 主页面两个按钮
     */
    private Button umsPayButton;
    private Button umsPayButtonTwo;

    /**
     * 主页面状态图标
     */
    private ImageView statusIcon;

    /**
     * 选择金额按钮
     */
    private Button amountButtonOne;
    private Button amountButtonTwo;
    private Button amountButtonThree;
    private Button amountButtonFour;

    /**
     * Preferences holding phonenum, defconsno and defareacode; they are reopened in both
     * loadBindInfo and onCreate.
     */
    SharedPreferences sp;
    private Button ysfPayButton;
    private Button wxPayButton;
    private Button posPayButton;
    private Button helpButton;

    Button queryButton;

    private String phoneNum = "";
    String defConsNo = "";
    String areaCode = "";

    /**
     * Raw list of ConsData parsed from the bound-account reply. The menu adapter and the item
     * click listener both index into it by position, so it must be the same list the adapter
     * shows.
     */
    ArrayList bindConsList = new ArrayList();

    /**
     * Trace number from the owed-amount reply; joined as consNo-tranTraceNo, it forms the order
     * number for the ums, scan and ysf channels and for the order status query.
     */
    private String tranTraceNo = "";

    EditText amountInput;

    private String consNo = "";
    /**
     * 交易的用户名
     */
    private String userName = "";
    private String orgNo = "";
    private String batchNo = "";
    private String liqDate = "";
    private String rcvblYM = "";
    /**
     * Owed amount in fen, kept as a string; the pay buttons compare the entered fen amount
     * directly against it, while oweAmt holds the converted value.
     */
    private String oweAmtStr = "";
    private String countStr = "";
    /**
     * Formatted record list from the owed reply, sent with both the order and settlement requests;
     * it is reset at the start of each successful owed-amount parse.
     */
    private String recordsStr = "";

    RelativeLayout layoutOne;
    RelativeLayout layoutTwo;
    RelativeLayout layoutThree;
    RelativeLayout processingLayout;

    Context mContext;

    TextView accountText;

    private ImageView resultIcon;
    TextView resultText;

    private TextView addressText;
    private TextView ownAmtText;
    private TextView userNameText;
    private TextView oweAmtText;
    private TextView lateFeeText;
    private TextView billDateText;
    private TextView payTimeText;

    SlidingMenu slidingMenu;
    private Button menuButton;
    private Button addConsButton;
    SharedPreferences.Editor editor;
    ListView menuListView;

    /**
     * Area entries (SelectData) searched by areaCode for the merchant and terminal IDs. onCreate
     * fills it from getConsAreaList, and loadAreaMerchant replaces it with getSelectAreaList.
     */
    ArrayList areaList = new ArrayList();

    /**
     * On a CHANGE_BINDCONS_LIST broadcast, rereads the preferences and reloads the bound-account
     * list.
     */
    BroadcastReceiver bindChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            loadBindInfo();
        }
    };

    /**
     * On a CHANGE_BINDCONS_DEFU broadcast, sends the intent's consNo extra to the server as the
     * new default account (request code 29).
     */
    BroadcastReceiver defBindReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String newConsNo = intent.getStringExtra("consNo");
            setDefaultBindCons(newConsNo);
        }
    };

    ArrayList tempList = new ArrayList();

    /**
     * A tap updates areaCode at once. Three conditions must all hold for the tap to stop at an
     * info dialog: the entry is the account already shown, no payment is pending, and the entry is
     * not marked onlyPay "Y". In every other case the tap is passed on to
     * UnifyPayElecForAmtActivity$4 with the same arguments.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            editor = sp.edit();
            areaCode = ((ConsData) bindConsList.get(position)).getAreaCode();

            String onlyPay = ((ConsData) bindConsList.get(position)).getOnlyPay();

            String tempConsNo = ((ConsData) bindConsList.get(position)).getConsNo();
            if (tempConsNo.equals(consNo) && (!payReturned) && (!"Y".equals(onlyPay))) {
                ((BaseApplication) getApplication()).showDialogMessage("正在查询" + ((ConsData) bindConsList.get(position)).getAddress() + "的电费信息");
            } else {
                new UnifyPayElecForAmtActivity$4(UnifyPayElecForAmtActivity.this).onItemClick(av, view, position, id);
            }

        }
    };

    private EditText menuAmountInput;
    double maxAmt = 0;

    /**
     * Minimum payment in yuan. The pay buttons multiply it by 100 to compare it with the fen
     * amount, so a value of 10.0 rejects any entry under 1000 fen.
     */
    double minPayAmt = 0;
    /**
     * A message with what 1 runs queryWxPayStatus on this handler's thread; every message then
     * also goes to the superclass handler.
     */
    Handler uiHandler = new UnifyPayElecForAmtActivity$6(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                queryWxPayStatus();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 商户号
     */
    String merchantId = "";
    /**
     * 终端号
     */
    String merTermId = "";

    private Button backButtonTwo;

    Button retryButton;


    /**
     * Owed amount parsed from fenToYuan of the reply's value. Zero selects the validation path
     * where any amount is accepted, subject only to the optional minimum.
     */
    private double oweAmt = 0;

    /**
     * Last parsed owed-amount reply; it stays null until an owed query returns code "0000".
     */
    UnifyBuyAmtQueryResponse queryResponse = null;

    /**
     * Order number from the scan-pay order reply (code 7). The scanned payment code is posted
     * against it; while it is empty, nothing is posted.
     */
    private String scanOrderNo = "";

    /**
     * Each retry counter starts at 1 against maxRetryCount 2, so each failing step is repeated
     * once before its error is shown. The steps are a "0001" ums order reply, an order status of
     * "6", and a failed code 4 request.
     */
    private int umsRetryCount = 1;
    private int queryRetryCount = 1;
    private int oweRetryCount = 1;
    private int maxRetryCount = 2;

    /**
     * Payment amount in fen as a string, written by the pay buttons before any order is sent;
     * entering 12.34 stores "1234".
     */
    private String payAmtFen = "0";

    /**
     * True from the moment a ums order is handed to the web payment screen until the order status
     * reports state "8". While it is true, every onResume asks for the order status again.
     */
    private boolean payReturned = false;

    /**
     * Turns messages into result-area updates. what 0 sets only the text; 1 shows the loading icon
     * and hides retry; 2 shows success, hides the processing layout, shows retry and sets the
     * smiling status icon; 3 shows the error icon and retry. obj is always read with toString, so
     * each sender passes a String, possibly empty.
     */
    Handler messageHandler = new Handler() {
        String returnMsg = "";

        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {

                returnMsg = message.obj.toString();
                resultText.setText(returnMsg);

            } else if (message.what == 1) {
                resultIcon.setImageResource(R.drawable.icon_result_loading);
                returnMsg = message.obj.toString();
                resultText.setText(returnMsg);
                retryButton.setVisibility(View.INVISIBLE);
            } else if (message.what == 2) {
                resultIcon.setImageResource(R.drawable.icon_result_right);
                returnMsg = message.obj.toString();
                resultText.setText(returnMsg);
                processingLayout.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                setStatusIcon("smile");

            } else if (message.what == 3) {
                returnMsg = message.obj.toString();
                resultIcon.setImageResource(R.drawable.icon_result_wrong);
                resultText.setText(returnMsg);
                retryButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 从本地取出绑定户号信息
     */
    final void loadBindInfo() {

        // Runs at startup and on every bind-list broadcast, so the preferences are reread each
        // time. Only when both a phone number and a default account are stored does it ask the
        // server for the bound list; otherwise it shows the error state with an empty message and
        // the no-binding icon.
        sp = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
        phoneNum = sp.getString("phonenum", "");
        defConsNo = sp.getString("defconsno", "");
        areaCode = sp.getString("defareacode", "");
        System.out.println("---------areacode:" + defConsNo + ":" + areaCode);

        if (!"".equals(phoneNum) && !"".equals(defConsNo) && !"".equals(defConsNo)) {
            queryBindCons();
        } else {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, ""));
            setStatusIcon("nobind");
        }
    }

    /**
     * 根据区域编码匹配商户号和终端号
     */
    private void loadCardAreaMerchant() {
        // Linear search for the first area whose item number equals areaCode. If nothing matches,
        // merchantId and merTermId keep their previous values. After a successful owed reply it
        // runs on a separate thread.
        for (int i = 0; i < areaList.size(); i++) {
            if (((SelectData) areaList.get(i)).getItemNo().equals(areaCode)) {
                merchantId = ((SelectData) areaList.get(i)).getItemMerId();
                merTermId = ((SelectData) areaList.get(i)).getItemMerTermId();
                Log.d("debug", "cardAreaName:" + ((SelectData) areaList.get(i)).toString());
                break;
            }
        }
    }

    @Override
    public void OnResultErr(int resultCode) {
        if (resultCode == 4) {
            // With oweRetryCount at 1 and maxRetryCount at 2, one extra owed-amount query is sent;
            // the next failure shows the error.
            if (oweRetryCount < maxRetryCount) {
                queryOweAmt();
                oweRetryCount += 1;
            } else {
                messageHandler.sendMessage(messageHandler.obtainMessage(3, "欠费信息查询失败"));
            }
        } else if (resultCode == 2) {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "销账失败，请去我的订单中完成该订单 "));
        } else if (resultCode == 3) {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "下单失败"));
        } else if (resultCode == 25) {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "订单查询失败"));
        } else if (resultCode == 7) {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "扫码付下单失败，请重试"));
            processingLayout.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else if (resultCode == 9) {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "云闪付下单失败，请重试"));
            processingLayout.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else if (resultCode == 29) {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "设置默认绑定用户失败"));
        } else if (resultCode == 0) {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "欠费信息查询标志"));
        } else if (resultCode == 8) {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "扫码付失败，请稍后再试"));
            processingLayout.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else if (resultCode == 15) {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "下单失败，请稍后再试"));
            processingLayout.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "请求服务器失败，请稍后再试 "));
        }
    }

    @Override
    public void OnResultStr(String resultstr, int resultCode) {

        // The superclass sees every reply first; the branches below then dispatch on the request
        // code, and any unknown code returns without touching the screen.
        super.OnResultStr(resultstr, resultCode);

        if (resultCode == 0) {// 欠费查询
            String resultCodeStr = "";
            String resultData = "";
            String resultMsg = "";

            // optString yields an empty string for a missing key, so a reply without "code" skips
            // the success branch and shows the server msg instead.
            try {
                JSONObject jsonObject = new JSONObject(resultstr);
                resultCodeStr = jsonObject.optString("code");
                resultData = jsonObject.optString("data");
                resultMsg = jsonObject.optString("msg");
            } catch (JSONException e) {
                messageHandler.sendMessage(messageHandler.obtainMessage(3, "欠费查询失败"));
                e.printStackTrace();
                return;
            }

            // The outer "0000" only means the call went through. The parsed body's getOrderNo must
            // also be "0000" before any of its fields are copied.
            if (resultCodeStr.equals("0000")) {
                resultIcon.setImageResource(R.drawable.icon_result_right);

                queryResponse = UnionPayJsonParse.parseBuyAmtQueryResponse(resultData);
                // Cleared so that a reply without records does not reuse the records of an earlier
                // account.
                recordsStr = "";

                if ("0000".equals(queryResponse.getOrderNo())) {
                    // Both branches copy the same reply fields into the order state. A writeStatus
                    // other than "0" shows the owed amount in red; "0" shows it plain and shows
                    // the late fee in green.
                    if (!"0".equals(queryResponse.getWriteStatus())) {
                        tranTraceNo = queryResponse.getTranTraceNo();
                        consNo = queryResponse.getQueryTime();
                        orgNo = queryResponse.getPayStatus();
                        batchNo = queryResponse.getPayAmount();
                        countStr = queryResponse.getWriteStatus();
                        oweAmtStr = queryResponse.getOrgNo();
                        // These fields become the order and settlement parameters. consNo is
                        // filled from getQueryTime here and is then used as the account part of
                        // every order number.
                        recordsStr = UnionPayUtils.formatRecords(queryResponse.getPayTime());

                        ownAmtText.setText(UnionPayUtils.replace(queryResponse.getQueryTime(), "F", ""));
                        userName = queryResponse.getCustName();
                        userNameText.setText(UnionPayUtils.replace(userName, " ", ""));
                        // oweAmt takes the parsed fenToYuan form of the same value whose raw
                        // string stays in oweAmtStr, and the pay buttons branch on it being zero.
                        oweAmt = Double.parseDouble(UnionPayUtils.fenToYuan(queryResponse.getOrgNo()));
                        oweAmtText.setText(Html.fromHtml("<font color=\"#ff0000\">" + UnionPayUtils.fenToYuan(queryResponse.getOrgNo()) + "</font> 元"));
                        lateFeeText.setText(UnionPayUtils.fenToYuan(queryResponse.getCardNo()) + " 元");
                    } else {
                        oweAmtStr = queryResponse.getOrgNo();
                        batchNo = queryResponse.getPayAmount();
                        orgNo = queryResponse.getPayStatus();
                        countStr = queryResponse.getWriteStatus();
                        consNo = queryResponse.getQueryTime();
                        tranTraceNo = queryResponse.getTranTraceNo();
                        userName = queryResponse.getCustName();


                        ownAmtText.setText(UnionPayUtils.replace(queryResponse.getQueryTime(), "F", ""));
                        userNameText.setText(UnionPayUtils.replace(queryResponse.getCustName(), " ", ""));
                        oweAmt = Double.parseDouble(UnionPayUtils.fenToYuan(queryResponse.getOrgNo()));
                        oweAmtText.setText(UnionPayUtils.fenToYuan(queryResponse.getOrgNo()) + " 元");
                        lateFeeText.setText(Html.fromHtml("<font color=\"#007B28\">" + UnionPayUtils.fenToYuan(queryResponse.getCardNo()) + "</font> 元"));
                    }

                    // The bill date shows rcvblYM, the year-month sent with the query, not a field
                    // from the reply.
                    billDateText.setText(rcvblYM);
                    payTimeText.setText(queryResponse.getElecAddr());

                    // The merchant lookup runs on a new thread, and UnifyPayElecForAmtActivity$5
                    // is started alongside it with this context.
                    Thread areaMerchantThread = new Thread() {
                        @Override
                        public void run() {
                            loadCardAreaMerchant();
                        }
                    };
                    areaMerchantThread.start();
                    new UnifyPayElecForAmtActivity$5(this, mContext).start();
                    // Returning here skips the shared tail that hides the processing layout and
                    // shows retry.
                    return;
                }

                // If the inner result failed and has an empty error message, a generic server
                // message is shown; otherwise its error text replaces the outer msg.
                if (queryResponse.getErrorMsg().equals("")) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "服务器返回异常"));
                    return;
                }
                resultMsg = queryResponse.getErrorMsg();
            }
            // Reached both for an outer code other than "0000", which shows the server msg, and
            // for a failed inner result.
            showMessage(resultMsg);
            return;
        } else if (resultCode == 25) {// 订单查询
            JSONObject jsonObject = null;
            String resultCodeStr = "";
            String resultMsg = "";

            // getString throws when a key is missing, so an incomplete reply shows an empty error
            // and stops.
            try {
                jsonObject = new JSONObject(resultstr);
                resultCodeStr = jsonObject.getString("code");
                resultMsg = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                showMessage("" + "");
                return;
            }

            if (resultCodeStr.equals("0000")) {
                JSONObject dataJson = null;
                String state = "";
                try {
                    dataJson = jsonObject.getJSONObject("data");
                    state = dataJson.getString("state");
                    liqDate = dataJson.getString("liqDate");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage("" + resultMsg);
                    return;
                }

                // State "8" ends the pending payment: payReturned is cleared so that onResume
                // stops re-querying, and settlement (code 2) starts with the liqDate just read as
                // the bank accounting date.
                if (state.equals("8")) {
                    payReturned = false;

                    resultIcon.setImageResource(R.drawable.icon_result_right);
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "正在销账..."));

                    queryAgencyAmt();
                } else if (state.equals("6")) {
                    if (queryRetryCount >= maxRetryCount) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, "该订单正在支付中，请在我的订单中处理该订单"));
                    } else {
                        queryUmsPayData(consNo + "-" + tranTraceNo, "");
                        queryRetryCount += 1;
                    }
                } else {
                    showMessage("" + resultMsg);
                    System.out.println("====queryUmsPayData   error=====" + resultCodeStr + ":" + resultMsg);
                }


            } else {
                resultMsg = resultMsg + "";

                showMessage(resultMsg);
            }
            return;
        } else if (resultCode == 3) {// 银联下单
            JSONObject jsonObject = null;
            String resultCodeStr = "";
            String resultMsg = "";

            try {
                jsonObject = new JSONObject(resultstr);
                resultCodeStr = jsonObject.getString("code");
                resultMsg = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                messageHandler.sendMessage(messageHandler.obtainMessage(3, "下单失败"));
                setStatusIcon("cry");
                return;
            }

            if (resultCodeStr.equals("0000")) {
                String orderNo = "";
                try {
                    orderNo = jsonObject.getString("data");
                    Utils.setPackageName(this.getPackageName());

                    BaseApplication app = ((BaseApplication) this.getApplication());

                    // Set before the web screen starts, so that returning to this activity
                    // triggers the order status query in onResume.
                    payReturned = true;
                    // Both modes start the same screen, with the order data under "xml" and
                    // payType under UMSPAY_TYPE.
                    if (!BaseApplication.testMode) {
                        Intent intent = new Intent(UnifyPayElecForAmtActivity.this, UnifyPayElecWebActivity.class);
                        intent.putExtra("xml", orderNo);
                        intent.putExtra("UMSPAY_TYPE", payType + "");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(UnifyPayElecForAmtActivity.this, UnifyPayElecWebActivity.class);
                        intent.putExtra("UMSPAY_TYPE", payType + "");
                        intent.putExtra("xml", orderNo);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "下单失败"));
                    setStatusIcon("cry");
                }

            } else if (resultCodeStr.equals("0001")) {
                System.out.println("re request getUmsPaydata:" + resultMsg);
                if (umsRetryCount < maxRetryCount) {
                    submitPay("umspay");
                    umsRetryCount += 1;
                } else {
                    resultMsg = "" + resultMsg;
                    showMessage(resultMsg);
                    setStatusIcon("cry");
                }
            } else {
                resultMsg = "" + resultMsg;

                showMessage(resultMsg);
                setStatusIcon("cry");
            }
            return;
        } else if (resultCode == 2) {// 代收销账
            JSONObject jsonObject = null;
            String resultCodeStr = "";
            String resultMsg = "";
            String resultData = "";
            // A JSON failure posts an error but does not return. resultCodeStr then stays empty,
            // so the branch below also shows an empty message and returns.
            try {
                jsonObject = new JSONObject(resultstr);
                resultCodeStr = jsonObject.optString("code");
                resultData = jsonObject.optString("data");
                resultMsg = jsonObject.optString("msg");

            } catch (JSONException e) {
                messageHandler.sendMessage(messageHandler.obtainMessage(3, "代收缴费失败"));
                e.printStackTrace();
            }

            // Settlement is checked in two layers. The outer code must be "0000", and then the
            // confirm body's getPayAmount must also be "0000" for success; otherwise the text from
            // getPayOrderNo is shown as the error.
            if (resultCodeStr.equals("0000")) {
                resultIcon.setImageResource(R.drawable.icon_result_paid);
            } else {
                showMessage(resultMsg);
                return;
            }

            String tempStr = resultData;
            UnifyBuyAmtConfirmResponse resp = UnionPayJsonParse.parseBuyAmtConfirmResponse(tempStr);
            if ("0000".equals(resp.getPayAmount())) {
                messageHandler.sendMessage(messageHandler.obtainMessage(2, "缴费成功"));
                resultText.setText("缴费成功");
                setStatusIcon("smile");
            } else {
                showMessage(resp.getPayOrderNo());
                resultText.setText("缴费失败");
            }
        } else if (resultCode == 15) {// 微信小程序下单
            String resultCodeStr = "";
            String resultMsg = "";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(resultstr);

                resultCodeStr = jsonObject.getString("code");
                resultMsg = jsonObject.getString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On success the code clears the base class's smallwxpaytypeFlag and registers with
            // the WeChat SDK. It then opens the release build of the mini program, with a path
            // carrying the login phone, payOrderNo, payAmtFen and areaCode.
            if (resultCodeStr.equals("0000")) {
                BaseCardActivity.smallwxpaytypeFlag = false;

                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
                api.registerApp("YOUR_WX_APP_ID");

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID";

                // For payOrderNo "C1-T1", payAmtFen "1234" and areaCode "01", the path ends in
                // &orderID=C1-T1&money=1234&areaCode=01.
                String url = "/pages/myapp/wxpay?loginName=" + sp.getString("phonenum", "") + "&orderID=" + payOrderNo + "&money=" + payAmtFen + "&areaCode=" + areaCode; //得到小程序的启动参数

                req.path = url;

                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 打开正式版

                api.sendReq(req);
                return;
            } else {
                showMessage(resultMsg);
            }
        } else if (resultCode == 4) {// 绑定户号列表
            try {
                JSONObject jsonObject = new JSONObject(resultstr);

                if (!jsonObject.getString("code").equals("0000")) {
                    showToast(jsonObject.getString("msg"));
                }
                queryOweAmt();
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("加载绑定用户失败");
            }

            bindConsList = BindConsJsonParse.parseConsDataList(resultstr);
            menuListView = (ListView) findViewById(R.id.menue_listview);
            // The adapter wraps the same bindConsList object that the click listener indexes.
            menuAdapter = new MenuAdapter(this, bindConsList);

            menuListView.setAdapter(menuAdapter);
            menuListView.setOnItemClickListener(menuItemClickListener);
            return;
        } else if (resultCode == 29) {// 设置默认户号
            try {
                new JSONObject(resultstr).getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        } else if (resultCode == 7) {// 扫码付下单
            System.out.println("--------GetPosPayDataIndex----resultstr:" + resultstr);

            JSONObject jsonObject = null;
            String resultCodeStr = "";
            String resultMsg = "";
            try {
                jsonObject = new JSONObject(resultstr);

                resultCodeStr = jsonObject.getString("code");
                resultMsg = jsonObject.getString("msg");
                // data holds the scan order number. If code or msg is missing, getString throws
                // first, and scanOrderNo keeps its earlier value.
                scanOrderNo = jsonObject.getString("data");
            } catch (JSONException e) {

                e.printStackTrace();
            }

            if (resultCodeStr.equals("0000")) {
                // The scanner opens only with camera permission. Its result arrives in
                // onActivityResult under request code 22, the same code that OnPermissionGranted
                // uses.
                if (checkCameraPermission()) {
                    Intent intent = new Intent(mContext, ScalingScannerActivity.class);

                    startActivityForResult(intent, 22);
                } else {
                    Toast.makeText(mContext, "请打开相机权限", Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                showMessage(resultMsg);
            }
        } else if (resultCode == 9) {// 云闪付下单
            String resultCodeStr = "";
            String resultMsg = "";
            String orderInfo = "";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(resultstr);

                resultCodeStr = jsonObject.getString("code");
                resultMsg = jsonObject.getString("msg");
                orderInfo = jsonObject.getString("data");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // data is the order string passed to UPPayAssistEx.startPay, and an empty string
            // starts nothing. That SDK reports its outcome through onActivityResult in the
            // pay_result extra.
            if (resultCodeStr.equals("0000")) {
                System.out.println("---------------tn:" + orderInfo);
                if (!orderInfo.equals("")) {
                    //调用银联界面
                    UPPayAssistEx.startPay(mContext, null, null, orderInfo, "01");
                }
                return;
            } else {
                showMessage(resultMsg);
            }
        } else if (resultCode == 8) {// 扫码付支付
            System.out.println("--------PosPayIndex----resultstr:" + resultstr);

            JSONObject jsonObject = null;
            String resultCodeStr = "";
            String resultMsg = "";
            try {
                jsonObject = new JSONObject(resultstr);

                resultCodeStr = jsonObject.getString("code");
                resultMsg = jsonObject.getString("msg");
                // For this reply data is the accounting date; it is stored in liqDate for the
                // settlement request that follows.
                liqDate = jsonObject.getString("data");
            } catch (JSONException e) {

                e.printStackTrace();
            }

            if (resultCodeStr.equals("0000")) {
                queryAgencyAmt();
                return;
            } else {
                showMessage(resultMsg);
            }
        } else {
            return;
        }
        // Shared tail for the branches that fall through: a failed ysf, scan or mini-program
        // order, a failed scan payment, and a settlement reply that got past its outer code check.
        // All of them end with the processing layout hidden and retry shown.
        processingLayout.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String msg = "";

        switch (requestCode) {
            case 22:
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    System.out.println("-------data:" + result);
                    // Only scan results starting with "13" or "2" are accepted. For example,
                    // "2012…" is posted, while "9012…" shows a scan error.
                    if (result.startsWith("13") || result.startsWith("2")) {
                        processingLayout.setVisibility(View.INVISIBLE);
                        String orderNo = "";

                        // The scanned code is posted, together with the order number from the code
                        // 7 reply, as request code 8. With no order number nothing is sent, and
                        // the screen is left with the processing layout hidden.
                        if (!scanOrderNo.equals("")) {
                            orderNo = scanOrderNo;
                            String urlPayElec = app.scanPayUrl;
                            if (progressDialog != null)
                                progressDialog.show();
                            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
                            paramsMap.put("payOrderNo", orderNo);
                            paramsMap.put("payCode", result);
                            requestPost(urlPayElec, paramsMap, 8);
                        }
                        return;
                    } else {
                        msg = "扫码错误，请重试";
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, msg));
                    }
                } else {
                    msg = "扫码支付失败";
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, msg));
                }

                processingLayout.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.VISIBLE);

                return;

            default:
                break;
        }

        // Without an Intent there is nothing to read, so no dialog appears.
        if (data == null) {
            return;
        }


        String str = data.getExtras().getString("pay_result");

        // success, fail and cancel are compared ignoring case. Any other value leaves msg empty,
        // but the dialog is still shown.
        if (str.equalsIgnoreCase("success")) {
            // 结果数据不在客户端验签，只解析签名和数据字段
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    resultJson.getString("sign");
                    resultJson.getString("data");
                } catch (JSONException e) {
                }
            }
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }

        // The dialog only reports the result; this path starts no settlement request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 保持屏幕常亮
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.unify_elec_card_for_amt_fragment);

        mContext = this;

        layoutOne = (RelativeLayout) findViewById(R.id.elec_info_layout);
        layoutTwo = (RelativeLayout) findViewById(R.id.electriccard_ums_layout);
        layoutThree = (RelativeLayout) findViewById(R.id.elec_oweamt_layout);
        processingLayout = (RelativeLayout) findViewById(R.id.processing_layout);

        layoutOne.setVisibility(View.INVISIBLE);
        layoutTwo.setVisibility(View.INVISIBLE);
        layoutThree.setVisibility(View.INVISIBLE);

        queryButton = (Button) findViewById(R.id.query_button);
        queryButton.setOnClickListener(this);

        //云闪付
        ysfPayButton = (Button) findViewById(R.id.ysf_pay_button);
        ysfPayButton.setOnClickListener(this);
        //微信小程序
        wxPayButton = (Button) findViewById(R.id.wx_pay_button);
        wxPayButton.setOnClickListener(this);
        //扫码付
        posPayButton = (Button) findViewById(R.id.pos_pay_buton);
        posPayButton.setOnClickListener(this);
        umsPayButton = (Button) findViewById(R.id.ums_pay_button);
        umsPayButton.setOnClickListener(this);
        umsPayButtonTwo = (Button) findViewById(R.id.ums_pay_button_two);
        umsPayButtonTwo.setOnClickListener(this);

        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        menuButton = (Button) findViewById(R.id.menue_button);
        menuButton.setOnClickListener(this);

        helpButton = (Button) findViewById(R.id.help_button);
        helpButton.setOnClickListener(this);

        amountButtonOne = (Button) findViewById(R.id.amt_button_one);
        amountButtonOne.setOnClickListener(this);

        amountButtonTwo = (Button) findViewById(R.id.amt_button_two);
        amountButtonTwo.setOnClickListener(this);

        amountButtonThree = (Button) findViewById(R.id.amt_button_three);
        amountButtonThree.setOnClickListener(this);

        amountButtonFour = (Button) findViewById(R.id.amt_button_four);
        amountButtonFour.setOnClickListener(this);

        queryButton.setVisibility(View.VISIBLE);
        processingLayout.setVisibility(View.INVISIBLE);

        retryButton.setVisibility(View.INVISIBLE);

        amountInput = (EditText) findViewById(R.id.amt_input_edittext);
        // The tag tracks the last validated amount in fen; every pay button overwrites it with
        // moneyInt.
        amountInput.setTag(0);
        amountInput.setText("0");
        amountInput.setEnabled(true);

        backButtonTwo = (Button) findViewById(R.id.back_button_two);
        backButtonTwo.setOnClickListener(this);

        statusIcon = (ImageView) findViewById(R.id.status_icon);

        resultIcon = (ImageView) findViewById(R.id.result_icon);
        resultText = (TextView) findViewById(R.id.result_textview);

        resultIcon.setImageResource(R.drawable.icon_result_loading);
        resultText.setText("欠费查询");

        accountText = (TextView) findViewById(R.id.account_number);
        accountText.setText("");

        addressText = (TextView) findViewById(R.id.meterid);
        addressText.setText("");

        ownAmtText = (TextView) findViewById(R.id.elec_yue);
        ownAmtText.setText("");

        userNameText = (TextView) findViewById(R.id.user_number);
        userNameText.setText("");

        oweAmtText = (TextView) findViewById(R.id.oween_dianfei);
        oweAmtText.setText("");

        lateFeeText = (TextView) findViewById(R.id.oween_yuegong);
        lateFeeText.setText("");

        billDateText = (TextView) findViewById(R.id.clear_date);
        billDateText.setText("");

        payTimeText = (TextView) findViewById(R.id.last_paytime);
        payTimeText.setText("");

        // This year-month is used both as the owed query's rcvblYM parameter and as the bill date
        // shown on screen.
        rcvblYM = UnionPayUtils.getCurrentYearMonth();

        loadBindInfo();

        // Registered through registerAppReceiver so that on Android 13 and later the receivers are
        // not exported; onDestroy unregisters both.
        IntentFilter bindFilter = new IntentFilter("CHANGE_BINDCONS_LIST");
        registerAppReceiver(bindChangeReceiver, bindFilter);

        IntentFilter defBindFilter = new IntentFilter("CHANGE_BINDCONS_DEFU");
        registerAppReceiver(defBindReceiver, defBindFilter);


        //侧滑菜单
        TextView menuHeader = (TextView) findViewById(R.id.menu_header_text);
        LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(UnifyPayElecForAmtActivity.this).inflate(R.layout.slide_menu_layout, null);

        addConsButton = (Button) menuLayout.findViewById(R.id.bind_button);
        addConsButton.setOnClickListener(this);

        menuAmountInput = (EditText) menuLayout.findViewById(R.id.amt_input_menu_edittext);
        // Keeps the slide-menu amount in a money format. A leading 0 or a leading dot clears the
        // field, and a third decimal digit is deleted. For "12.345", the dot is at index 2 and
        // 6-2-1=3 decimals remain, so the character at index 5 is removed, leaving "12.34".
        menuAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String temp = s.toString();

                // Any leading zero clears the field, so an amount such as "0.5" cannot be typed
                // here.
                if (temp.startsWith("0")) {
                    menuAmountInput.setText("");
                }

                int posDot = temp.indexOf(".");
                if (posDot == 0) {
                    menuAmountInput.setText("");
                    return;
                }

                // A missing dot (index -1) means there are no decimals to trim.
                if (posDot <= 0) return;

                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });

        // The menu slides in from the right at a width of 600 pixels and can be dragged open from
        // anywhere on the content.
        slidingMenu = new SlidingMenu(this, null, 0);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setBehindWidth(600);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(menuLayout);

        // Supplies loadCardAreaMerchant; loadAreaMerchant later replaces it with the select list.
        areaList = AreaListUtil.getConsAreaList();

        sp = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);

        areaCode = sp.getString("defareacode", "");
    }

    /**
     * 处理支付完成后的回跳
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A payresult extra of "true" starts a status query on a new thread, because
        // queryWxPayStatus blocks on an HTTP post. Any other non-null value shows payment failed,
        // and an intent without the extra is ignored.
        super.onNewIntent(intent);
        String payResultString = intent.getStringExtra("payresult");
        System.out.println("------------------------cons--onNewIntent--extra:" + payResultString);

        if (payResultString == null) {
            return;
        }

        if (payResultString.equals("true")) {
            final Thread queryStatusThread = new Thread() {
                public void run() {
                    queryWxPayStatus();
                }
            };

            queryStatusThread.start();
        } else {
            messageHandler.sendMessage(messageHandler.obtainMessage(3, "支付失败"));
            processingLayout.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        // Test mode and normal mode do the same thing here. Each shows the querying message and
        // asks for the status of order consNo-tranTraceNo, whose reply the code 25 branch handles.
        if (payReturned) {
            processingLayout.setVisibility(View.GONE);
            if (BaseApplication.testMode) {
                messageHandler.sendMessage(messageHandler.obtainMessage(1, "正在查询支付结果..."));
                queryUmsPayData(consNo + "-" + tranTraceNo, "");
            } else {
                messageHandler.sendMessage(messageHandler.obtainMessage(1, "正在查询支付结果..."));
                queryUmsPayData(consNo + "-" + tranTraceNo, "");
            }
        }
        super.onResume();
    }

    /**
     * 查询代收核对结果
     */
    private void queryAgencyAmt() {
        // Settlement request (code 2) for the ums and scan channels. tranTraceNo is sent as both
        // tranTraceNo and orderNo, rcvAmt is the fen amount, and bankAcctDate is the liqDate from
        // the status or scan reply, so those fields must be set first.
        String urlRunCheck = app.newPayUnifyWebservicesUrl + "getAgencyAmt.do";
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("tranTraceNo", tranTraceNo);
        paramsMap.put("areaCode", areaCode);
        paramsMap.put("consNo", "" + consNo);
        paramsMap.put("orgNo", "" + orgNo);
        paramsMap.put("batchNo", "" + batchNo);
        paramsMap.put("orderNo", "" + tranTraceNo);
        paramsMap.put("rcvAmt", "" + payAmtFen);
        paramsMap.put("bankAcctDate", "" + liqDate);
        paramsMap.put("count", "" + countStr);
        paramsMap.put("records", "" + recordsStr);

        requestPost(urlRunCheck, paramsMap, 2);
    }

    /**
     * 提交缴费下单
     */
    private void submitPay(String payType) {
        // Only pospay reloads the merchant data here. The ysf button already called
        // loadAreaMerchant, and umspay uses whatever loadCardAreaMerchant found after the owed
        // query.
        if (payType.equals("pospay")) {
            loadAreaMerchant();
        }

        String urlPayElec = "";

        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();

        paramsMap.put("payOrderNo", consNo + "-" + tranTraceNo);
        // parseInt normalizes the fen string; payAmtFen is only ever written from an int, so it
        // always parses.
        paramsMap.put("payAmt", Integer.parseInt(payAmtFen) + "");
        paramsMap.put("merId", merchantId);
        paramsMap.put("merTermId", merTermId);
        paramsMap.put("consNo", consNo);
        paramsMap.put("userName", userName);
        paramsMap.put("areaCode", areaCode);
        paramsMap.put("orgNo", orgNo);
        paramsMap.put("meterID", "");
        paramsMap.put("cardSerialNo", "");
        paramsMap.put("userType", "2");
        paramsMap.put("merTermType", Build.MANUFACTURER + "_" + Build.MODEL);
        // The parameters are built before the login check, but without a phone number nothing is
        // sent and only a toast appears.
        if (phoneNum.equals("")) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        paramsMap.put("loginName", phoneNum);

        paramsMap.put("batchNo", batchNo);
        paramsMap.put("records", recordsStr);

        paramsMap.put("payChannel", payType);
        int tran_code = 0;
        // Each channel name maps to an endpoint and a request code: umspay to 3, pospay to 7 and
        // ysf to 9. Any other name returns without sending.
        if (payType.equals("umspay")) {
            urlPayElec = app.umsPayWebservicesUrl + "getUmsPayData.do";
            tran_code = 3;
        } else if (payType.equals("pospay")) {//扫码付
            urlPayElec = app.pospayUrl + "getPosPayData.do";
            tran_code = 7;
        } else if (payType.equals("ysf")) {//云闪付
            urlPayElec = app.ysfpayUrl + "getYsfPayData.do";
            tran_code = 9;
        } else {
            return;
        }

        requestPost(urlPayElec, paramsMap, tran_code);
    }

    /**
     * Settlement for the WeChat channel. The parameters match queryAgencyAmt, except that the
     * static traceNo and payOrderNo from submitWxPay replace tranTraceNo. It runs on the UI thread
     * after queryWxPayStatus sees code "8".
     */
    final void queryAgencyAmtByTrace() {
        String urlRunCheck = app.newPayUnifyWebservicesUrl + "getAgencyAmt.do";
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("tranTraceNo", traceNo);
        paramsMap.put("areaCode", areaCode);
        paramsMap.put("consNo", "" + consNo);
        paramsMap.put("orgNo", "" + orgNo);
        paramsMap.put("batchNo", "" + batchNo);
        paramsMap.put("orderNo", "" + payOrderNo);
        paramsMap.put("rcvAmt", "" + payAmtFen);
        paramsMap.put("bankAcctDate", "" + liqDate);
        paramsMap.put("count", "" + countStr);
        paramsMap.put("records", "" + recordsStr);

        requestPost(urlRunCheck, paramsMap, 2);
    }

    /**
     * Every message shown this way uses the error state (what 3), so the retry button appears.
     */
    private void showMessage(String msg) {
        messageHandler.sendMessage(messageHandler.obtainMessage(3, msg));
    }

    /**
     * Static entry points that take the activity as an argument, giving other code in the package
     * access to the private loadCardAreaMerchant and showToast.
     */
    static void loadAreaMerchantFor(UnifyPayElecForAmtActivity activity) {
        activity.loadCardAreaMerchant();
    }

    static void showToastFor(UnifyPayElecForAmtActivity activity, String tip) {
        activity.showToast(tip);
    }

    /**
     * From Android 13 (TIRAMISU) the receivers are registered with RECEIVER_NOT_EXPORTED, so other
     * apps cannot deliver these actions; older versions use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    MenuAdapter menuAdapter;

    private void loadAreaMerchant() {
        // Replaces areaList with the select list, then takes merchantId and merTermId from the
        // first entry whose item number equals areaCode. If nothing matches, the previous IDs
        // stay.
        areaList.clear();
        areaList = AreaListUtil.getSelectAreaList();
        for (int i = 0; i < areaList.size(); i++) {
            if (((SelectData) areaList.get(i)).getItemNo().equals(areaCode)) {
                ((SelectData) areaList.get(i)).getItemName();
                merchantId = ((SelectData) areaList.get(i)).getItemMerId();
                merTermId = ((SelectData) areaList.get(i)).getItemMerTermId();
                System.out.println("----------merId:" + merchantId + ":merTermId:" + merTermId);
                break;
            }
        }
    }

    /**
     * 设置默认标识
     */
    final void setDefaultBindCons(String selectedConsNo) {
        // Posts the chosen account with the login phone as request code 29; the reply is only
        // parsed.
        String url = app.loginWebservicesUrl + "setDefBindConsInfo.do";
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("consNo", selectedConsNo);
        paramsMap.put("loginName", this.phoneNum);

        requestPost(url, paramsMap, 29);
    }

    /**
     * 微信小程序支付下单
     */
    private void submitWxPay() {

        String urlPayElec = "";
        int tran_code = 0;

        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        // A fresh trace number is made on every call, so a repeated WeChat order gets a new
        // payOrderNo. Both static fields change even when the login check below then stops the
        // request.
        traceNo = "4603" + getsmallwxDate();
        payOrderNo = consNo + "-" + traceNo;

        paramsMap.put("payOrderNo", payOrderNo);
        paramsMap.put("payAmt", Integer.parseInt(payAmtFen) + "");
        paramsMap.put("merId", merchantId);
        paramsMap.put("merTermId", merTermId);
        paramsMap.put("consNo", consNo);
        paramsMap.put("userName", userName);
        paramsMap.put("areaCode", areaCode);
        paramsMap.put("orgNo", orgNo);
        paramsMap.put("meterID", "");
        paramsMap.put("cardSerialNo", "");
        paramsMap.put("userType", "2");
        paramsMap.put("merTermType", Build.MANUFACTURER + "_" + Build.MODEL);
        if (phoneNum.equals("")) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        paramsMap.put("loginName", phoneNum);

        paramsMap.put("batchNo", batchNo);
        paramsMap.put("records", recordsStr);

        // Same endpoint as the ums channel; the request is told apart by payChannel "wxpay" and
        // routed to request code 15.
        paramsMap.put("payChannel", "wxpay");
        urlPayElec = app.umsPayWebservicesUrl + "getUmsPayData.do";
        tran_code = 15;

        requestPost(urlPayElec, paramsMap, tran_code);
    }

    /**
     * 设置状态图标
     *
     * @param status 图标对应的状态
     */
    private void setStatusIcon(String status) {

        // Any status string other than smile, cry or nobind leaves icon null, which clears the
        // status image.
        Resources res = getResources();
        Drawable icon = null;
        if ("smile".equals(status)) {
            icon = res.getDrawable(R.drawable.icon_face_smile);
        } else if ("cry".equals(status)) {
            icon = res.getDrawable(R.drawable.icon_face_cry);
        } else if ("nobind".equals(status)) {
            icon = res.getDrawable(R.drawable.icon_nobind);
        }

        statusIcon.setImageDrawable(icon);
    }

    /**
     * 从服务器获取绑定的户号信息
     */
    final void queryBindCons() {
        // Request code 4; its reply fills the slide menu and triggers queryOweAmt.
        String url = app.loginWebservicesUrl + "getBindConsInfo.do";

        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("loginName", phoneNum);
        requestPost(url, paramsMap, 4);
    }

    private void showToast(String toastText) {
        // Skips null and the literal text "null", so a missing server msg shows no toast.
        if (toastText == null) return;
        if ("null".equals(toastText)) {
            return;
        }

        Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 获取欠费信息
     */
    final void queryOweAmt() {
        // Hides the three info layouts while the query runs. The query uses defConsNo, the stored
        // default account, for the month rcvblYM, as request code 0.
        layoutOne.setVisibility(View.INVISIBLE);
        layoutTwo.setVisibility(View.INVISIBLE);
        layoutThree.setVisibility(View.INVISIBLE);
        String url = app.newPayUnifyWebservicesUrl + "getOweAmt.do";
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("areaCode", areaCode);
        paramsMap.put("queryNo", defConsNo);
        paramsMap.put("rcvblYM", rcvblYM);
        requestPost(url, paramsMap, 0);
    }

    final void queryWxPayStatus() {
        // Blocks on HttpUtil.postForm, which is why onNewIntent calls it from a new thread; every
        // screen change is posted with runOnUiThread. An empty traceNo means no WeChat order
        // exists yet, so only a toast appears.
        if (traceNo.equals("")) {
            UnifyPayElecForAmtActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "缴费结果查询中", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        String url = BaseApplication.SERVER_URL + "lanya/mdb/queryWXpayStatus.do";
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

        NameValuePair areaCodeData = new NameValuePair("areaCode", areaCode);
        NameValuePair orderNoData = new NameValuePair("payOrderNo", payOrderNo);
        NameValuePair tradeNoData = new NameValuePair("billNo", traceNo);

        paramsList.add(areaCodeData);
        paramsList.add(orderNoData);
        paramsList.add(tradeNoData);
        String resultStr = HttpUtil.postForm(url, paramsList);
        JSONObject jsonObject = null;
        String resultCodeStr = "";

        try {
            jsonObject = new JSONObject(resultStr);

            resultCodeStr = jsonObject.getString("code");
            liqDate = jsonObject.getString("liqDate");
            // Code "8" means the payment can be settled, and the liqDate read just above becomes
            // the bank date for queryAgencyAmtByTrace. Any other code reports failure, while a
            // malformed reply is only printed and leaves the screen unchanged.
            if (resultCodeStr.equals("8")) {//可以进行销账

                UnifyPayElecForAmtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.sendMessage(messageHandler.obtainMessage(2, "支付成功"));
                        queryAgencyAmtByTrace();
                    }
                });
            } else {

                UnifyPayElecForAmtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, "支付失败"));
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View v) {
        // The amount buttons copy their label, minus its last character, into the amount field and
        // highlight themselves; a four-character label keeps its first three. They then pass
        // through the chain below without matching any branch.
        int moneyInt = 0;
        if (amountButtonOne == v) {
            String temp = amountButtonOne.getText().toString();
            amountInput.setText("" + temp.substring(0, temp.length() - 1));
            amountButtonOne.setBackgroundResource(R.drawable.button_amt_bg);
            amountButtonTwo.setBackgroundResource(R.drawable.button_amt_normal);
            amountButtonThree.setBackgroundResource(R.drawable.button_amt_normal);
            amountButtonFour.setBackgroundResource(R.drawable.button_amt_normal);
        } else if (amountButtonTwo == v) {
            String temp = amountButtonTwo.getText().toString();
            amountInput.setText("" + temp.substring(0, temp.length() - 1));
            amountButtonTwo.setBackgroundResource(R.drawable.button_amt_bg);
            amountButtonOne.setBackgroundResource(R.drawable.button_amt_normal);
            amountButtonThree.setBackgroundResource(R.drawable.button_amt_normal);
            amountButtonFour.setBackgroundResource(R.drawable.button_amt_normal);
        } else if (amountButtonThree == v) {
            String temp = amountButtonThree.getText().toString();
            amountInput.setText("" + temp.substring(0, temp.length() - 1));
            amountButtonThree.setBackgroundResource(R.drawable.button_amt_bg);
            amountButtonOne.setBackgroundResource(R.drawable.button_amt_normal);
            amountButtonTwo.setBackgroundResource(R.drawable.button_amt_normal);
            amountButtonFour.setBackgroundResource(R.drawable.button_amt_normal);
        } else if (amountButtonFour == v) {
            String temp = amountButtonFour.getText().toString();
            amountInput.setText("" + temp.substring(0, temp.length() - 1));
            amountButtonFour.setBackgroundResource(R.drawable.button_amt_bg);
            amountButtonOne.setBackgroundResource(R.drawable.button_amt_normal);
            amountButtonTwo.setBackgroundResource(R.drawable.button_amt_normal);
            amountButtonThree.setBackgroundResource(R.drawable.button_amt_normal);
        }

        // The query button has no action.
        if (queryButton == v) {
            return;
        } else if (umsPayButton == v) {
            // Each pay branch repeats the same steps. Empty or unparseable input shows a toast;
            // otherwise the yuan amount is converted to fen, stored in payAmtFen and the field's
            // tag, and then the debt and minimum rules decide whether an order is sent.
            payType = 1;
            resultIcon.setImageResource(R.drawable.icon_result_right);
            resultText.setText("查询成功");
            String amountStr = amountInput.getText().toString();

            if (amountStr.equals(null) || amountStr.equals("")) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            double temp;
            try {
                temp = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            // The small epsilon absorbs binary rounding before truncation: 12.34*100 is
            // 1233.9999999999998, and adding 0.000001 truncates to 1234 rather than 1233.
            moneyInt = (int) (temp * 100 + 0.000001);
            payAmtFen = moneyInt + "";
            amountInput.setTag(moneyInt);
            System.out.println("userinput:" + payAmtFen + ":downlimit:" + minPayAmt + ":qianfei:" + oweAmtStr);

            // With nothing owed, the minimum applies only when BaseApplication.moneyLimit is set.
            // With a debt, the fen amount must cover oweAmtStr (owing "5000" rejects 4999), and
            // the minimum then applies unconditionally.
            if (oweAmt == 0) {
                if (BaseApplication.moneyLimit && moneyInt < (minPayAmt * 100)) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "最低缴费" + minPayAmt + "元，输入金额不能小于" + minPayAmt + "元", Toast.LENGTH_LONG).show();
                } else {
                    submitPay("umspay");
                }
            } else {
                if (!(moneyInt >= Double.parseDouble(oweAmtStr))) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "缴费金额必须大于等于欠费金额", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (moneyInt < (minPayAmt * 100)) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "最低缴费" + minPayAmt + "元，输入金额不能小于" + minPayAmt + "元", Toast.LENGTH_LONG).show();
                } else {
                    submitPay("umspay");
                }
            }

        } else if (ysfPayButton == v) {
            // The ysf branch loads the merchant data first. Unlike the other channels, when
            // nothing is owed it sends the order at once, without any minimum check.
            loadAreaMerchant();
            resultIcon.setImageResource(R.drawable.icon_result_right);
            resultText.setText("查询成功");
            String amountStr = amountInput.getText().toString();

            if (amountStr.equals(null) || amountStr.equals("")) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            double temp;
            try {
                temp = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            moneyInt = (int) (temp * 100 + 0.000001);
            payAmtFen = moneyInt + "";
            amountInput.setTag(moneyInt);
            System.out.println("userinput:" + payAmtFen + ":downlimit:" + minPayAmt + ":qianfei:" + oweAmtStr);

            if (oweAmt == 0) {
                submitPay("ysf");
            } else {
                if (!(moneyInt >= Double.parseDouble(oweAmtStr))) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "缴费金额必须大于等于欠费金额", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (moneyInt < (minPayAmt * 100)) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "最低缴费" + minPayAmt + "元，输入金额不能小于" + minPayAmt + "元", Toast.LENGTH_LONG).show();
                } else {
                    submitPay("ysf");
                }
            }
        }
        else if (umsPayButtonTwo == v) {
            // Second ums button: the same checks as the first, but payType 2 is sent as
            // UMSPAY_TYPE.
            payType = 2;
            resultIcon.setImageResource(R.drawable.icon_result_right);
            resultText.setText("查询成功");
            String amountStr = amountInput.getText().toString();

            if (amountStr.equals(null) || amountStr.equals("")) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            double temp;
            try {
                temp = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            moneyInt = (int) (temp * 100 + 0.000001);
            payAmtFen = moneyInt + "";
            amountInput.setTag(moneyInt);
            System.out.println("userinput:" + payAmtFen + ":downlimit:" + minPayAmt + ":qianfei:" + oweAmtStr);

            if (oweAmt == 0) {
                if (BaseApplication.moneyLimit && moneyInt < (minPayAmt * 100)) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "最低缴费" + minPayAmt + "元，输入金额不能小于" + minPayAmt + "元", Toast.LENGTH_LONG).show();
                } else {
                    submitPay("umspay");
                }
            } else {
                if (!(moneyInt >= Double.parseDouble(oweAmtStr))) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "缴费金额必须大于等于欠费金额", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (moneyInt < (minPayAmt * 100)) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "最低缴费" + minPayAmt + "元，输入金额不能小于" + minPayAmt + "元", Toast.LENGTH_LONG).show();
                } else {
                    submitPay("umspay");
                }
            }

        }
        else if (retryButton == v || backButtonTwo == v) {
            // Retry and back both simply leave the screen.
            onBackPressed();
        } else if (menuButton == v) {
            if (slidingMenu != null) {
                slidingMenu.toggle();
            }
        } else if (addConsButton == v) {
            Intent intent = new Intent(UnifyPayElecForAmtActivity.this, BindConsAddActivity.class);
            startActivity(intent);
        } else if (helpButton == v) {
            Intent intent = new Intent(UnifyPayElecForAmtActivity.this, HelpNoCardActivity.class);
            startActivity(intent);
        }
        else if (posPayButton == v) {
            // Scan pay: a valid amount leads to a code 7 order, then the camera scanner, then the
            // code 8 payment post.
            loadAreaMerchant();
            resultIcon.setImageResource(R.drawable.icon_result_right);
            resultText.setText("查询成功");
            String amountStr = amountInput.getText().toString();

            if (amountStr.equals(null) || amountStr.equals("")) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            double temp;
            try {
                temp = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            moneyInt = (int) (temp * 100 + 0.000001);
            payAmtFen = moneyInt + "";
            amountInput.setTag(moneyInt);
            System.out.println("userinput:" + payAmtFen + ":downlimit:" + minPayAmt + ":qianfei:" + oweAmtStr);

            if (oweAmt == 0) {
                if (BaseApplication.moneyLimit && moneyInt < (minPayAmt * 100)) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "最低缴费" + minPayAmt + "元，输入金额不能小于" + minPayAmt + "元", Toast.LENGTH_LONG).show();
                } else {
                    submitPay("pospay");
                }
            } else {
                if (!(moneyInt >= Double.parseDouble(oweAmtStr))) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "缴费金额必须大于等于欠费金额", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (moneyInt < (minPayAmt * 100)) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "最低缴费" + minPayAmt + "元，输入金额不能小于" + minPayAmt + "元", Toast.LENGTH_LONG).show();
                } else {
                    submitPay("pospay");
                }
            }
        } else if (wxPayButton == v) {

            // WeChat: after the merchant data is loaded, a valid amount goes to submitWxPay
            // instead of submitPay.
            loadAreaMerchant();

            resultIcon.setImageResource(R.drawable.icon_result_right);
            resultText.setText("查询成功");
            String amountStr = amountInput.getText().toString();

            if (amountStr.equals(null) || amountStr.equals("")) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            double temp;
            try {
                temp = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }

            moneyInt = (int) (temp * 100 + 0.000001);
            payAmtFen = moneyInt + "";
            amountInput.setTag(moneyInt);
            System.out.println("userinput:" + payAmtFen + ":downlimit:" + minPayAmt + ":qianfei:" + oweAmtStr);

            if (oweAmt == 0) {
                if (BaseApplication.moneyLimit && moneyInt < (minPayAmt * 100)) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "最低缴费" + minPayAmt + "元，输入金额不能小于" + minPayAmt + "元", Toast.LENGTH_LONG).show();
                } else {
                    submitWxPay();
                }
            } else {
                if (!(moneyInt >= Double.parseDouble(oweAmtStr))) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "缴费金额必须大于等于欠费金额", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (moneyInt < (minPayAmt * 100)) {
                    Toast.makeText(UnifyPayElecForAmtActivity.this, "最低缴费" + minPayAmt + "元，输入金额不能小于" + minPayAmt + "元", Toast.LENGTH_LONG).show();
                } else {
                    submitWxPay();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the two receivers that onCreate registered through registerAppReceiver.
        if (bindChangeReceiver != null) {
            unregisterReceiver(bindChangeReceiver);
        }

        if (defBindReceiver != null) {
            unregisterReceiver(defBindReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void OnPermissionGranted(int scope) {
        // After a grant for scope 2, the scanner opens under request code 22, exactly as after a
        // successful scan order.
        if (scope == 2) {
            Intent intent = new Intent(mContext, ScalingScannerActivity.class);
            startActivityForResult(intent, 22);
        }
    }

    public void onMoneySelect(View view) {
        // Trims the label's last character like the amount buttons in onClick, but leaves the
        // button backgrounds unchanged.
        String temp = ((Button) view).getText().toString();
        amountInput.setText("" + temp.substring(0, temp.length() - 1));
    }
}
