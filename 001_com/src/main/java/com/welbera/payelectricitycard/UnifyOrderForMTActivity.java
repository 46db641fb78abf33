/*
 * Completes an unfinished electricity-card purchase order with a card reader and two web services.
 * The card reader is opened through GARRETIA. The card's identity, a random number and five data
 * files are read and sent to a query service, and the order's payment state is then checked. Once
 * the order is paid, write data is fetched from a confirm service and written back to the card.
 * Card steps are chained through onApdu: each step stores its kind with
 * ApduUnifyCommandType.setType before sendCommand, and the reply is dispatched on that stored
 * kind. Server replies arrive in OnResultStr and failures in OnResultErr, keyed by request code.
 * Values from earlier steps (serial, random number, file text, keys, write payloads) are kept in
 * fields and read by later steps.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretia.Common;
import com.garretia.GARRETIA;
import com.lanvilio.umspay.util.Utils;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UnfinishOrder;
import com.welbera.payelectricitycard.entity.UnifyBuyElecConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyElecQueryResponse;
import com.welbera.payelectricitycard.hxbjums.ApduUnifyCommandType;
import com.welbera.payelectricitycard.hxbjums.IcCardResultData;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.payelectricitycard.util.UnionPayUtils;
import com.welbera.util.Util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one reader object, created in onCreate and released either after the last card
 * write succeeds or in onDestroy. The class receives both the reader callbacks and the button
 * clicks.
 */
public class UnifyOrderForMTActivity extends BaseCardActivity implements GARRETIA.GARRETIACallback, View.OnClickListener {
    String deviceId = "";
    Button openDeviceButton;
    private Button payButton;
    private Button cardButton;
    private EditText amountEdit;
    Button cancelButton;
    RelativeLayout stepOneLayout;
    RelativeLayout stepTwoLayout;
    ImageView cardIcon1;
    ImageView cardIcon2;
    ImageView cardIcon3;
    ImageView cardIcon4;
    ProgressBar cardProgress;
    ProgressBar queryProgress;
    private ProgressBar stepProgress;
    private TextView statusText;
    TextView promptTextA;
    TextView detailText;
    RelativeLayout payLayout;
    private Button backButton;
    private TextView customerNoText;
    private TextView customerNameText;
    private TextView amountText;
    private TextView meterReadingText;
    private TextView countText;
    private TextView balanceText;
    private Context mContext;
    GARRETIA garretiaDevice;
    private Button faceButton;
    TextView titleText;
    private String areaCode = "";
    private String cardAreaName = "";
    private String merchantId = "";
    private String termId = "";
    /**
     * Replaced in loadAreaConfig by the list from AreaListUtil.getConsAreaList(). Its items are
     * cast to SelectData when the saved area code is looked up.
     */
    private ArrayList areaList = new ArrayList();
    /**
     * Hex text of the power-on reply with its first ten characters dropped. It is sent as
     * cardSerialNo in the confirm request.
     */
    private String cardSerialNo = "";
    private String cardInfoData = "";
    /**
     * Written by both random-number steps. The write-phase value replaces the read-phase one and
     * is sent to the confirm service, then appended to the internal authentication command.
     */
    private String cardRandomNo = "";
    private boolean dirSelectRetried = false;// 目录打开是否已重试
    /**
     * Set from a successful confirm reply. Key 1 is compared with the start of the internal
     * authentication reply, and keys 2 and 3 are appended to the two later authentication
     * commands.
     */
    private String encryptKey1 = "";
    private String encryptKey2 = "";
    private String encryptKey3 = "";
    /**
     * Hex text of the card files, read in order EF1 to EF5. All five are sent to the query
     * service, and file5Data also decides whether the query reply is acted on.
     */
    private String file1Data = "";
    private String file2Data = "";
    private String file3Data = "";
    private String file4Data = "";
    private String file5Data = "";
    /**
     * Taken from the query reply. consNo and orderNo form the pay order number, while batchNo,
     * consNo and meterId go into the confirm request.
     */
    private String orderNo = "";
    private String batchNo = "";
    private String consNo = "";
    private String meterId = "";
    /**
     * Taken from the order status reply and sent as bankAcctDate in the confirm request.
     */
    private String liqDate = "";
    /**
     * Both are parsed out of the pay-order reply in OnResultStr case 3.
     */
    private String tranId = "";
    private String orderDate = "";
    /**
     * Payloads from a successful confirm reply, each appended to one write command in the chain
     * that starts after external authentication.
     */
    private String desEncData = "";
    private String ef5Data = "";
    private String ef1WriteData = "";
    private String ef3Part1WriteData = "";
    private String ef3Part2WriteData = "";
    private String ef4Part1WriteData = "";
    private String ef4Part2WriteData = "";
    private SharedPreferences sp;
    private Dialog alertDialog;
    private RelativeLayout extraLayout;
    TextView hintText;
    private TextView maxAmountText;
    private TextView minAmountText;
    private TextView tipText;
    /**
     * Limit strings from the query reply; they are parsed as integers and divided by 100 for the
     * pay-button check. They stay null until a query reply with pay date "1" arrives, so the pay
     * check fails before that.
     */
    private String maxYuan;
    private String minYuan;
    /**
     * Read from the "order" intent extra. Its pay order number and channel drive the status query,
     * and its number and amount feed the confirm request, so it must be non-null once the card has
     * been read.
     */
    UnfinishOrder unfinishedOrder;
    /**
     * From the "bucardflag" extra. When true, the status query runs without comparing the card's
     * consNo with the saved "defconsno".
     */
    private boolean buCardFlag = false;
    /**
     * Registered in onCreate for the "CHANGE_UNIFY_AREACODE" action and unregistered in onDestroy.
     */
    BroadcastReceiver changeAreaReceiver = new UnifyOrderForMTActivityClosure(this);
    /**
     * Set to true at a single point: after the final card write succeeds. onPowerOffIcc closes and
     * frees the reader only while this is true, so power-offs from the error paths leave the
     * reader open.
     */
    boolean powerOffPending = false;
    int verifyPass = 0;
    /**
     * Passed to parseVerifyMessage when a result of type 4 arrives.
     */
    Handler verifyHandler = new UnifyOrderForMTActivityClosure2(this);
    /**
     * Amount in fen as a decimal string, built from the whole-yuan input by the pay button.
     */
    private String payAmount = "0";
    /**
     * Both stay -1 until the pay button parses the limits; the toast for a rejected amount prints
     * whatever values they hold.
     */
    private int maxAmount = -1;
    private int minAmount = -1;
    /**
     * queryCount starts at 1 and maxQueryCount is 2, so a "still paying" status (state "6")
     * triggers exactly one extra status query before the flow stops with a message.
     */
    private int queryCount = 1;
    private int maxQueryCount = 2;
    NumberFormat percentFormat;
    /**
     * Every status update is posted here with a code. Code 0 goes with each sent command, 1 comes
     * from appendLog and postLog, 3 from showError and postError, and 4 from showWarning. Code 2
     * is paired with 6 (read phase) or 7 (write phase), both carrying a rising step number as a
     * string.
     */
    Handler messageHandler = new UnifyOrderForMTActivityClosure5(this);

    /**
     * Lets code outside this class post text with code 1, the same code appendLog uses.
     */
    static void postLog(UnifyOrderForMTActivity activity, String s) {
        Handler handler = activity.messageHandler;
        handler.sendMessage(handler.obtainMessage(1, s));
    }

    /**
     * Lets code outside this class post text with code 3, the same code showError uses.
     */
    static void postError(UnifyOrderForMTActivity activity, String s) {
        Handler handler = activity.messageHandler;
        handler.sendMessage(handler.obtainMessage(3, s));
    }

    /**
     * Returns s unchanged; the activity argument is not read.
     */
    static String access$3200(UnifyOrderForMTActivity activity, String s) {
        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown, which spans the whole card and
        // network exchange.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_card);
        mContext = this;
        stepOneLayout = (RelativeLayout) findViewById(R.id.ryt_recharge_container_one);
        stepTwoLayout = (RelativeLayout) findViewById(R.id.ryt_recharge_container_two);
        // Only step one is visible at start; step two is never made visible anywhere in this
        // class.
        stepOneLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.INVISIBLE);

        this.openDeviceButton = ((Button) findViewById(R.id.btn_vacInit_return));
        this.openDeviceButton.setOnClickListener(this);
        this.payButton = ((Button) findViewById(R.id.btn_inquiry));
        this.payButton.setOnClickListener(this);
        this.cancelButton = ((Button) findViewById(R.id.btn_card_cancel));
        this.cancelButton.setOnClickListener(this);
        this.payLayout = ((RelativeLayout) findViewById(R.id.ryt_pay_info_two));

        // At start only the open-device button shows; the pay area and cancel button appear later.
        openDeviceButton.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        this.cardButton = ((Button) findViewById(R.id.btn_card_unionpay));
        setFaceIcon("smile");

        this.faceButton = ((Button) findViewById(R.id.btn_satisfaction));
        this.faceButton.setTag(Integer.valueOf(5));
        this.faceButton.setOnClickListener(this);

        this.amountEdit = ((EditText) findViewById(R.id.edt_compensation));
        this.titleText = ((TextView) findViewById(R.id.txt_nts_title));
        this.cardIcon1 = ((ImageView) findViewById(R.id.img_nfc_icon1));
        this.cardIcon2 = ((ImageView) findViewById(R.id.img_nfc_icon2));
        this.cardIcon3 = ((ImageView) findViewById(R.id.img_nfc_icon3));
        this.cardIcon4 = ((ImageView) findViewById(R.id.img_nfc_icon4));

        this.cardProgress = ((ProgressBar) findViewById(R.id.prg_card_progressBar));
        // Bounds: 50 for the card bar, 100 for the query bar and 3 for the step bar. The step bar
        // is set to 1 after the pay order reply and to 3 when the order status reports state "8".
        this.cardProgress.setMax(50);

        this.queryProgress = ((ProgressBar) findViewById(R.id.prg_query_progressBar));
        this.queryProgress.setMax(100);
        this.stepProgress = ((ProgressBar) findViewById(R.id.pb_step));
        this.stepProgress.setMax(3);


        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMinimumFractionDigits(0);

        this.backButton = ((Button) findViewById(R.id.btn_return_home));
        this.backButton.setOnClickListener(this);

        this.promptTextA = ((TextView) findViewById(R.id.txt_staff_hint));
        this.promptTextA.setText("");
        this.detailText = ((TextView) findViewById(R.id.txt_prompt));
        this.detailText.setText("");
        this.hintText = ((TextView) findViewById(R.id.hint_txt));
        this.hintText.setTextSize(14.0F);
        this.hintText.setText("");
        this.statusText = ((TextView) findViewById(R.id.txt_if_connect));
        this.statusText.setText("");
        this.customerNoText = ((TextView) findViewById(R.id.client_money_name));
        this.customerNoText.setText("");
        this.customerNameText = ((TextView) findViewById(R.id.name));
        this.customerNameText.setText("");
        this.amountText = ((TextView) findViewById(R.id.client_money));
        this.amountText.setText("");
        this.meterReadingText = ((TextView) findViewById(R.id.metertype));
        this.meterReadingText.setText("");
        this.countText = ((TextView) findViewById(R.id.money_nums_last));
        this.countText.setText("");
        this.balanceText = ((TextView) findViewById(R.id.until_lockingDate));
        this.balanceText.setText("");

        this.maxAmountText = ((TextView) findViewById(R.id.txt_max_info));
        this.minAmountText = ((TextView) findViewById(R.id.txt_min_info));
        this.tipText = ((TextView) findViewById(R.id.txt_over_tip));

        this.extraLayout = ((RelativeLayout) findViewById(R.id.rlt_extra));

        // Must run after backButton is found, because it sets that button's text. It must also run
        // before the reader setup, because it assigns sp, which is read two lines later.
        loadAreaConfig();

        // The reader reports every result back through the GARRETIACallback methods of this
        // activity.
        this.garretiaDevice = new GARRETIA(this);
        this.garretiaDevice.setCallBack(this);

        // Slow mode is turned on only when the "frequency" preference is stored as false; when the
        // key is absent the default true keeps normal speed.
        if (!sp.getBoolean("frequency", true))
            this.garretiaDevice.setSlowMode(true);
        IntentFilter filter1 = new IntentFilter("CHANGE_UNIFY_AREACODE");
        registerReceiver(this.changeAreaReceiver, filter1);

        // Both extras are read once here and used later by the query and status-reply handlers.
        unfinishedOrder = (UnfinishOrder) getIntent().getSerializableExtra("order");
        buCardFlag = getIntent().getBooleanExtra("bucardflag", false);
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        if (this.changeAreaReceiver != null)
            unregisterReceiver(this.changeAreaReceiver);
        // free() runs only when closeDevice() reports true; otherwise the reader object is left as
        // is.
        if (this.garretiaDevice != null && this.garretiaDevice.closeDevice())
            this.garretiaDevice.free();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Opening the reader starts the chain: readDeviceID replies through onReadDeviceID, which
        // starts device verification. If openDevice returns false, nothing else happens.
        if (this.openDeviceButton == view) {
            if (this.garretiaDevice.openDevice())
                this.garretiaDevice.readDeviceID(10);
        } else if (this.payButton == view) {
            this.promptTextA.setText("");
            this.detailText.setText("");
            // Turns whole yuan into fen by appending "00". For example, "30" becomes "3000".
            // Non-integer input only shows a toast, and no pay order is sent.
            try {
                this.payAmount = (Integer.parseInt(this.amountEdit.getText().toString()) + "00");
            } catch (Exception e) {
                Toast.makeText(this.mContext, "请输入正确金额", Toast.LENGTH_SHORT).show();
                return;
            }
            // isDigit becomes true only when every parse succeeds and the amount is in range; any
            // exception leaves it false.
            boolean isDigit = false;
            try {
                // amount is the entered whole yuan again, because "00" was appended before. Both
                // limits are divided by 100, and the lower limit is exclusive.
                int amount = Integer.parseInt(this.payAmount) / 100;
                maxAmount = Integer.parseInt(maxYuan) / 100;
                minAmount = Integer.parseInt(minYuan) / 100;
                // Example: minYuan "1000" and maxYuan "500000" give minAmount 10 and maxAmount
                // 5000, so inputs 11 through 5000 pass and 10 is rejected.
                if (amount < minAmount + 1 || amount > maxAmount) {
                    isDigit = false;
                } else {
                    isDigit = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isDigit) {
                // The toast prints the same bounds the check used, minAmount + 1 and maxAmount.
                Toast.makeText(this.mContext, "所选金额必须在" + (minAmount + 1) + "元和" + maxAmount + "元之间", Toast.LENGTH_SHORT).show();
            } else {
                LinkedHashMap params = new LinkedHashMap();
                // The pay order number is consNo and orderNo from the query reply joined by "-".
                params.put("payOrderNo", consNo + "-" + orderNo);
                params.put("payAmt", payAmount);
                params.put("merId", merchantId);
                params.put("merTermId", termId);
                String urlStr = app.umsPayWebservicesUrl + "getUmsPayData.do";
                // Request code 3: the reply is handled in OnResultStr case 3. OnResultErr has no
                // case for 3, so a failure there is ignored.
                this.requestPost(urlStr, params, 3);

                // After the order is sent, the open-device button hides and the pay area shows.
                stepOneLayout.setVisibility(View.VISIBLE);
                stepTwoLayout.setVisibility(View.INVISIBLE);
                openDeviceButton.setVisibility(View.INVISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
            }
        } else if (this.cancelButton == view) {
            this.finish();
        } else if (this.backButton == view) {
            this.finish();
        }
    }

    @Override
    public void onError(int errCode) {
        // Maps reader error codes to text. Codes -601 and -101 are posted as prompts (code 4) and
        // return early. Code 40 posts an extra error line first, and an unknown code is shown with
        // its number and returns. Every other listed code falls through to a single error post at
        // the end.
        String errorStr = "";
        switch (errCode) {
            case -1002:
                errorStr = "(-1002)--设备返回的命令字不匹配";
                break;
            case -1001:
                errorStr = "(-1001)--设备返回数据过短或格式错误";
                break;
            case -602:
                errorStr = "设备未连接或未插卡";
                break;
            case -601:
                messageHandler.sendMessage(messageHandler.obtainMessage(4, "(-601)--接收数据超时或接收数据错误"));
                return;
            case -102:
                errorStr = "(-102)--音频初始化失败";
                break;
            case -101:
                messageHandler.sendMessage(messageHandler.obtainMessage(4, "(-101)--设备未打开，请打开设备"));
                return;
            default:
                // The nested switches only group the codes; a code matched at none of the three
                // levels ends in the unknown-code branch.
                switch (errCode) {
                    case 40:
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, "音频未连接或读头复位"));
                        errorStr = "接收过程出现错误";
                        break;
                    case 66:
                        errorStr = "设备未通过验证，请先验证设备";
                        break;
                    case 69:
                        errorStr = "写/读识别码过长";
                        break;
                    case 71:
                        errorStr = "Ic卡未上电";
                        break;
                    case 78:
                        errorStr = "操作设备失败，请重新上电再操作，或者检查电池";
                        break;
                    default:
                        switch (errCode) {
                            case -2003:
                            case -2002:
                                errorStr = "接收通讯超时，未连接读头或未插卡";
                                break;
                            case -2001:
                                errorStr = "接收过程出现错误";
                                break;
                            default:
                                showError("(" + String.valueOf(errCode) + ")" + "未知错误");
                                return;
                        }
                        break;
                }
                break;
        }
        messageHandler.sendMessage(messageHandler.obtainMessage(3, errorStr));
    }

    @Override
    public void OnResultErr(int requestCode) {
        // Handles a failed server request by its request code. Codes 0 and 25 open a retry dialog
        // of type 0 or 5, codes 2 and 4 post an error and power the card off, and code 6 only
        // powers it off. Any other code is ignored.
        int dialogType;
        statusText.setText("");
        switch (requestCode) {
            case 0:
                dialogType = 0;
                break;
            case 2:
                messageHandler.sendMessage(messageHandler.obtainMessage(3, "销账失败"));
                if (garretiaDevice == null) return;
                // powerOffPending is still false here, so onPowerOffIcc will not close the reader.
                garretiaDevice.powerOffIcc();
                return;
            case 4:
                messageHandler.sendMessage(messageHandler.obtainMessage(3, "购电请求服务器返回异常，请稍后重试"));
                if (garretiaDevice == null) return;
                garretiaDevice.powerOffIcc();
                return;
            case 6:
                if (garretiaDevice == null) return;
                garretiaDevice.powerOffIcc();
                return;
            case 25:
                dialogType = 5;
                break;
            default:
                return;
        }

        // The dialog type is handed to both buttons' listeners in createRetryDialog; tapping
        // outside the dialog dismisses it.
        alertDialog = createRetryDialog(dialogType);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public void OnResultStr(String resultStr, int resultType) {
        // The base class sees every result first; type 4 is then routed to parseVerifyMessage.
        super.OnResultStr(resultStr, resultType);
        switch (resultType) {
            case 4:
                parseVerifyMessage(resultStr, verifyHandler);
                break;

            case 3://支付请求
                // Everything from the last "|" onward is dropped before splitting. Example:
                // "A|12345678901|T1|X" becomes "A|12345678901|T1", giving tranId "T1" and
                // orderDate "12345678".
                resultStr = resultStr.substring(0, resultStr.lastIndexOf("|"));
                String[] temp = resultStr.split("\\|");
                tranId = temp[2];
                Log.d("debug", "tranId：" + tranId);
                // The reply needs at least three fields after the cut, and its second field needs
                // at least eight characters.
                orderDate = temp[1].substring(0, 8);

                this.appendLog("支付请求报文：" + resultStr + "\n" + "支付流水：" + tranId + "\n" + "订单日期：" + orderDate + "\n");

                Utils.setPackageName(getPackageName());

                messageHandler.sendMessage(messageHandler.obtainMessage(2, "50"));
                statusText.setText("下单成功");
                messageHandler.sendMessage(messageHandler.obtainMessage(6, "50"));
                // Marks the first of three steps once a pay order has been placed.
                stepProgress.setProgress(1);
                break;

            case 0://购电信息查询响应
                // Success is signalled by "0000" in the value read through getBalance; anything
                // else shows the reply's message as an error.
                UnifyBuyElecQueryResponse buyElecQueryResponse = UnionPayJsonParse.parseBuyElecQueryResponse(resultStr);
                if (!"0000".equals(buyElecQueryResponse.getBalance())) {
                    appendLog(buyElecQueryResponse.getMessage() + "");
                    showError(buyElecQueryResponse.getMessage() + "");
                    return;
                }
                // "[0]*" matches an empty string or one made only of zeros. For example, "000000"
                // counts as empty and "000100" does not.
                boolean ef5Empty = Pattern.matches("[0]*", file5Data);
                // Only pay date "1" with a non-empty EF5 proceeds. Pay date "1" with an all-zero
                // EF5 matches neither branch, and nothing more happens for this reply.
                if ("1".equals(buyElecQueryResponse.getPayDate()) && !ef5Empty) {
                    orderNo = buyElecQueryResponse.getOrderSerial();
                    // The customer fields shown on screen have "F" padding, or spaces for the
                    // name, removed; the stored fields below keep the raw values.
                    customerNoText.setText(UnionPayUtils.replaceText(buyElecQueryResponse.getMeterNo(), "F", ""));
                    customerNameText.setText(UnionPayUtils.replaceText(buyElecQueryResponse.getTradeNo(), " ", ""));
                    amountText.setText(buyElecQueryResponse.getOrderNo() + " 元");
                    meterReadingText.setText(UnionPayUtils.replaceText(buyElecQueryResponse.getPayTime(), "F", ""));
                    countText.setText(buyElecQueryResponse.getPayAmount() + " 次");
                    balanceText.setText(buyElecQueryResponse.getConsNo() + " 元");
                    // These values are kept for the pay order and the confirm request.
                    batchNo = buyElecQueryResponse.getAddress();
                    consNo = buyElecQueryResponse.getMeterNo();
                    meterId = buyElecQueryResponse.getPayTime();
                    // The limits come from getStatus and getCode; the pay button later reads them
                    // as integers.
                    maxYuan = buyElecQueryResponse.getStatus();
                    minYuan = buyElecQueryResponse.getCode();
                    this.appendLog("客户编号：" + UnionPayUtils.replaceText(buyElecQueryResponse.getMeterNo(), "F", "") + "\n" + "客户名称：" + UnionPayUtils.replaceText(buyElecQueryResponse.getTradeNo(), " ", "") + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "47"));
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "47"));

                    // The lower label adds 1 to match the exclusive check. For example, minYuan
                    // "1000" is shown as "11元".
                    minAmountText.setText(Integer.parseInt(minYuan) / 100 + 1 + "元");
                    maxAmountText.setText(Integer.parseInt(maxYuan) / 100 + "元");
                    tipText.setVisibility(View.GONE);
                    extraLayout.setVisibility(View.GONE);

                    cardIcon2.setImageResource(R.drawable.icon_card_cpu_ok);

                    // With buCardFlag set, the card goes straight to the order status query, whose
                    // reply comes back as result type 25.
                    if (buCardFlag) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(1, "订单查询"));
                        queryUmsPayData(unfinishedOrder.getPayOrderNo(), unfinishedOrder.getPayChannel());
                    } else {
                        // The saved "defconsno" value, held in a local named defAreaCode, must
                        // equal the card's consNo. A mismatch stops the flow with an error.
                        String defAreaCode = sp.getString("defconsno", "");
                        if (consNo.equals(defAreaCode)) {
                            queryUmsPayData(unfinishedOrder.getPayOrderNo(), unfinishedOrder.getPayChannel());
                        } else {
                            messageHandler.sendMessage(messageHandler.obtainMessage(3, "您所使用的电卡与未办结订单电卡不一致，请插入对应的电卡进行处理。"));
                        }
                    }

                } else if ("0".equals(buyElecQueryResponse.getPayDate())) {
                    // Pay date "0" shows the reply's message as a prompt instead of an error.
                    appendLog(buyElecQueryResponse.getMessage());
                    showWarning(buyElecQueryResponse.getMessage());
                }

                break;

            case 2: {//购电确认响应
                // If the JSON fails to parse, code, data and msg stay empty. The check below then
                // fails too, so showError gets an empty message right after the "销账失败" error.
                String code = "";
                String data = "";
                String msg = "";
                try {
                    JSONObject object = new JSONObject(resultStr);
                    code = object.optString("code");
                    data = object.optString("data");
                    msg = object.optString("msg");
                } catch (JSONException e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "销账失败"));
                    e.printStackTrace();
                }
                if (!code.equals("0000")) {
                    statusText.setText("");
                    showError(msg);
                    return;
                }

                // A second success check, on getOrderNo, decides whether the card may be written.
                UnifyBuyElecConfirmResponse buyElecConfirmResponse = UnionPayJsonParse.parseBuyElecConfirmResponse(data);
                if ("0000".equals(buyElecConfirmResponse.getOrderNo())) {
                    // All keys and payloads are stored before any write command is sent; the
                    // onApdu write steps read them from these fields.
                    encryptKey1 = buyElecConfirmResponse.getCardNo();
                    encryptKey2 = buyElecConfirmResponse.getWriteStatus();
                    encryptKey3 = buyElecConfirmResponse.getPayTime();
                    desEncData = buyElecConfirmResponse.getPayAmount();
                    ef5Data = buyElecConfirmResponse.getPayStatus();
                    ef1WriteData = buyElecConfirmResponse.getQueryTime();
                    ef3Part1WriteData = buyElecConfirmResponse.getCustName();
                    ef3Part2WriteData = buyElecConfirmResponse.getCustNo();
                    ef4Part1WriteData = buyElecConfirmResponse.getElecAddr();
                    ef4Part2WriteData = buyElecConfirmResponse.getOrgNo();
                    this.appendLog("加密数1：" + encryptKey1 + "\n" + "加密数2：" + encryptKey2 + "\n" + "加密数3：" + encryptKey3 + "\n");
                    statusText.setText("销账返回");

                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "57"));
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "57"));

                    // Starts the write chain. The type is set before the send because onApdu
                    // dispatches on it.
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeInternalAuth);
                    // The command ends with the write-phase random number, the same value the
                    // confirm request carried.
                    String commandStr = "0088000108" + cardRandomNo;
                    sendCommand(commandStr);
                } else {
                    statusText.setText("");
                    appendLog("购电失败：" + buyElecConfirmResponse.getErrorMsg());
                    showWarning(buyElecConfirmResponse.getErrorMsg());
                }
                break;
            }

            case 25: {//订单状态查询响应
                // getString throws when a key is missing, unlike optString in the confirm branch,
                // so a missing code or msg ends in showError("").
                JSONObject object;
                String code;
                String msg;
                try {
                    object = new JSONObject(resultStr);
                    code = object.getString("code");
                    msg = object.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError("");
                    return;
                }
                if (code.equals("0000")) {
                    String state;
                    try {
                        JSONObject data = object.getJSONObject("data");
                        state = data.getString("state");
                        liqDate = data.getString("liqDate");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError("" + msg);
                        return;
                    }
                    // State "8" moves on to writing. The step bar is set to 3, the retry flag is
                    // reset, and the card directory is selected again for the write phase.
                    if (state.equals("8")) {
                        stepProgress.setProgress(3);
                        cardIcon3.setImageResource(R.drawable.ic_step_paid);
                        messageHandler.sendMessage(messageHandler.obtainMessage(2, "53"));
                        messageHandler.sendMessage(messageHandler.obtainMessage(7, "53"));
                        setFaceIcon("smile");
                        ApduUnifyCommandType.setType(ApduUnifyCommandType.typeSelectDirForWrite);
                        dirSelectRetried = false;
                        sendCommand("00A4000002DF01");
                        return;
                    }
                    if (state.equals("6")) {
                        // the order is still being paid: query again a limited number of times
                        if (queryCount >= maxQueryCount) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(3, "该订单正在支付中，请在我的订单中处理该订单"));
                            return;
                        }
                        queryUmsPayData(unfinishedOrder.getPayOrderNo(), unfinishedOrder.getPayChannel());
                        queryCount++;
                        return;
                    }
                    // Any state other than "8" or "6" shows the reply's message as an error.
                    showError("" + msg);
                    System.out.println("====000=====" + state + ":" + msg);
                    return;
                }
                // A non-"0000" code is both logged and shown.
                appendLog(msg);
                showError(msg);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onPowerOnIcc(byte[] resultData) {
        promptTextA.setText("");
        detailText.setText("");
        // The reply's hex text must be at least ten characters long; the rest, after the first
        // five bytes, becomes the serial.
        this.cardSerialNo = Util.BytesToString(resultData).substring(10);
        appendLog("电卡序列号:\n" + cardSerialNo);
        statusText.setText("读取电卡序列号");
        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(2, "5"));
        messageHandler.sendMessage(messageHandler.obtainMessage(6, "5"));
        // The retry flag is reset before the first command, so each power-on allows one
        // directory-select retry again.
        ApduUnifyCommandType.setType(ApduUnifyCommandType.typeReadCardInfo);
        String commandStr = "00B09F0580";
        dirSelectRetried = false;
        sendCommand(commandStr);
    }

    @Override
    public void onPowerOffIcc() {
        // Only the power-off requested after a successful final write closes and frees the reader.
        if (powerOffPending) {
            this.garretiaDevice.closeDevice();
            this.garretiaDevice.free();
            messageHandler.sendMessage(this.messageHandler.obtainMessage(1, "关闭成功"));
        }
    }

    @Override
    public void onDownloadKey() {
    }

    @Override
    public void onReadDeviceID(byte[] response) {
        // The first four hex characters (two bytes) are dropped before the id goes to
        // gouDianVerify.
        this.deviceId = Common.ToHex(response).substring(4);
        gouDianVerify(deviceId);
    }

    @Override
    public void onReadVersion(byte[] response) {
    }

    @Override
    public void onSetTimeout() {
    }

    @Override
    public void onWriteDeviceID() {
    }

    @Override
    public void onApdu(byte[] response) {
        String authResult;
        // Dispatches on the type stored before the last sendCommand, not on anything in the reply.
        // A success sets the next type and sends the next command, while any failure posts an
        // error and ends the chain.
        int cmdType = ApduUnifyCommandType.getType();
        // The read-phase steps use isSuccess and getData. The write-phase steps instead compare
        // the whole reply hex with "9000", so those replies must carry nothing but the status
        // word.
        IcCardResultData resultData = new IcCardResultData(response);
        String commandStr;
        switch (cmdType) {
            case 1: // typeReadCardInfo
                if (resultData.isSuccess()) {
                    byte[] resultSet = resultData.getData();
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "10"));
                    statusText.setText("读取电卡识别信息");
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "10"));
                    cardInfoData = Util.BytesToString(resultSet);
                    appendLog("读取电卡识别数据成功\n" + "data:" + cardInfoData + "\n");
                    // The read chain then runs: select directory, random number, EF1 to EF5, then
                    // submitCardFiles.
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeSelectDir);
                    commandStr = "00A4000002DF01";
                    sendCommand(commandStr);
                } else {
                    authResult = "" + "读取电卡识别数据失败：";
                    appendLog(authResult + resultData.getStatusWord() + "\n");
                    messageHandler.sendMessage(this.messageHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            // When the directory select fails, it is sent once more; a second failure ends the read.
            case 2: // typeSelectDir
                if (resultData.isSuccess()) {
                    authResult = Util.BytesToString(response);
                    appendLog("目录打开状态：" + authResult + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "15"));
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "15"));
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeRandom);
                    commandStr = "0084000008";
                    sendCommand(commandStr);
                } else if (!dirSelectRetried) {
                    dirSelectRetried = true;
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeSelectDir);
                    commandStr = "00A4000002DF01";
                    sendCommand(commandStr);
                } else {
                    appendLog("目录打开失败：" + resultData.getStatusWord() + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 3: // typeRandom
                if (resultData.isSuccess()) {
                    byte[] retData = resultData.getData();
                    // This read-phase random number is later replaced by the one read in the write
                    // phase.
                    cardRandomNo = Util.BytesToString(retData);
                    appendLog("读取随机数成功\n" + "data:" + cardRandomNo + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "20"));
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "20"));


                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeReadEf1);
                    commandStr = "00B0810000";
                    sendCommand(commandStr);
                } else {
                    authResult = "" + "读取随机数失败";
                    appendLog(authResult + resultData.getStatusWord() + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 4: // typeReadEf1
                if (resultData.isSuccess()) {
                    byte[] retData = resultData.getData();
                    file1Data = Util.BytesToString(retData);
                    appendLog("读取EF1成功\n" + "data:" + file1Data + "\n");
                    statusText.setText("读取电卡信息1");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "25"));
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "25"));

                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeReadEf2);
                    commandStr = "00B0820000";
                    sendCommand(commandStr);
                } else {
                    authResult = "" + "读取EF1失败：";
                    appendLog(authResult + resultData.getStatusWord() + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 5: // typeReadEf2
                if (resultData.isSuccess()) {
                    byte[] retData = resultData.getData();
                    file2Data = Util.BytesToString(retData);
                    Log.d("debug", "ef2 number:" + file2Data);
                    // Takes the last four hex characters, so EF2 must hold at least four
                    // characters.
                    String keyNumber = file2Data.substring(file2Data.length() - 4, file2Data.length());

                    appendLog("读取EF2成功\n" + "data:" + file2Data + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "30"));
                    statusText.setText("读取电卡信息2");
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "30"));

                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeReadEf3);
                    commandStr = "00B0830080";

                    sendCommand(commandStr);
                } else {
                    authResult = "" + "读取EF2失败：";
                    appendLog(authResult + resultData.getStatusWord() + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 6: // typeReadEf3
                if (resultData.isSuccess()) {
                    byte[] retData = resultData.getData();
                    file3Data = Util.BytesToString(retData);
                    appendLog("读取EF3成功\n" + "data:" + file3Data + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "35"));
                    statusText.setText("读取电卡信息3");
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "35"));

                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeReadEf4);
                    commandStr = "00B0840080";
                    sendCommand(commandStr);
                } else {
                    authResult = "" + "读取EF3失败：";
                    appendLog(authResult + resultData.getStatusWord() + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 7: // typeReadEf4
                if (resultData.isSuccess()) {
                    byte[] retData = resultData.getData();
                    file4Data = Util.BytesToString(retData);
                    appendLog("读取EF4成功\n" + "data:" + file4Data + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "40"));
                    statusText.setText("读取电卡信息4");
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "40"));

                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeReadEf5);
                    commandStr = "00B0850000";
                    sendCommand(commandStr);
                } else {
                    authResult = "" + "读取EF4失败：";
                    appendLog(authResult + resultData.getStatusWord() + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 8: // typeReadEf5
                if (resultData.isSuccess()) {
                    byte[] retData = resultData.getData();
                    file5Data = Util.BytesToString(retData);
                    appendLog("读取EF5成功\n" + "data:" + file5Data + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "45"));
                    statusText.setText("购电信息查询");
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, "45"));

                    // The read phase ends with the query request; the flow continues in
                    // OnResultStr case 0.
                    submitCardFiles();
                } else {
                    authResult = "" + "读取EF5失败：";
                    appendLog(authResult + resultData.getStatusWord() + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 9: // typeInternalAuth
                String authResponse = Util.BytesToString(response);
                // The first 16 hex characters (eight bytes) of the reply, or the whole reply if
                // shorter, must equal encryptKey1 from the confirm reply.
                String des1 = authResponse.length() >= 16 ? authResponse.substring(0, 16) : authResponse;
                if (encryptKey1.equals(des1)) {
                    appendLog("电卡身份认证成功：" + des1 + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "58"));
                    statusText.setText("电卡身份认证");
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "58"));
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeWriteAuth);
                    // The next two steps each append a key from the confirm reply and require the
                    // exact reply "9000".
                    commandStr = "0082000308" + encryptKey2;
                    sendCommand(commandStr);
                } else {
                    authResult = ("电卡身份认证失败：" + des1 + "\n");
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            case 11: // typeWriteAuth
                String des2 = Util.BytesToString(response);
                if ("9000".equals(des2)) {
                    appendLog("返写权限认证成功：" + des2 + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "60"));
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "60"));
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeExternalAuth);
                    commandStr = "0082000408" + encryptKey3;
                    sendCommand(commandStr);
                } else {
                    authResult = ("des2=" + des2);
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            case 12: // typeExternalAuth
                String des3 = Util.BytesToString(response);
                if ("9000".equals(des3)) {
                    appendLog("购电外部认证成功：" + des3 + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "65"));
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "65"));
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeWriteEf1);
                    // The first write after external authentication carries desEncData.
                    commandStr = "04d6810031" + desEncData;
                    sendCommand(commandStr);
                } else {
                    authResult = ("des3=" + des3);
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            case 13: // typeWriteEf1
                String ef1Status = Util.BytesToString(response);
                if ("9000".equals(ef1Status)) {
                    appendLog("ef1数据返写成功：" + ef1Status + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "70"));
                    statusText.setText("电卡数据返写1");
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "70"));
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeWriteEf3Part1);
                    // This step sets typeWriteEf3Part1 and sends ef1WriteData. Each following step
                    // likewise sends the next stored payload, ending with ef5Data under
                    // typeWriteEf2.
                    commandStr = "04d6830084" + ef1WriteData;
                    sendCommand(commandStr);
                } else {
                    authResult = ("ef1数据返写失败：" + ef1Status + "\n");
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            case 14: // typeWriteEf3Part1
                String ef3Part1Status = Util.BytesToString(response);
                if ("9000".equals(ef3Part1Status)) {
                    appendLog("ef3_1数据返写成功：" + ef3Part1Status + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "80"));
                    statusText.setText("电卡数据返写3");
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "80"));
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeWriteEf3Part2);
                    commandStr = "04d6838086" + ef3Part1WriteData;
                    sendCommand(commandStr);
                } else {
                    authResult = ("ef3_1数据返写失败：" + ef3Part1Status + "\n");
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            case 15: // typeWriteEf3Part2
                String ef3Part2Status = Util.BytesToString(response);
                if ("9000".equals(ef3Part2Status)) {
                    appendLog("ef3_2数据返写成功：" + ef3Part2Status + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "85"));
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "85"));
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeWriteEf4Part1);
                    commandStr = "04d6840084" + ef3Part2WriteData;
                    sendCommand(commandStr);
                } else {
                    authResult = ("ef3_2数据返写失败：" + ef3Part2Status + "\n");
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            case 16: // typeWriteEf4Part1
                String ef4Part1Status = Util.BytesToString(response);
                if ("9000".equals(ef4Part1Status)) {
                    appendLog("ef4_1数据返写成功：" + ef4Part1Status + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "90"));
                    statusText.setText("电卡数据返写4");
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "90"));

                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeWriteEf4Part2);
                    commandStr = "04d6848086" + ef4Part1WriteData;
                    sendCommand(commandStr);
                } else {
                    authResult = ("ef4_1数据返写失败：" + ef4Part1Status + "\n");
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            case 17: // typeWriteEf4Part2
                String ef4Part2Status = Util.BytesToString(response);
                if ("9000".equals(ef4Part2Status)) {
                    appendLog("ef4_2数据返写成功：" + ef4Part2Status + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "95"));
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "95"));
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeWriteEf5);
                    commandStr = "04d6850035" + ef4Part2WriteData;
                    sendCommand(commandStr);
                } else {
                    authResult = ("ef4_2数据返写失败：" + ef4Part2Status + "\n");
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            case 18: // typeWriteEf5
                String ef5Status = Util.BytesToString(response);
                if ("9000".equals(ef5Status)) {
                    appendLog("ef5数据返写成功：" + ef5Status + "\n");
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeWriteEf2);
                    // ef5Data goes out here under typeWriteEf2, so its reply is handled by case
                    // 19.
                    commandStr = "04d682000c" + ef5Data;
                    sendCommand(commandStr);
                } else {
                    authResult = "ef5数据返写失败：" + ef5Status + "\n";
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请点击下方确定按钮重试。"));
                }
                break;
            case 19: // typeWriteEf2
                String ef2Status = Util.BytesToString(response);
                if ("9000".equals(ef2Status)) {
                    appendLog("ef2数据返写成功：" + ef2Status + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "100"));
                    statusText.setText("写卡成功");
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "100"));
                    // After the last write the user is prompted to take the card to the meter.
                    messageHandler.sendMessage(messageHandler.obtainMessage(4, "请将电卡插入电表上电"));
                    // The flag must be set before the power-off, because onPowerOffIcc checks it
                    // to close and free the reader.
                    powerOffPending = true;
                    garretiaDevice.powerOffIcc();
                } else {
                    authResult = ("ef2数据返写失败：" + ef2Status + "\n");
                    appendLog(authResult);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            // Same one-retry rule as step 2, here for the write path.
            case 20: // typeSelectDirForWrite
                if (resultData.isSuccess()) {
                    appendLog("目录打开状态：" + Util.BytesToString(response) + "\n");
                    // The write phase restarts from the directory select, with progress codes
                    // moved to 7.
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "54"));
                    statusText.setText("打开电卡目录");
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "54"));
                    setFaceIcon("smile");
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeRandomForWrite);
                    commandStr = "0084000008";
                    sendCommand(commandStr);
                } else if (!dirSelectRetried) {
                    dirSelectRetried = true;
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.typeSelectDirForWrite);
                    commandStr = "00A4000002DF01";
                    sendCommand(commandStr);
                } else {
                    appendLog("目录打开失败：" + resultData.getStatusWord() + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;
            case 21: // typeRandomForWrite
                if (resultData.isSuccess()) {
                    byte[] retData = resultData.getData();
                    setFaceIcon("smile");
                    cardRandomNo = Util.BytesToString(retData);
                    System.out.println(System.currentTimeMillis() + "===randomNo:" + cardRandomNo);
                    appendLog("读取随机数成功\n" + "data:" + cardRandomNo + "\n");
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, "55"));
                    statusText.setText("销账");
                    messageHandler.sendMessage(messageHandler.obtainMessage(7, "55"));

                    final LinkedHashMap params = new LinkedHashMap();
                    params.put("areaCode", areaCode);
                    // traceNo is the part after the first "-" of the unfinished order number, so
                    // that number must contain at least one "-". For example, "C1-42" gives "42".
                    String[] temp = unfinishedOrder.getPayOrderNo().split("-");
                    params.put("traceNo", "" + temp[1]);
                    params.put("batchNo", "" + batchNo);
                    params.put("consNo", "" + consNo);
                    // The amount comes from the unfinished order, not from the pay button's amount
                    // field.
                    params.put("rcvAmt", "" + unfinishedOrder.getOrderPayMoney());
                    params.put("readCardInfo", "" + cardInfoData);
                    params.put("cardSerialNo", "" + cardSerialNo);
                    params.put("cardRandomNo", "" + cardRandomNo);
                    params.put("meterID", "" + meterId);
                    params.put("bankAcctDate", liqDate);

                    // Request code 2: the reply goes to OnResultStr case 2, and a failure goes to
                    // OnResultErr, which posts "销账失败" and powers the card off.
                    String urlStr = app.newPayUnifyWebservicesUrl + "getBuy2.do";
                    requestPost(urlStr, params, 2);
                } else {
                    String result = "" + "读取随机数失败" + resultData.getStatusWord() + "\n";
                    appendLog(result);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts the command text with code 0 before sending, so the log shows each command in send
     * order.
     */
    public void sendCommand(String commandStr) {
        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(0, commandStr));
        this.garretiaDevice.sendApdu(Common.HexToBytes(commandStr));
    }

    /**
     * The title, message and button labels are fixed; requestCode only reaches the two button
     * listeners.
     */
    private Dialog createRetryDialog(final int requestCode) {
        return new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前网络状态不稳定，请选择重试还是放弃本次操作")
                .setPositiveButton("重试", new UnifyOrderForMTActivityClosure4(this, requestCode))
                .setNegativeButton("放弃", new UnifyOrderForMTActivityClosure3(this, requestCode))
                .create();
    }

    /**
     * Request code 0: the reply goes to OnResultStr case 0, and a failure opens the retry dialog
     * of type 0. loginName comes from the saved "phonenum" preference, or "" if absent.
     */
    final void submitCardFiles() {
        LinkedHashMap params = new LinkedHashMap();
        params.put("areaCode", areaCode + "");
        params.put("file1", file1Data);
        params.put("file2", file2Data);
        params.put("file3", file3Data);
        params.put("file4", file4Data);
        params.put("file5", file5Data);
        params.put("loginName", sp.getString("phonenum", ""));
        String urlStr = app.newPayUnifyWebservicesUrl + "getQuery.do";
        this.requestPost(urlStr, params, 0);
    }

    /**
     * The second alternative is entirely optional, so "", "+" and "-" also match. For example,
     * "12.5" and ".5" match, while "1." does not.
     */
    public static boolean isNumeric(String str) {

        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");

        return pattern.matcher(str).matches();
    }

    /**
     * Must run before the GARRETIA setup in onCreate, because sp is assigned here and read right
     * after. It finds the merchant and terminal ids for the saved area code. When no area matches,
     * those fields stay "".
     */
    @SuppressLint("WorldWriteableFiles")
    final void loadAreaConfig() {
        // Mode 0 opens the preferences file as private to the app.
        this.sp = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 0);
        this.areaCode = sp.getString("areacodetype", "");
        areaList.clear();
        areaList = AreaListUtil.getConsAreaList();
        // The first item whose number equals the saved area code wins; without a match the name
        // and both ids stay "".
        for (int i = 0; i < areaList.size(); i++) {
            if (((SelectData) areaList.get(i)).getItemNo().equals(areaCode)) {
                cardAreaName = ((SelectData) areaList.get(i)).getItemName();
                merchantId = ((SelectData) areaList.get(i)).getItemMerId();
                termId = ((SelectData) areaList.get(i)).getItemMerTermId();
                Log.d("debug", "cardAreaName:" + areaList.get(i).toString());
                break;
            }
        }
        // With no matching area the label starts with " - ", because cardAreaName is still "".
        this.backButton.setText(cardAreaName + " - 智能卡购电");
    }

    private void showError(String log) {
        messageHandler.sendMessage(messageHandler.obtainMessage(3, log));
    }

    private void showWarning(String log) {
        messageHandler.sendMessage(messageHandler.obtainMessage(4, log));
    }


    /**
     * Maps a face name to a drawable for the card button.
     */
    final void setFaceIcon(String type) {
        Resources resources = getResources();

        Drawable draw = null;

        if ("smile".equals(type)) {
            draw = resources.getDrawable(R.drawable.face_smile);
        } else if ("cry".equals(type)) {
            draw = resources.getDrawable(R.drawable.face_cry);
        } else if ("ok".equals(type)) {
            draw = resources.getDrawable(R.drawable.face_ok);
        } else if ("run".equals(type)) {
            draw = resources.getDrawable(R.drawable.face_run);
        }

        // An unrecognised type leaves draw null, which clears the button background.
        cardButton.setBackgroundDrawable(draw);
    }

    /**
     * Posts with code 1, the same as the static postLog.
     */
    private void appendLog(String s) {
        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(1, s));
    }

}
