/*
 * Reads an electricity smart card through a BLE card reader, looks up the purchase on a server,
 * takes payment over one of several channels, confirms the purchase and writes the returned keys
 * and file data back to the card. Server calls go through requestPost with a request type, and
 * OnResultStr and OnResultErr switch on that type: 0 query, 2 confirm, 3 and 15 order, 25 result
 * query, 7 scan order, 8 scan pay. A successful query fills traceNo, consNo, batchNo, meterId and
 * related fields. The order and confirm requests reuse those fields, so the query must succeed
 * before paying. A paid order leads to confirmBuy, and its reply feeds bleCardReader.writeCard.
 */
package com.welbera.payelectricitycard.ble;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;
import com.lanvilio.umspay.util.Utils;
import com.welbera.payelectricitycard.AreaListUtil;
import com.welbera.payelectricitycard.HelpCardActivity;
import com.welbera.payelectricitycard.UnifyPayElecWebActivity;
import com.welbera.payelectricitycard.barcodescanner.ScalingScannerActivity;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UnifyBuyElecConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyElecQueryResponse;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.payelectricitycard.util.UnionPayUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.aldano.parentcytransport.NameValuePair;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.welbera.payelectricitycard.R;

/**
 * 蓝牙电卡购电页面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UnifyPayElecForBluetoothActivity extends BaseCardActivity implements View.OnClickListener {

    /**
     * Set to 1 or 2 by the two umspay buttons and passed as the UMSPAY_TYPE string extra when the
     * pay page opens. Being static, it keeps the last choice across instances of this activity.
     */
    private static int umsPayType = 1;
    static final String logTag = "UnifyPayElecForBluetoothActivity";
    /**
     * Built by requestWxPay as "4603" plus getsmallwxDate(). When it is still empty,
     * queryWxPayStatus stops before any network call.
     */
    static String wxBillNo = "";
    /**
     * Set by requestWxPay as consNo + "-" + wxBillNo. It is reused in the mini program path and in
     * the payment status query.
     */
    private static String payOrderNo = "";

    LinearLayout inputLayout;
    RelativeLayout readLayout;
    Button readButton;
    RelativeLayout loadingLayout;
    Context mContext;
    private Button umsPayButton;
    private Button umsPayButtonTwo;
    private Button wxPayButton;
    private Button posPayButton;
    private Button closeButton;
    Button backButton;
    /**
     * Stays null until Bluetooth is found enabled, in onResume or after the enable request in
     * onActivityResult. onClick, OnPermissionGranted and onDestroy call into it.
     */
    BleCardReader bleCardReader;
    private SharedPreferences sharedPrefs;
    EditText amountInput;
    /**
     * Set to false in onCreate. onDestroy only stops scanning and closes the reader when this is
     * true.
     */
    boolean bleReady;
    private Button queryButton;
    ImageView cardImage;
    ImageView cardStepImageOne;
    ImageView cardStepImageTwo;
    private ImageView cardStatusImage;
    ImageView cardStepImageFour;
    ProgressBar progressBarOne;
    ProgressBar progressBarTwo;
    private ProgressBar progressBarThree;
    /**
     * Percent formatter with no minimum decimals, so 0.5 formats as "50%".
     */
    private NumberFormat percentFormat;
    private TextView statusText;
    TextView deviceText;
    TextView titleText;
    private TextView customerNoText;
    private TextView customerNameText;
    private TextView payAmountText;
    private TextView dueAmountText;
    private TextView countText;
    private TextView balanceText;
    TextView inputHintText;
    TextView hintText;
    TextView payResultText;
    RelativeLayout resultLayout;
    private Button helpButton;
    private Button portButton;
    private Button moneyButton1;
    private Button moneyButton2;
    private Button moneyButton3;
    private Button moneyButton4;
    ProgressDialog readCardDialog;
    ProgressDialog writeCardDialog;
    ProgressDialog waitDialog;
    /**
     * Rebuilt by OnResultErr each time a type 3 or 25 request fails.
     */
    private Dialog retryDialog;

    /**
     * Read from shared preferences in loadSavedArea and sent with every query, order and confirm
     * request.
     */
    private String areaCode = "";
    private String areaName = "";
    /**
     * merId and merTermId come from the area list entry whose code equals areaCode. They stay
     * unchanged when no entry matches.
     */
    private String merId = "";
    private String merTermId = "";
    private ArrayList<SelectData> areaList = new ArrayList<>();

    //读卡数据
    String cardSerialNo = "";
    /**
     * readCardInfo, cardSerialNo and cardRandomNo are sent back to the server in the order and
     * confirm requests.
     */
    String readCardInfo = "";
    String cardRandomNo = "";
    /**
     * Filled from the confirm reply and written to the card as SKEY1 to SKEY3.
     */
    private String encryptKey1 = "";
    private String encryptKey2 = "";
    private String encryptKey3 = "";
    /**
     * requestQuery only posts when all five card files are non-empty. A cardFile5 made only of
     * zeros means the card has not been in a meter.
     */
    String cardFile1 = "";
    String cardFile2 = "";
    String cardFile3 = "";
    String cardFile4 = "";
    String cardFile5 = "";
    //查询接口返回数据
    String traceNo = "";
    private String batchNo = "";
    String consNo = "";
    private String meterId = "";
    private String liqDate = "";
    private String userName = "";
    private String orgNo = "";
    String tradeCode;
    String tradeNo;
    //确认接口返回数据
    private String file1Data = "";
    private String file2Data = "";
    private String file31Data = "";
    private String file32Data = "";
    private String file41Data = "";
    private String file42Data = "";
    private String file5Data = "";

    /**
     * confirmBuy and queryPayResult check this flag before doing anything, and every pay button
     * checks it before placing an order.
     */
    boolean bleConnected = false;
    boolean canScan = true;
    boolean canPay = true;
    String pendingMessage = "";

    // 选中设备的名称与序列号
    String deviceName;
    String deviceSn;

    // 蓝牙适配器
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set to true at the end of onCreate and flipped back to false by the first onResume. The
     * Bluetooth enable check therefore runs once per creation.
     */
    private boolean bluetoothCheckPending = false;

    // 接收地区切换的广播
    BroadcastReceiver bluetoothStateReceiver = new UnifyPayElecForBluetoothActivity$1(this);

    // 请求打开蓝牙的请求码
    private int enableBtRequestCode = 11;
    // 选中的蓝牙设备
    BluetoothDevice bluetoothDevice;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity.
     */
    Handler cardStateHandler = new UnifyPayElecForBluetoothActivity$5(this);

    // 默认的卡初始状态为POWER1
    String powerOnState = "POWER1";
    String savedDeviceAddress = "";
    boolean needWriteCard = false;
    // 默认的卡关闭状态为NOPOWER
    private String powerOffState = "NOPOWER";

    /**
     * Bound to the main looper explicitly. onActivityResult sends it message 0 once a device has
     * been picked.
     */
    Handler bleMessageHandler = new UnifyPayElecForBluetoothActivity$6(this, Looper.getMainLooper());
    private CardTransportListener transportListener = new UnifyPayElecForBluetoothActivity$8(this);

    // 支付金额，单位为分
    private String payAmountFen = "0";
    /* 自动查询次数 */
    private int queryRetryCount = 0;
    private String scanPayOrderNo = "";
    double reserveAmount1 = 0.0;
    double reserveAmount2 = 0.0;
    String reserveText1 = "";
    String reserveText2 = "";
    double minAmountLimit = 0.0;
    double maxAmountLimit = 0.0;
    String payResultMessage = "";
    Handler queryHandler = new UnifyPayElecForBluetoothActivity$13(this);
    /**
     * Starts at 1 with a maximum of 2, so a "0002" order reply is retried exactly once before its
     * message is shown.
     */
    private int umsRetryCount = 1;
    private int umsMaxRetry = 2;
    /**
     * Set to true just before the umspay web page starts. Each onResume then calls queryPayResult
     * until a state "8" reply clears it.
     */
    private boolean waitingForUmsPay = false;
    boolean payPending = false;

    /**
     * Shows or hides the result area as one unit. Showing also fills the text from
     * payResultMessage; hiding uses GONE, which frees the layout space.
     */
    void showPayResult(boolean show) {
        int visibility;
        if (show) {
            visibility = View.VISIBLE;
            payResultText.setVisibility(visibility);
            payResultText.setText(payResultMessage);
        } else {
            visibility = View.GONE;
            payResultText.setVisibility(visibility);
        }
        resultLayout.setVisibility(visibility);
    }

    /**
     * Uses the area code saved under "areacodetype" to find the area name and merchant ids in the
     * consumer area list. With no match, areaName keeps its earlier value, so the title can read
     * just " - 智能卡购电". It needs closeButton already bound.
     */
    final void loadSavedArea() {
        sharedPrefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 0);
        areaCode = sharedPrefs.getString("areacodetype", "");
        areaList.clear();
        // The field now points at the list returned by AreaListUtil. The clear() above only acted
        // on the previous list object.
        areaList = AreaListUtil.getConsAreaList();

        for (int j = 0; j < areaList.size(); j++) {
            if (areaList.get(j).getCode().equals(areaCode)) {
                areaName = areaList.get(j).getName();
                merId = areaList.get(j).getMerId();
                merTermId = areaList.get(j).getMerTermId();
                Log.d("debug", "cardAreaName:" + areaList.get(j).toString());
                // Stops at the first entry whose code matches, so later duplicates of the same
                // code are ignored.
                break;
            }
        }
        closeButton.setText(areaName + " - 智能卡购电");
    }

    /** 卡片上电：读卡时读卡器复位卡片，这里只给出上电状态 */
    String powerOnCard(String state) {
        return state;
    }

    void setDeviceText(String text) {
        deviceText.setText(text);
    }

    @Override
    public void OnResultStr(String str, int type) {
        super.OnResultStr(str, type);
        String resultMsg = "";
        switch (type) {
            case 0: { // 购电查询
                UnifyBuyElecQueryResponse result = UnionPayJsonParse.parseBuyElecQueryResponse(str);
                resultMsg = "购电查询服务器返回异常";
                // In the parsed query reply, getBalance carries the result code: "0000" means
                // success and "1209" means the card is not in a meter.
                if ("0000".equals(result.getBalance())) {
                    // 文件5全为零表示电卡未插表
                    boolean file5IsAllZero = Pattern.matches("[0]*", cardFile5);
                    // Buying is allowed only when getPayDate is "1" and the card has been in a
                    // meter. A "0" or an all-zero file gives the insert-first message.
                    if ("1".equals(result.getPayDate()) && !file5IsAllZero) {
                        //可购电
                        traceNo = result.getTraceNo();
                        // Fill characters are stripped for display only: "F" from the number and
                        // meter id, and spaces from the name. The stored consNo and meterId keep
                        // them for later requests.
                        customerNoText.setText(UnionPayUtils.replace(result.getMeterNo(), "F", ""));
                        userName = result.getTradeNo();
                        customerNameText.setText(UnionPayUtils.replace(userName, " ", ""));
                        payAmountText.setText(result.getOrderNo() + " 元");
                        dueAmountText.setText(UnionPayUtils.replace(result.getPayTime(), "F", ""));
                        countText.setText(result.getPayAmount() + " 次");
                        balanceText.setText(result.getConsNo() + " 元");
                        orgNo = result.getUserName();
                        batchNo = result.getAddress();
                        consNo = result.getMeterNo();
                        meterId = result.getPayTime();
                        tradeCode = result.getStatus();
                        tradeNo = result.getCode();
                        resultMsg = "客户编号：" + UnionPayUtils.replace(result.getMeterNo(), "F", "") + "\n客户名称："
                                + UnionPayUtils.replace(result.getTradeNo(), " ", "") + "\n";
                        resultMsg = "购电查询成功";
                        showMessage(resultMsg);
                        // Starts a worker thread right after the query fields are set. It runs
                        // after those fields are filled.
                        new UnifyPayElecForBluetoothActivity$12(this, this).start();
                        return;
                    } else if (file5IsAllZero
                            || "0".equals(result.getPayDate())) {
                        //不可购电
                        resultMsg = "请先插表再购电";
                        showMessage(resultMsg);
                    } else {
                        // Uses the server's msg when there is one, and otherwise keeps the generic
                        // query-error text.
                        if (!"".equals(result.getMessage())) {
                            resultMsg = result.getMessage();
                        }
                        showMessage(resultMsg);
                    }
                } else if ("1209".equals(result.getBalance())) {
                    //未插卡，显示服务端提示
                    if ("".equals(result.getMessage())) {
                        resultMsg = "电卡未插表，请先上表";
                    } else {
                        resultMsg = result.getMessage();
                    }
                    showMessage(resultMsg);
                } else {
                    if (!"".equals(result.getMessage())) {
                        resultMsg = result.getMessage();
                    }
                    showMessage(resultMsg);
                }
                break;
            }
            case 2: { //购电确认
                // Unlike the other cases, the confirm reply is read with optString, so missing
                // keys give "" instead of an exception.
                String code = "";
                String dataResult = "";
                String message = "";
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    code = jsonObject.optString("code");
                    dataResult = jsonObject.optString("data");
                    message = jsonObject.optString("msg");
                } catch (JSONException e) {
                    // After a parse failure, code and message are both still "", so the flow below
                    // also reaches the final else and shows the same failure text.
                    resultMsg = "销账失败";
                    showMessage(resultMsg);
                    e.printStackTrace();
                }
                if (code.equals("0000")) {
                    UnifyBuyElecConfirmResponse result = UnionPayJsonParse.parseBuyElecConfirmResponse(dataResult);
                    // The inner data object has its own result code, read through getOrderNo. Only
                    // "0000" leads to writing the card.
                    if ("0000".equals(result.getOrderNo())) {
                        encryptKey1 = result.getCardNo();
                        encryptKey2 = result.getWriteStatus();
                        encryptKey3 = result.getPayTime();
                        //写卡返回数据，对应确认接口返回数据格式
                        file1Data = result.getPayAmount();
                        file2Data = result.getPayStatus();
                        file31Data = result.getQueryTime();
                        file32Data = result.getCustName();
                        file41Data = result.getCustNo();
                        file42Data = result.getElecAddr();
                        file5Data = result.getOrgNo();
                        resultMsg = "加密数1：" + encryptKey1
                                + "\n加密数2：" + encryptKey2
                                + "\n加密数3：" + encryptKey3 + "\n";
                        resultMsg = "销账成功";
                        showMessage(resultMsg);
                        // LinkedHashMap keeps insertion order, so the reader receives the three
                        // keys first and then the file entries from FILE1 to FILE5.
                        LinkedHashMap<String, String> resultmap = new LinkedHashMap<String, String>();
                        resultmap.put("SKEY1", encryptKey1);
                        resultmap.put("SKEY2", encryptKey2);
                        resultmap.put("SKEY3", encryptKey3);
                        resultmap.put("FILE1", file1Data);
                        resultmap.put("FILE2", file2Data);
                        resultmap.put("FILE31", file31Data);
                        resultmap.put("FILE32", file32Data);
                        resultmap.put("FILE41", file41Data);
                        resultmap.put("FILE42", file42Data);
                        resultmap.put("FILE5", file5Data);
                        // The write dialog is indeterminate and cancelable. It is not dismissed
                        // here.
                        writeCardDialog = ProgressDialog.show(mContext, "写卡中...", "请稍后...", true, true);
                        writeCardDialog.show();
                        cardImage.setBackgroundResource(R.drawable.card_writing);
                        showMessage("正在写卡");
                        bleCardReader.writeCard(resultmap);
                        return;
                    } else {//购电确认code 0000异常
                        resultMsg = result.getErrorMsg();
                        showMessage(resultMsg);
                    }
                } else if (code.equals("0011") || !message.equals("")) {
                    //遇到购电异常码，显示服务端提示
                    resultMsg = message;
                    showMessage(resultMsg);
                } else {
                    resultMsg = "销账失败";
                    showMessage(resultMsg);
                }
                loadingLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: { // 银联下单
                String code = "";
                JSONObject jsonObject = null;
                String message;
                // getString throws when a key is missing. In that case code stays "" and
                // jsonObject is never read below, even if it is null.
                try {
                    jsonObject = new JSONObject(str);
                    code = jsonObject.getString("code");
                    message = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = "";
                }
                if (code.equals("0000")) {
                    try {
                        String dataResult = jsonObject.getString("data");
                        Utils.setPackageName(getPackageName());
                        BaseApplication application = (BaseApplication) getApplication();
                        // Set before startActivity so that onResume, when the user comes back from
                        // the pay page, queries the payment result.
                        waitingForUmsPay = true;
                        Intent intent;
                        // Both branches start the same web activity with the same two extras. They
                        // differ only in the order the extras are put.
                        if (!BaseApplication.testMode) {
                            intent = new Intent(mContext, UnifyPayElecWebActivity.class);
                            intent.putExtra("xml", dataResult);
                            intent.putExtra("UMSPAY_TYPE", "" + umsPayType);
                        } else {
                            intent = new Intent(mContext, UnifyPayElecWebActivity.class);
                            intent.putExtra("UMSPAY_TYPE", "" + umsPayType);
                            intent.putExtra("xml", dataResult);
                        }
                        startActivity(intent);
                    } catch (JSONException e) {
                        showMessage("下单失败");
                        e.printStackTrace();
                    }
                    return;
                }
                // With umsRetryCount at 1 and umsMaxRetry at 2, the first "0002" re-posts the
                // order and raises the count to 2. A second "0002" falls through and shows the
                // message.
                if (code.equals("0002") && umsRetryCount < umsMaxRetry) {
                    requestPayData("umspay");
                    umsRetryCount++;
                    System.out.println("re request getUmsPaydata:" + message);
                    return;
                }
                resultMsg = "" + message;
                showMessage(resultMsg);
                loadingLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 25: { // 银联支付结果查询
                String code = "";
                JSONObject jsonObject = null;
                String message;
                try {
                    jsonObject = new JSONObject(str);
                    code = jsonObject.getString("code");
                    message = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = "";
                }
                if (!code.equals("0000")) {
                    showMessage(message);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    break;
                }
                // When the data object cannot be parsed, state stays "" and the else branch shows
                // the server message.
                String state = "";
                try {
                    JSONObject json = jsonObject.getJSONObject("data");
                    state = json.getString("state");
                    liqDate = json.getString("liqDate");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // State "8" means paid. Both pending flags are cleared first, so a later onResume
                // does not query again, and then confirmBuy starts.
                if (state.equals("8")) {
                    payPending = false;
                    waitingForUmsPay = false;
                    resultMsg = "支付成功";
                    showMessage(resultMsg);
                    confirmBuy();
                    return;
                } else if (state.equals("6")) {
                    // For state "6", queryRetryCount 0 and 1 each trigger one more query. At 2 the
                    // message gets a try-later suffix and the flow ends.
                    if (queryRetryCount < 2) {
                        queryPayResult();
                        queryRetryCount++;
                        return;
                    }
                    message += ",请稍后再试";
                    showMessage(message);
                } else {
                    showMessage(message);
                }
                break;
            }
            case 7: { // 扫码下单
                System.out.println("--------7-----resultstr:" + str);
                String code = "";
                String message = "";
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    code = jsonObject.getString("code");
                    message = jsonObject.getString("msg");
                    // The data field holds the scan order number. The scanner reply, with request
                    // code 22, sends it back together with the scanned code.
                    scanPayOrderNo = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code.equals("0000")) {
                    // Without camera permission, only a toast is shown and the method still
                    // returns, so the loading layout stays as it is.
                    if (checkCameraPermission()) {
                        Intent intent = new Intent(mContext, ScalingScannerActivity.class);
                        startActivityForResult(intent, 22);
                    } else {
                        Toast.makeText(mContext, "请打开相机权限", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                resultMsg = message;
                showMessage(resultMsg);
                loadingLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 8: { // 扫码支付
                System.out.println("--------PosPayIndex----resultstr:" + str);
                String code = "";
                String message = "";
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    code = jsonObject.getString("code");
                    message = jsonObject.getString("msg");
                    // Here data is the accounting date. confirmBuy sends it as bankAcctDate.
                    liqDate = jsonObject.getString("data");//账务日期
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code.equals("0000")) {
                    confirmBuy();
                    return;
                }
                showMessage(message);
                loadingLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 15: { // 微信小程序下单
                String code = "";
                String message;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    //状态码
                    code = jsonObject.getString("code");
                    //返回信息
                    message = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = "";
                }
                if (code.equals("0000")) {
                    // Sets a static flag in the base activity before handing the payment to the
                    // mini program.
                    BaseCardActivity.smallwxpaytypeFlag = true;
                    IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
                    api.registerApp("YOUR_WX_APP_ID");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                    String loginName = sharedPrefs.getString("phonenum", "");
                    // The mini program gets the login name, the order number built in
                    // requestWxPay, the amount in fen and the area code as query parameters.
                    req.path = "/pages/myapp/wxpay?loginName=" + loginName + "&orderID=" + payOrderNo + "&money=" + payAmountFen + "&areaCode=" + areaCode;
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                    // Returns without showing the back button. The result comes back later through
                    // onNewIntent.
                    api.sendReq(req);
                    return;
                }
                resultMsg = message;
                showMessage(resultMsg);
                loadingLayout.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                return;
        }
        // Reached only by cases that break, each of which ends the current flow.
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // Takes the picked device from the EXTRA_DEVICE extra. It is handed on through message
            // 0 instead of being connected here.
            bluetoothDevice = (BluetoothDevice) intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
            bleMessageHandler.sendEmptyMessage(0);
        } else if (requestCode == enableBtRequestCode) {
            // The adapter is fetched again after the prompt. Without an enabled adapter the
            // activity closes, because every card action needs the reader.
            bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bleCardReader = new BleCardReader(this, transportListener);
            } else {
                Toast.makeText(mContext, "蓝牙未打开...", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == 22) {
            String message;
            if (resultCode == RESULT_OK) {
                String scanResult = intent.getStringExtra("SCAN_RESULT");
                System.out.println("----------data received");
                // Only codes starting with "13" or "2" are accepted; for example "134…" proceeds,
                // while "3…" gives the scan-error message.
                if (scanResult.startsWith("13") || scanResult.startsWith("2")) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    payPending = true;
                    // With no scan order number stored, nothing is posted, but the method still
                    // returns without a message.
                    if (!scanPayOrderNo.equals("")) {
                        String orderNo = scanPayOrderNo;
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        map.put("payOrderNo", orderNo);
                        map.put("payCode", scanResult);
                        // Posts with type 8, so the reply lands in OnResultStr case 8, which then
                        // confirms the purchase.
                        requestPost(app.scanPayUrl, map, 8);
                    }
                    return;
                }
                message = "扫码错误，请重试";
            } else {
                message = "扫码支付失败";
            }
            showMessage(message);
            loadingLayout.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the display does not sleep during a card read or write.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_payelec_forbluetooth);

        mContext = this;
        inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
        readLayout = (RelativeLayout) findViewById(R.id.readLayout);
        // The screen starts on the amount input, with the card read layout hidden.
        inputLayout.setVisibility(View.VISIBLE);
        readLayout.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.titleText);
        readButton = (Button) findViewById(R.id.readButton);
        readButton.setOnClickListener(this);
        umsPayButton = (Button) findViewById(R.id.umsPayButton);
        umsPayButton.setOnClickListener(this);
        umsPayButtonTwo = (Button) findViewById(R.id.umsPayButtonTwo);
        umsPayButtonTwo.setOnClickListener(this);
        posPayButton = (Button) findViewById(R.id.posPayButton);
        posPayButton.setOnClickListener(this);
        wxPayButton = (Button) findViewById(R.id.wxPayButton);
        wxPayButton.setOnClickListener(this);
        moneyButton1 = (Button) findViewById(R.id.moneyButton1);
        moneyButton1.setOnClickListener(this);
        moneyButton2 = (Button) findViewById(R.id.moneyButton2);
        moneyButton2.setOnClickListener(this);
        moneyButton3 = (Button) findViewById(R.id.moneyButton3);
        moneyButton3.setOnClickListener(this);
        moneyButton4 = (Button) findViewById(R.id.moneyButton4);
        moneyButton4.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        helpButton = (Button) findViewById(R.id.helpButton);
        helpButton.setOnClickListener(this);
        portButton = (Button) findViewById(R.id.portButton);
        portButton.setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.INVISIBLE);
        cardImage = (ImageView) findViewById(R.id.cardImage);
        cardImage.setBackgroundResource(R.drawable.card_reading);
        queryButton = (Button) findViewById(R.id.queryButton);
        // Tags the query button with the integer 5.
        queryButton.setTag(5);
        queryButton.setOnClickListener(this);
        amountInput = (EditText) findViewById(R.id.amountInput);
        amountInput.addTextChangedListener(new UnifyPayElecForBluetoothActivity$2(this));
        cardStepImageOne = (ImageView) findViewById(R.id.cardStepImageOne);
        cardStepImageTwo = (ImageView) findViewById(R.id.cardStepImageTwo);
        cardStatusImage = (ImageView) findViewById(R.id.cardStatusImage);
        cardStepImageFour = (ImageView) findViewById(R.id.cardStepImageFour);
        progressBarOne = (ProgressBar) findViewById(R.id.progressBarOne);
        progressBarTwo = (ProgressBar) findViewById(R.id.progressBarTwo);
        progressBarThree = (ProgressBar) findViewById(R.id.progressBarThree);
        // Percent output with no forced decimals.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(0);
        closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        statusText = (TextView) findViewById(R.id.statusText);
        statusText.setText("");
        deviceText = (TextView) findViewById(R.id.deviceText);
        deviceText.setText("");
        customerNoText = (TextView) findViewById(R.id.customerNoText);
        customerNoText.setText("");
        customerNameText = (TextView) findViewById(R.id.customerNameText);
        customerNameText.setText("");
        payAmountText = (TextView) findViewById(R.id.payAmountText);
        payAmountText.setText("");
        dueAmountText = (TextView) findViewById(R.id.dueAmountText);
        dueAmountText.setText("");
        countText = (TextView) findViewById(R.id.countText);
        countText.setText("");
        balanceText = (TextView) findViewById(R.id.balanceText);
        balanceText.setText("");
        inputHintText = (TextView) findViewById(R.id.inputHintText);
        hintText = (TextView) findViewById(R.id.hintText);
        payResultText = (TextView) findViewById(R.id.payResultText);
        resultLayout = (RelativeLayout) findViewById(R.id.resultLayout);

        // Must run after closeButton is bound above, because it sets that button's text.
        loadSavedArea();

        IntentFilter filter = new IntentFilter("CHANGE_UNIFY_AREACODE");
        // Registered before the adapter check, so the receiver is also registered when the
        // activity finishes early. onDestroy unregisters it.
        registerReceiver(bluetoothStateReceiver, filter);

        // 初始化BluetoothAdapter
        bleReady = false;
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A null adapter means the phone has no Bluetooth, so the activity closes.
        if (bluetoothAdapter == null) {
            // 手机设备不支持
            Toast.makeText(this, 2131558415, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The enable check waits for onResume so that the system prompt opens over a started
        // activity.
        bluetoothCheckPending = true;
    }

    /**
     * Offers to retry or give up the failed request. OnResultErr passes 3 for an order failure and
     * 5 for a result-query failure, and both listeners receive that code.
     */
    private Dialog buildRetryDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnifyPayElecForBluetoothActivity.this);
        builder.setTitle("提示");
        builder.setMessage("当前网络状态不稳定，请选择重试还是放弃本次操作");
        builder.setPositiveButton("重试", new UnifyPayElecForBluetoothActivity$15(this, requestCode));
        builder.setNegativeButton("放弃", new UnifyPayElecForBluetoothActivity$14(this, requestCode));
        return builder.create();
    }

    /**
     * Lists devices by name, or by the address without colons when the name is null; for example
     * "AA:BB:CC:DD:EE:FF" shows as "AABBCCDDEEFF". Array positions match deviceList, so the picked
     * index maps straight back to the device.
     */
    void showDeviceList(final ArrayList deviceList) {
        AlertDialog.Builder dialog2 = new AlertDialog.Builder(new ContextThemeWrapper(mContext, 2131623936));

        dialog2.setTitle("请选择蓝牙设备");

        String deviceArray[] = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            String blueName = ((BluetoothDevice) deviceList.get(i)).getName();
            if (blueName == null) {
                blueName = ((BluetoothDevice) deviceList.get(i)).getAddress();
                blueName = blueName.replace(":", "");
            }
            deviceArray[i] = blueName;
        }
        dialog2.setItems(deviceArray, new UnifyPayElecForBluetoothActivity$7(this, deviceList));
        dialog2.show();
    }

    /**
     * Checks the fen amount against the limits, inclusive at both ends. With limits of 1000 and
     * 50000, "1000" passes and "50001" fails. A value that cannot be parsed gives false.
     */
    private boolean withinLimit(String amountFen) {
        try {
            double amount = Double.parseDouble(amountFen);
            System.out.println("compareMoneyLimit:" + amount + ":" + minAmountLimit + ":" + maxAmountLimit);
            return amount >= minAmountLimit && amount <= maxAmountLimit;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    final void showMessage(String message) {
        // The empty-string prefix turns a null message into the text "null".
        statusText.setText("" + message);
    }

    /**
     * 购电确认（销账）
     */
    final void confirmBuy() {
        if (!bleConnected) {
            Toast.makeText(mContext, "蓝牙已断开，请重试", Toast.LENGTH_LONG).show();
            backButton.setVisibility(View.VISIBLE);
            return;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("areaCode", areaCode);
        map.put("traceNo", traceNo + "");
        map.put("batchNo", batchNo + "");
        map.put("consNo", consNo + "");
        map.put("rcvAmt", payAmountFen + "");
        map.put("readCardInfo", readCardInfo + "");
        map.put("cardSerialNo", cardSerialNo + "");
        map.put("cardRandomNo", cardRandomNo + "");
        map.put("meterID", meterId + "");
        // liqDate is filled by the result-query, scan-pay or WeChat status reply, whichever path
        // brought the payment here.
        map.put("bankAcctDate", liqDate);
        requestPost(app.newPayUnifyWebservicesUrl + "getBuy2.do", map, 2);
    }

    /**
     * 按支付渠道下单
     */
    final void requestPayData(String payChannel) {
        if (deviceSn == null) {
            showMessage("蓝牙设备信息为空");
            return;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The same consNo-traceNo key that queryPayResult later uses to look up the payment.
        map.put("payOrderNo", consNo + "-" + traceNo);
        map.put("payAmt", payAmountFen);
        map.put("merId", merId);
        map.put("merTermId", merTermId);
        map.put("consNo", consNo);
        map.put("userName", userName);
        map.put("areaCode", areaCode);
        map.put("orgNo", orgNo);
        map.put("meterID", meterId);
        map.put("cardSerialNo", cardSerialNo);
        map.put("userType", "1");
        // Identifies the phone, for example as "manufacturer_model".
        map.put("merTermType", Build.MANUFACTURER + "_" + Build.MODEL);
        map.put("readCardInfo", readCardInfo + "");
        String loginName = sharedPrefs.getString("phonenum", "");
        // The login check comes after the map is built, so a missing login only costs a toast.
        if (loginName.equals("")) {
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        map.put("loginName", loginName);
        map.put("sn", deviceSn);
        map.put("batchNo", batchNo);
        map.put("payChannel", payChannel);
        String url;
        int requestType;
        if (payChannel.equals("umspay")) {
            url = app.umsPayWebservicesUrl + "getUmsPayData.do";
            requestType = 3;
        } else {
            if (!payChannel.equals("pospay")) {
                return;
            }
            url = app.pospayUrl + "getPosPayData.do";
            requestType = 7;
        }
        requestPost(url, map, requestType);
    }

    /**
     * 用读卡数据查询购电信息
     */
    final void requestQuery() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("areaCode", areaCode);
        map.put("file1", cardFile1 + "");
        map.put("file2", cardFile2 + "");
        map.put("file3", cardFile3 + "");
        map.put("file4", cardFile4 + "");
        map.put("file5", cardFile5 + "");
        map.put("loginName", sharedPrefs.getString("phonenum", ""));
        if (!cardFile1.equals("") && !cardFile2.equals("") && !cardFile3.equals("") && !cardFile4.equals("")
                && !cardFile5.equals("")) {
            requestPost(app.newPayUnifyWebservicesUrl + "getQuery.do", map, 0);
            Intent intent = new Intent();
            intent.setAction("CHANGE_BINDCONS_LIST");
            sendBroadcast(intent);
            return;
        }
        showMessage("电卡数据不全");
    }

    /**
     * Looks up merId and merTermId in the select area list, not the consumer list that
     * loadSavedArea uses. The pos and WeChat buttons call it before ordering.
     */
    private void loadMerchantInfo() {
        areaList.clear();
        areaList = AreaListUtil.getSelectAreaList();
        for (int j = 0; j < areaList.size(); j++) {
            if (areaList.get(j).getCode().equals(areaCode)) {
                areaName = areaList.get(j).getName();
                merId = areaList.get(j).getMerId();
                merTermId = areaList.get(j).getMerTermId();
                System.out.println("----------merId:" + merId + ":merTermId:" + merTermId);
                break;
            }
        }
    }

    /**
     * 微信小程序支付下单
     */
    private void requestWxPay() {
        if (deviceSn == null) {
            showMessage("蓝牙设备信息为空");
            return;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Both static order values are set before the login check, so they keep the new values
        // even when the request is not sent.
        wxBillNo = "4603" + getsmallwxDate();
        payOrderNo = consNo + "-" + wxBillNo;
        map.put("payOrderNo", payOrderNo);
        map.put("payAmt", payAmountFen);
        map.put("merId", merId);
        map.put("merTermId", merTermId);
        map.put("consNo", consNo);
        map.put("userName", userName);
        map.put("areaCode", areaCode);
        map.put("orgNo", orgNo);
        map.put("meterID", meterId);
        map.put("cardSerialNo", cardSerialNo);
        map.put("userType", "1");
        map.put("merTermType", Build.MANUFACTURER + "_" + Build.MODEL);
        map.put("readCardInfo", readCardInfo + "");
        String loginName = sharedPrefs.getString("phonenum", "");
        if (loginName.equals("")) {
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        map.put("loginName", loginName);
        map.put("sn", deviceSn);
        map.put("batchNo", batchNo);
        map.put("payChannel", "wxpay");
        requestPost(app.umsPayWebservicesUrl + "getUmsPayData.do", map, 15);
    }

    /**
     * 查询银联支付结果
     */
    final void queryPayResult() {
        if (!bleConnected) {
            Toast.makeText(mContext, "蓝牙已断开，请重试", Toast.LENGTH_LONG).show();
            backButton.setVisibility(View.VISIBLE);
            return;
        }
        queryUmsPayData(consNo + "-" + traceNo, "");
        loadingLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        readLayout.setVisibility(View.INVISIBLE);
        cardStatusImage.setImageResource(R.drawable.ic_step_writing);
        // 100 marks the third step as finished.
        progressBarThree.setProgress(100);
    }

    /**
     * 查询微信支付结果，在工作线程中调用
     */
    final void queryWxPayStatus() {
        if (wxBillNo.equals("")) {
            runOnUiThread(new UnifyPayElecForBluetoothActivity$9(this));
            return;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("areaCode", areaCode));
        params.add(new NameValuePair("payOrderNo", payOrderNo));
        params.add(new NameValuePair("billNo", wxBillNo));
        // The accounting date is taken from this reply before the status code is acted on.
        String result = HttpUtil.postForm(BaseApplication.SERVER_URL + "lanya/mdb/queryWXpayStatus.do", params);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            liqDate = jsonObject.getString("liqDate");
            Runnable resultRunnable;
            // Code "8" and any other code lead to different UI runnables.
            if (code.equals("8")) {
                resultRunnable = new UnifyPayElecForBluetoothActivity$10(this);
            } else {
                resultRunnable = new UnifyPayElecForBluetoothActivity$11(this);
            }
            runOnUiThread(resultRunnable);
        } catch (JSONException e) {
            // A reply that cannot be parsed is only logged. No runnable is posted, so the UI is
            // not updated.
            e.printStackTrace();
        }
    }

    /**
     * Returns the text unchanged.
     */
    String toDisplayText(String text) {
        return text;
    }

    @Override
    public void OnPermissionGranted(int requestCode) {
        System.out.println("----------------OnPermissionGranted   requestCode:" + requestCode);
        if (requestCode == 1) {
            if (bleCardReader != null) {
                bleCardReader.startScan(3.0F);
            }
        } else if (requestCode == 2) {
            startActivityForResult(new Intent(mContext, ScalingScannerActivity.class), 22);
        }
    }

    @Override
    public void OnResultErr(int errType) {
        String resultMsg = "";
        switch (errType) {
            case 0:
                resultMsg = "购电查询失败，请稍后再试";
                showMessage(resultMsg);
                break;
            case 2:
                // A confirm failure can follow a completed payment, so the text points the user to
                // the order list.
                resultMsg = "销账异常，请去我的订单中完成该订单";
                showMessage(resultMsg);
                break;
            case 3:
                retryDialog = buildRetryDialog(3);
                retryDialog.setCanceledOnTouchOutside(true);
                retryDialog.show();
                break;
            case 15:
                resultMsg = "下单失败，请稍后再试";
                showMessage(resultMsg);
                loadingLayout.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 25:
                retryDialog = buildRetryDialog(5);
                retryDialog.setCanceledOnTouchOutside(true);
                retryDialog.show();
                break;
            case 7:
                resultMsg = "扫码付下单失败，请稍后再试";
                showMessage(resultMsg);
                loadingLayout.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 8:
                resultMsg = "扫码付失败，请稍后再试";
                showMessage(resultMsg);
                loadingLayout.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (moneyButton1 == view) {
            String s = moneyButton1.getText().toString();
            // Drops the last character of the label; for example "50元" becomes "50".
            amountInput.setText("" + s.substring(0, s.length() - 1));
            moneyButton1.setBackgroundResource(R.drawable.button_amt_bg);
            moneyButton2.setBackgroundResource(R.drawable.button_amt_normal);
            moneyButton3.setBackgroundResource(R.drawable.button_amt_normal);
            moneyButton4.setBackgroundResource(R.drawable.button_amt_normal);
        } else if (moneyButton2 == view) {
            String s = moneyButton2.getText().toString();
            amountInput.setText("" + s.substring(0, s.length() - 1));
            moneyButton2.setBackgroundResource(R.drawable.button_amt_bg);
            moneyButton1.setBackgroundResource(R.drawable.button_amt_normal);
            moneyButton3.setBackgroundResource(R.drawable.button_amt_normal);
            moneyButton4.setBackgroundResource(R.drawable.button_amt_normal);
        } else if (moneyButton3 == view) {
            String s = moneyButton3.getText().toString();
            amountInput.setText("" + s.substring(0, s.length() - 1));
            moneyButton3.setBackgroundResource(R.drawable.button_amt_bg);
            moneyButton1.setBackgroundResource(R.drawable.button_amt_normal);
            moneyButton2.setBackgroundResource(R.drawable.button_amt_normal);
            moneyButton4.setBackgroundResource(R.drawable.button_amt_normal);
        } else if (moneyButton4 == view) {
            String s = moneyButton4.getText().toString();
            amountInput.setText("" + s.substring(0, s.length() - 1));
            moneyButton4.setBackgroundResource(R.drawable.button_amt_bg);
            moneyButton1.setBackgroundResource(R.drawable.button_amt_normal);
            moneyButton2.setBackgroundResource(R.drawable.button_amt_normal);
            moneyButton3.setBackgroundResource(R.drawable.button_amt_normal);
        }

        if (readButton == view) {
            deviceText.setText("");
            statusText.setText("");
            // Stops here whenever the check returns false.
            if (!checkBleAndGpsPermission()) {
                return;
            }
            System.out.println("-----------------read--device:" + bluetoothDevice);
            if (bluetoothDevice != null) {
                // The read dialog opens before connecting. This method does not dismiss it.
                readCardDialog = ProgressDialog.show(mContext, "读卡中...", "请稍后...", true, true);
                readCardDialog.show();
                cardImage.setBackgroundResource(R.drawable.card_reading);
                showMessage("正在连接设备");
                bleCardReader.connect(bluetoothDevice);
            } else {
                Log.i(logTag, "User didn't select a port...So the port won't be opened...");
                Toast.makeText(this, "未连接设备", Toast.LENGTH_SHORT).show();
            }
        } else if (umsPayButton == view) {
            umsPayType = 1;
            String amount = amountInput.getText().toString().trim() + "";
            if (amount.equals("")) {
                Toast toast = Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            // Converts yuan to fen with a small epsilon before truncating: "12.34" gives
            // 1233.9999999999998, plus 1e-6, truncated to 1234. Input that is not a number makes
            // parseDouble throw.
            payAmountFen = (int) (Double.parseDouble(amount) * 100 + 1e-6) + "";
            if (!bleConnected) {
                Toast toast = Toast.makeText(this, "蓝牙已断开，请重新连接", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            currentPayChannel = "umspay";
            // The limit is only enforced when BaseApplication.moneyLimit is on.
            if (!BaseApplication.moneyLimit || withinLimit(payAmountFen)) {
                requestPayData("umspay");
                inputLayout.setVisibility(View.VISIBLE);
                readLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                // The limits are held in fen and divided by 100 for display, so 1000 shows as
                // 10.0.
                Toast toast = Toast.makeText(mContext, "所选金额必须在" +
                        minAmountLimit / 100 + "元和" + maxAmountLimit / 100 + "元之间", Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (umsPayButtonTwo == view) {
            // Same flow as the first umspay button, except that the pay page receives UMSPAY_TYPE
            // 2.
            umsPayType = 2;
            String amount = amountInput.getText().toString().trim() + "";
            if (amount.equals("")) {
                Toast toast = Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            payAmountFen = (int) (Double.parseDouble(amount) * 100 + 1e-6) + "";
            if (!bleConnected) {
                Toast toast = Toast.makeText(this, "蓝牙已断开，请重新连接", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            currentPayChannel = "umspay";
            if (!BaseApplication.moneyLimit || withinLimit(payAmountFen)) {
                requestPayData("umspay");
                inputLayout.setVisibility(View.VISIBLE);
                readLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                Toast toast = Toast.makeText(mContext, "所选金额必须在" +
                        minAmountLimit / 100 + "元和" + maxAmountLimit / 100 + "元之间", Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (backButton == view || closeButton == view) {
            onBackPressed();
        } else if (helpButton == view) {
            startActivity(new Intent(mContext, HelpCardActivity.class));
        } else if (portButton == view) {
            deviceText.setText("");
            statusText.setText("");
            Intent intent = new Intent();
            intent.setClass(mContext, EnumPortActivity.class);
            // Opens the device picker. Its result comes back with request code 10.
            startActivityForResult(intent, 10);
        } else if (posPayButton == view) {
            // Refreshes the merchant ids for the pos channel before the amount is even checked.
            loadMerchantInfo();
            String amount = amountInput.getText().toString().trim() + "";
            if (amount.equals("")) {
                Toast toast = Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            payAmountFen = (int) (Double.parseDouble(amount) * 100 + 1e-6) + "";
            currentPayChannel = "pospay";
            if (!bleConnected) {
                Toast toast = Toast.makeText(this, "蓝牙已断开，请重新连接", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            if (!BaseApplication.moneyLimit || withinLimit(payAmountFen)) {
                requestPayData("pospay");
                inputLayout.setVisibility(View.VISIBLE);
                readLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                Toast toast = Toast.makeText(mContext, "所选金额必须在" +
                        minAmountLimit / 100 + "元和" + maxAmountLimit / 100 + "元之间", Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (wxPayButton == view) {
            // 微信支付
            loadMerchantInfo();
            String amount = amountInput.getText().toString().trim() + "";
            if (amount.equals("")) {
                Toast toast = Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            payAmountFen = (int) (Double.parseDouble(amount) * 100 + 1e-6) + "";
            // Records "pospay" as the channel, the same as the pos button, although the order goes
            // through requestWxPay.
            currentPayChannel = "pospay";
            if (!bleConnected) {
                Toast toast = Toast.makeText(this, "蓝牙已断开，请重新连接", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            if (!BaseApplication.moneyLimit || withinLimit(payAmountFen)) {
                requestWxPay();
                inputLayout.setVisibility(View.VISIBLE);
                readLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                Toast toast = Toast.makeText(mContext, "所选金额必须在" +
                        minAmountLimit / 100 + "元和" + maxAmountLimit / 100 + "元之间", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothDevice != null) {
            bleCardReader.disconnect();
        }
        if (bleReady) {
            bleCardReader.stopScan();
            bleCardReader.close();
        }
        if (bluetoothStateReceiver != null) {
            unregisterReceiver(bluetoothStateReceiver);
        }
    }

    /**
     * Same label stripping as the preset buttons, without changing the highlight.
     */
    public void onMoneySelect(View view) {
        String s = ((TextView) view).getText().toString();
        amountInput.setText("" + s.substring(0, s.length() - 1));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String extra = intent.getStringExtra("payresult");
        System.out.println("------------------------elecard--onNewIntent--extra:" + extra);
        if (extra == null) {
            return;
        }
        if (extra.equals("true")) {
            loadingLayout.setVisibility(View.INVISIBLE);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(1000);
                        queryWxPayStatus();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } else {
            showMessage("支付失败");
            loadingLayout.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bluetoothCheckPending) {
            if (!bluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), enableBtRequestCode);
            } else {
                bleCardReader = new BleCardReader(this, transportListener);
            }
            bluetoothCheckPending = !bluetoothCheckPending;
        }
        if (waitingForUmsPay) {
            queryPayResult();
        }
    }
}
