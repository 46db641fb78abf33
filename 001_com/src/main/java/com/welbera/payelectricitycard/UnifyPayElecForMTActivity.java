/*
 * Drives one prepaid electricity card purchase on an attached IC card reader, from reading the
 * card through payment to writing the bought value back to it. The read phase powers the card on
 * and runs a fixed chain of APDU commands through onApdu, then posts the five card files to a
 * server query. The pay form then places an order through one of two channels. Once the payment is
 * confirmed, the card is powered on again and a second APDU chain authenticates and rewrites it
 * with server data. Card callbacks, HTTP replies dispatched by request code, and several Handlers
 * all share the activity's fields as state.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.welbera.payelectricitycard.barcodescanner.ScalingScannerActivity;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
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
 * GARRETIA.GARRETIACallback brings reader events to this activity: power on and off, APDU replies,
 * the device ID and errors. The activity is also the click listener for its buttons and tells them
 * apart by identity in onClick.
 */
public class UnifyPayElecForMTActivity extends BaseCardActivity implements GARRETIA.GARRETIACallback, View.OnClickListener {

    Button btnBack;
    /**
     * 读卡按钮
     */
    Button btnReadDevice;
    /**
     * 缴费金额
     */
    EditText etAmount;
    TextView tvTitle;

    RelativeLayout layoutReadCard;
    RelativeLayout layoutPayForm;
    RelativeLayout layoutProgress;

    private Button btnUmsPay;
    /**
     * pos 缴费按钮
     */
    private Button btnPosPay;
    private Button btnPosPayAlt;

    ImageView ivStep1;
    ImageView ivStep2;
    ImageView ivStep3;
    ImageView ivStep4;

    ProgressBar progressBarCard;
    ProgressBar progressBarSubmit;
    ProgressBar progressBarStep;
    NumberFormat percentFormat;

    TextView tvMoney;
    TextView tvPayTip;
    TextView tvAmountHint;
    private TextView tvStatus;

    private TextView tvCustomerNo;
    private TextView tvCustomerName;
    private TextView tvArrears;
    private TextView tvAmountDue;
    private TextView tvTimes;
    private TextView tvAmount;
    TextView tvBalance;
    TextView tvDate;
    TextView tvPayResult;
    RelativeLayout layoutPayResult;
    /**
     *  帮助按钮
     */
    private Button helpButton;

    /**
     * 已选择的地区名称
     */
    private Button btnAreaTitle;

    /**
     * 保存已连接的iccard设备对象
     */
    GARRETIA garretiaDevice;

    /**
     * 确认对话框
     */
    private Dialog currentDialog;

    /**
     * 读卡设备ID
     */
    private String deviceId = "";

    private Button btnRetry;
    /**
     * 表情按钮
     */
    private Button btnFace;

    //当前地区代码
    private String areaCode = "";
    private String areaName = "";
    private String merId = "";
    private String merTermId = "";
    //合作商区域列表
    private ArrayList areaList = new ArrayList<>();

    /**
     * Assigned in initAreaInfo, which onCreate calls before it reads the frequency setting. The
     * read phase and submitPayRequest read the stored phone number from it, so nothing may use it
     * before initAreaInfo has run.
     */
    private SharedPreferences prefs;
    //是否是第一次上电读卡
    private boolean firstStep = true;

    /**
     * Taken from the power-on ATR and sent with both the order and the getBuy2 request. It is kept
     * across the second power-on, so both phases report the same card.
     */
    private String cardSerialNo = "";
    /**
     * Hex of the identification read made first after power-on, sent unchanged with the order and
     * with getBuy2.
     */
    private String readCardInfo = "";

    /**
     * The read-phase value is only logged. The write phase fetches a fresh number that is both
     * sent to getBuy2 and appended to the identity-authentication command, so those two uses
     * always share one power-on.
     */
    private String cardRandomNo = "";
    private boolean dirSelectRetried = false;// 目录打开是否已重试
    /**
     * Filled from the getBuy2 reply. encryptKey1 is compared with the card's identity reply, and
     * encryptKey2 and encryptKey3 are appended as hex to the two authentication commands that
     * follow it.
     */
    private String encryptKey1 = "";
    private String encryptKey2 = "";
    private String encryptKey3 = "";

    /**
     * Hex of the five card files from the read phase, posted to getQuery.do. An ef5Data made only
     * of zeros, or empty, keeps the query reply from opening the pay form.
     */
    private String ef1Data = "";
    private String ef2Data = "";
    private String ef3Data = "";
    private String ef4Data = "";
    private String ef5Data = "";

    /**
     * 订单号
     */
    String traceNo = "";
    /**
     * 批次号
     */
    private String batchNo = "";
    /**
     * 客户号
     */
    String consNo = "";
    /**
     * 电表号
     */
    private String meterId = "";
    /**
     * Set from the payment state reply (request 25) or the scan-pay reply (request 8) and sent to
     * getBuy2 as bankAcctDate. It must be set before the write phase asks for getBuy2.
     */
    private String liqDate = "";
    private String userName = "";
    private String orgNo = "";
    /**
     * Write-phase payloads from the getBuy2 reply, appended as hex to the write commands. desData2
     * goes to EF1 and desData5 goes to EF2, which is written last.
     */
    private String desData2 = "";
    private String desData5 = "";

    /**
     * The remaining payloads: desData3 and desData4 are the two halves written to EF3, desData6
     * and desData7 the two halves of EF4, and desData8 is written to EF5.
     */
    private String desData3 = "";
    private String desData4 = "";
    private String desData6 = "";
    private String desData7 = "";
    private String desData8 = "";

    String orgName;
    String extraInfo;

    /**
     * 切换地区广播接收器
     */
    BroadcastReceiver areaChangeReceiver = new BroadcastReceiver() {
        // Runs for each CHANGE_UNIFY_AREACODE broadcast, the action onCreate registers this
        // receiver for. It reloads the stored area code, title and merchant IDs.
        public void onReceive(Context context, Intent intent) {
            initAreaInfo();
        }
    };

    /**
     * Chooses what onPowerOffIcc does: true closes the reader and false leaves it open. The read
     * phase powers off with false, so the same open device can power the card on again for the
     * write phase. The last write and the unregistered-device path use true.
     */
    boolean powerOffAfterWrite = false;

    /**
     * 设备校验结果
     */
    Handler verifyHandler = new Handler() {
        // Receives the device check result from parseVerifyMessage, with the text in obj. For code
        // 0 the text is kept as powerOnHex, the bytes used to power the card on now and again when
        // the write phase starts. Code 2 powers off, closes the reader and opens device
        // registration. Every other code shows the text as an error.
        @Override public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            if (msg.what == 0) {
                // 设备校验通过后给电卡上电
                powerOnHex = message;
                garretiaDevice.powerOnIcc(Common.HexToBytes(powerOnHex));
            } else if (msg.what == 2) {
                // 设备未注册：下电后进入设备注册
                powerOffAfterWrite = true;
                garretiaDevice.powerOffIcc();
                Toast.makeText(UnifyPayElecForMTActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(UnifyPayElecForMTActivity.this, DeviceRegisiterActivity.class));
            } else {
                appendLog(message);
                showError(message);
            }
        }
    };

    /**
     * 设备上电获取ATR状态
     */
    String powerOnHex = "";
    /**
     * 延迟恢复读卡机按钮
     */
    private Handler enableHandler = new Handler() {
        // onClick posts this with a one second delay after disabling the read button. onError
        // re-enables the button sooner, without waiting.
        @Override public void handleMessage(Message msg) {
            btnReadDevice.setEnabled(true);
        }
    };

    /**
     * Amount in fen, kept as a decimal string and built in onClick from the typed yuan value. It
     * is sent as payAmt with the order and as rcvAmt with getBuy2.
     */
    private String payAmount = "0";

    /**
     * pos 下单支付
     */
    boolean posPayPending = false;

    Handler payHandler = new Handler() {
        // Message 1 ends a pending POS payment through finishPosPay. Any other message swaps the
        // card layout for the amount form. OnResultStr posts message 0 from a short-lived thread.
        // This Handler was created on the main thread's looper, so the view changes still run
        // there.
        @Override public void handleMessage(Message msg) {
            if (msg.what == 1) {
                finishPosPay();
                return;
            }
            // 查询成功后显示缴费金额输入界面
            layoutReadCard.setVisibility(View.INVISIBLE);
            layoutPayForm.setVisibility(View.VISIBLE);
            btnReadDevice.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Order number from the pospay order reply (request 7), sent with the scanned payment code to
     * scanPayUrl. While it is empty, a scanned code is accepted but nothing is posted.
     */
    private String payOrderNo = "";
    /**
     * Set to true when a scanned code is accepted, and back to false when the payment state reply
     * reports state 8.
     */
    boolean scanPaid = false;
    /**
     * Range in yuan used for the input hint when BaseApplication.moneyLimit is off.
     */
    double minAmountBase = 0;
    double maxAmountBase = 0;
    String extraCode1 = "";
    String extraCode2 = "";
    /**
     * Limits in fen. checkMoneyLimit compares payAmount with them, and the messages divide them by
     * 100 to show yuan. Both start at 0.
     */
    double minAmountLimit = 0;
    double maxAmountLimit = 0;
    /**
     * Text shown in the result area by showPayResult. payResultHandler and showTitle write it just
     * before they call that method.
     */
    String payResultText = "";
    /**
     * 查询返回的购电上限(分)，与 extraInfo 下限一起由 MtLimitHandler 读取
     */
    String minAmountText = "";
    String tipMessage = "";

    /**
     * 购电限额：MtLimitThread 取回 getvalue.do 后交给它
     */
    Handler cardHandler = new MtLimitHandler(this);

    /**
     * 显示支付结果
     */
    Handler payResultHandler = new Handler() {
        // what 1 shows obj as the result text. Any other value hides the result area, although obj
        // is still stored.
        @Override public void handleMessage(Message msg) {
            payResultText = (String) msg.obj;
            showPayResult(msg.what == 1);
        }
    };

    /**
     * Both counters start at 1 against maxRetry 2. So the order request (on code 0002) and the
     * payment state query (on state 6) are each repeated at most once. Nothing in this class
     * lowers the counters again.
     */
    private int umsQueryRetry = 1;
    private int umsLiqRetry = 1;
    private int maxRetry = 2;
    /**
     * Set just before a payment page opens. onResume uses it to query the payment result when the
     * user returns, and the state-8 reply clears it.
     */
    private boolean buyInProgress = false;

    /**
     * 处理UI消息
     */
    Handler uiHandler = new Handler() {
        // Every view update from card callbacks goes through here by code. 0 and 1 print to
        // standard output, 2 shows a percentage, 3 is an error with the crying face, 4 a plain
        // tip, 5 a success toast, and 6 and 7 set the read and write bars. Codes 2, 6 and 7 run
        // obj through Integer.parseInt, so callers must pass digit strings.
        @Override public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            switch (msg.what) {
                case 0: //send data
                case 1://log
                    System.out.println(message);
                    break;
                case 2://总进度
                    // The value is a whole percent. For example "45" becomes 0.45, which the
                    // percent format prints as 45%.
                    tvMoney.setText(percentFormat.format(Integer.parseInt(message) / 100.0));
                    break;
                case 3://错误
                    // Codes 3, 4 and 5 all close progressDialog, but only when one is present.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    setFaceIcon("cry");
                    tvPayTip.setText(message);
                    break;
                case 4://提示
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    tvPayTip.setText(message);
                    break;
                case 5://成功
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    setFaceIcon("ok");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    break;
                case 6://读卡进度
                    // progressBarCard has a maximum of 50, the value the read phase ends on once
                    // the order is placed.
                    progressBarCard.setProgress(Integer.parseInt(message));
                    break;
                case 7://写卡进度
                    // progressBarSubmit runs to 100, which is reached after the last write
                    // succeeds.
                    progressBarSubmit.setProgress(Integer.parseInt(message));
                    break;
                default:
                    break;
            }
        }
    };

    private Context mContext;

    /**
     * Shows payResultText in the result area. When hiding, it uses GONE for both the text and its
     * layout, so they take no space.
     */
    private void showPayResult(boolean show) {
        int visibility;
        if (show) {
            visibility = View.VISIBLE;
            tvPayResult.setVisibility(View.VISIBLE);
            tvPayResult.setText(payResultText);
        } else {
            visibility = View.GONE;
            tvPayResult.setVisibility(View.GONE);
        }
        layoutPayResult.setVisibility(visibility);
    }

    /**
     * 显示或隐藏购电限额提示
     */
    final void showTitle(boolean show) {
        // Reuses the result area for the limit tip by copying tipMessage into payResultText first.
        payResultText = tipMessage;
        showPayResult(show);
    }

    /**
     * Acts only while a POS order is pending, and clears the flag first so a repeated message 1
     * does not query twice. It queries the payment state for consNo-traceNo and returns to the
     * card layout. The step bar is set to 100, which ProgressBar clamps to its maximum of 3, so
     * the bar shows full.
     */
    private void finishPosPay() {
        if (posPayPending) {
            posPayPending = false;
            queryUmsPayData(consNo + "-" + traceNo, "");
            layoutProgress.setVisibility(View.GONE);
            layoutReadCard.setVisibility(View.VISIBLE);
            layoutPayForm.setVisibility(View.INVISIBLE);
            ivStep3.setImageResource(R.drawable.ic_step_writing);
            progressBarStep.setProgress(100);
        }
    }

    /**
     * IC卡设备发生IC卡上电指令后的回调
     *
     * ATR是卡片复位后返回的一串ATR字节串，命令该字节串获得电卡的 序列号
     */
    @Override public void onPowerOnIcc(byte[] ATR) {
        // Runs for both power-ons: the read phase after device verification, and the write phase
        // after payment, once firstStep is false. Clearing the amount and tip text first removes
        // whatever a previous attempt left on screen.
        tvMoney.setText("");
        tvPayTip.setText("");
        String str = Util.BytesToString(ATR);
        // The serial is taken from the ATR on every power-on of the read phase. The second
        // power-on in the write phase keeps the same serial. Characters from 10 on are used, so an ATR shorter
        // than 5 bytes throws.
        if (firstStep || cardSerialNo.equals("")) {
            // ATR复位数据 10位之后为电卡的序列号
            cardSerialNo = str.substring(10);
        }
        appendLog("电卡序列号:\n" + cardSerialNo);
        tvStatus.setText("读取电卡序列号");

        String apduString = "";
        // The read phase starts with the identification read. The write phase skips that read and
        // goes straight to the directory select handled by the RESELECT_DIR step.
        if (firstStep) {
            uiHandler.sendMessage(uiHandler.obtainMessage(2, "5"));
            uiHandler.sendMessage(uiHandler.obtainMessage(6, "5"));
            ApduUnifyCommandType.setType(ApduUnifyCommandType.READ_IDENTIFY);
            apduString = "00B09F0580";
        } else {
            // 再次上电时直接打开电卡目录
            uiHandler.sendMessage(uiHandler.obtainMessage(2, "53"));
            uiHandler.sendMessage(uiHandler.obtainMessage(7, "53"));

            ApduUnifyCommandType.setType(ApduUnifyCommandType.RESELECT_DIR);
            apduString = "00A4000002DF01";
        }
        // Reset on every power-on, so each phase gets its own single retry of the directory
        // select.
        dirSelectRetried = false;
        sendApduCommand(apduString);
    }

    /**
     * 发送apdu指令并作为日志输出
     *
     * @param apduString 十六进制apdu指令
     */
    public void sendApduCommand(String apduString) {
        // Posts the command hex to uiHandler code 0, which prints it, then hands the bytes to the
        // reader. The reply arrives later in onApdu, so callers must set ApduUnifyCommandType
        // before calling this.
        uiHandler.sendMessage(uiHandler.obtainMessage(0, apduString));
        final byte[] apdu = Common.HexToBytes(apduString);
        garretiaDevice.sendApdu(apdu);
    }

    /**
     * IC卡设备发生发送apdu指令后的回调
     *
     * @param apdu 返回的apdu指令
     */
    @Override public void onApdu(byte[] apdu) {

        // Steps are keyed by the number ApduUnifyCommandType.getType() returns. Each successful
        // step sets the next step's type before sending its command, so the reply reaches the
        // matching case. A failed step posts code 3 and sends nothing more, which halts the chain
        // until the card is read again.
        int apduType = ApduUnifyCommandType.getType();
        IcCardResultData cardResultData = new IcCardResultData(apdu);
        String msg;
        switch (apduType) {
            case 1:
                if (cardResultData.isSuccess()) {
                    byte[] data = cardResultData.getData();
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "10"));
                    tvStatus.setText("读取电卡识别信息");
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "10"));
                    // Stored as readCardInfo for the order and the getBuy2 request.
                    readCardInfo = Util.BytesToString(data);
                    msg = "读取电卡识别数据成功\ndata:" + readCardInfo + "\n";
                    appendLog(msg);

                    // The next step opens the card directory. A failure there gets one resend in
                    // the following case.
                    apduType = ApduUnifyCommandType.SELECT_DIR;
                    ApduUnifyCommandType.setType(apduType);
                    final String selectSharedMf = "00A4000002DF01";
                    sendApduCommand(selectSharedMf);
                } else {
                    msg = "读取电卡识别数据失败：" + cardResultData.getStatus() + "\n";
                    appendLog(msg);
                    msg = "读卡失败，请重试。";
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 2:
                if (cardResultData.isSuccess()) {
                    msg = "目录打开状态：" + Util.BytesToString(apdu) + "\n";
                    appendLog(msg);
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "15"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "15"));
                    apduType = ApduUnifyCommandType.GET_RANDOM;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "0084000008";
                    sendApduCommand(command);
                } else if (!dirSelectRetried) {
                    dirSelectRetried = true;
                    // A failed select is resent once; a second failure ends the read.
                    apduType = ApduUnifyCommandType.SELECT_DIR;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "00A4000002DF01";
                    sendApduCommand(command);
                } else {
                    appendLog("目录打开失败：" + cardResultData.getStatus() + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 3:
                if (cardResultData.isSuccess()) {
                    apduType = ApduUnifyCommandType.READ_EF1;
                    ApduUnifyCommandType.setType(apduType);
                    // This value is only logged. The write phase replaces it before any request or
                    // command uses it.
                    cardRandomNo = Util.BytesToString(cardResultData.getData());
                    msg = "读取随机数成功" + "data:" + cardRandomNo + "\n";
                    appendLog(msg);
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "20"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "20"));
                    final String command = "00B0810000";
                    sendApduCommand(command);
                } else {
                    msg = "读取随机数失败";
                    appendLog(msg + cardResultData.getStatus() + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 4:
                if (cardResultData.isSuccess()) {
                    // Each file read stores the reply data as hex and asks for the next file, EF1
                    // through EF5 in order. Each step moves both bars on by 5.
                    ef1Data = Util.BytesToString(cardResultData.getData());
                    msg = "读取EF1成功" + "\n" + "data:" + ef1Data + "\n";
                    appendLog(msg);
                    tvStatus.setText("读取电卡信息1");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "25"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "25"));
                    apduType = ApduUnifyCommandType.READ_EF2;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "00B0820000";
                    sendApduCommand(command);
                } else {
                    msg = "读取EF1失败：";
                    appendLog(msg + cardResultData.getStatus() + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 5:
                if (cardResultData.isSuccess()) {
                    ef2Data = Util.BytesToString(cardResultData.getData());
                    Log.d("debug", "ef2 number:" + ef2Data);
                    ef2Data.substring(ef2Data.length() - 4, ef2Data.length());
                    msg = "读取EF2成功" + "\n" + "data:" + ef2Data + "\n";
                    appendLog(msg);
                    System.out.println("=======================ef2:" + ef2Data);
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "30"));
                    tvStatus.setText("读取电卡信息2");
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "30"));
                    apduType = ApduUnifyCommandType.READ_EF3;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "00B0830080";
                    sendApduCommand(command);
                } else {
                    msg = "读取EF2失败：";
                    appendLog(msg + cardResultData.getStatus() + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 6:
                if (cardResultData.isSuccess()) {
                    ef3Data = Util.BytesToString(cardResultData.getData());
                    msg = "读取EF3成功" + "\n" + "data:" + ef3Data + "\n";
                    appendLog(msg);
                    tvStatus.setText("读取电卡信息3");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "35"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "35"));
                    apduType = ApduUnifyCommandType.READ_EF4;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "00B0840080";
                    sendApduCommand(command);
                } else {
                    msg = "读取EF3失败：";
                    appendLog(msg + cardResultData.getStatus() + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 7:
                if (cardResultData.isSuccess()) {
                    ef4Data = Util.BytesToString(cardResultData.getData());
                    msg = "读取EF4成功" + "\n" + "data:" + ef4Data + "\n";
                    appendLog(msg);

                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "40"));
                    tvStatus.setText("读取电卡信息4");
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "40"));
                    apduType = ApduUnifyCommandType.READ_EF5;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "00B0850000";
                    sendApduCommand(command);
                } else {
                    msg = "读取EF4失败：";
                    appendLog(msg + cardResultData.getStatus() + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 8:
                if (cardResultData.isSuccess()) {
                    ef5Data = Util.BytesToString(cardResultData.getData());
                    msg = "读取EF5成功" + "\n" + "data:" + ef5Data + "\n";
                    appendLog(msg);

                    tvStatus.setText("购电信息查询");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "45"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "45"));
                    // 读完5个文件后下电
                    powerOffAfterWrite = false;
                    // false keeps the reader open in onPowerOffIcc, because the write phase powers
                    // the card on again through the same device.
                    garretiaDevice.powerOffIcc();

                    //传 5 个文件到 后台
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    // The five files go to getQuery.do as request 0, together with the area code
                    // and the stored phone number ("" when none is stored). OnResultStr handles
                    // the reply.
                    params.put("areaCode", this.areaCode);
                    params.put("file1", "" + ef1Data);
                    params.put("file2", "" + ef2Data);
                    params.put("file3", "" + ef3Data);
                    params.put("file4", "" + ef4Data);
                    params.put("file5", "" + ef5Data);
                    String loginName = prefs.getString("phonenum", "");
                    params.put("loginName", loginName);
                    requestPost(app.newPayUnifyWebservicesUrl + "getQuery.do", params, 0);

                    // 通知刷新绑定户号列表
                    Intent changeBindConsListIntent = new Intent();
                    // This broadcast is sent right after the query is posted, not after its reply
                    // arrives.
                    changeBindConsListIntent.setAction("CHANGE_BINDCONS_LIST");
                    sendBroadcast(changeBindConsListIntent);
                } else {
                    msg = "读取EF5失败：";
                    appendLog(msg + cardResultData.getStatus() + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "读卡失败，请重试。"));
                }
                break;
            case 9: {
                // The first 16 hex characters (8 bytes) of the reply must equal encryptKey1 from
                // the getBuy2 response. The whole reply is used, status word included. A reply
                // shorter than 16 characters is compared whole and fails the check.
                final String replyHex = Util.BytesToString(apdu);
                final String cardIdHex = replyHex.length() >= 16 ? replyHex.substring(0, 16) : replyHex;
                if (encryptKey1.equals(cardIdHex)) {
                    appendLog("电卡身份认证成功：" + cardIdHex + "\n");
                    tvStatus.setText("电卡身份认证");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "58"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "58"));

                    // Key 2 from getBuy2 is appended unchanged to the write-authentication
                    // command.
                    apduType = ApduUnifyCommandType.WRITE_AUTH;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "0082000308" + encryptKey2;
                    sendApduCommand(command);
                } else {
                    appendLog("电卡身份认证失败：" + cardIdHex + "\n");
                    msg = "电卡身份认证失败";
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;
            }

            case 11:
                // 返写权限认证
                final String des2 = Util.BytesToString(apdu);
                // In this and every later write step, only a reply that is exactly 9000 succeeds.
                // A reply with data bytes before the status fails.
                if ("9000".equals(des2)) {
                    appendLog("返写权限认证成功：" + des2 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "60"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "60"));

                    // Key 3 is appended to the purchase authentication command that follows.
                    apduType = ApduUnifyCommandType.BUY_AUTH;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "0082000408" + encryptKey3;
                    sendApduCommand(command);
                } else {
                    msg = "写卡失败，请重试。";
                    appendLog("des2=" + des2);
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 12:
                // 购电外部认证
                final String des3 = Util.BytesToString(apdu);
                if ("9000".equals(des3)) {
                    appendLog("购电外部认证成功：" + des3 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "65"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "65"));

                    // Writes start with EF1, then EF3 in two halves, EF4 in two halves, then EF5,
                    // and EF2 last.
                    apduType = ApduUnifyCommandType.WRITE_EF1;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "04d6810031" + desData2;
                    sendApduCommand(command);
                } else {
                    msg = "写卡失败，请重试。";
                    appendLog("des3=" + des3);
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 13:
                // ef1 返写
                final String des4 = Util.BytesToString(apdu);
                if ("9000".equals(des4)) {
                    appendLog("ef1数据返写成功：" + des4 + "\n");
                    tvStatus.setText("电卡数据返写1");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "70"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "70"));

                    apduType = ApduUnifyCommandType.WRITE_EF3_1;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "04d6830084" + desData3;
                    sendApduCommand(command);
                } else {
                    msg = "写卡失败，请重试。";
                    appendLog("ef1数据返写失败：" + des4 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 14:
                final String des6 = Util.BytesToString(apdu);
                if ("9000".equals(des6)) {
                    appendLog("ef3_1数据返写成功：" + des6 + "\n");
                    tvStatus.setText("电卡数据返写3");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "80"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "80"));

                    apduType = ApduUnifyCommandType.WRITE_EF3_2;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "04d6838086" + desData4;
                    sendApduCommand(command);
                } else {
                    msg = "写卡失败，请重试。";
                    appendLog("ef3_1数据返写失败：" + des6 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 15:
                final String des7 = Util.BytesToString(apdu);
                if ("9000".equals(des7)) {
                    appendLog("ef3_2数据返写成功：" + des7 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "85"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "85"));

                    apduType = ApduUnifyCommandType.WRITE_EF4_1;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "04d6840084" + desData6;
                    sendApduCommand(command);
                } else {
                    msg = "写卡失败，请重试。";
                    appendLog("ef3_2数据返写失败：" + des7 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 16:
                final String des8 = Util.BytesToString(apdu);
                if ("9000".equals(des8)) {
                    appendLog("ef4_1数据返写成功：" + des8 + "\n");
                    tvStatus.setText("电卡数据返写4");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "90"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "90"));

                    apduType = ApduUnifyCommandType.WRITE_EF4_2;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "04d6848086" + desData7;
                    sendApduCommand(command);
                } else {
                    msg = "写卡失败，请重试。";
                    appendLog("ef4_1数据返写失败：" + des8 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 17:
                final String ef4_2 = Util.BytesToString(apdu);
                if ("9000".equals(ef4_2)) {
                    appendLog("ef4_2数据返写成功：" + ef4_2 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "95"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "95"));

                    apduType = ApduUnifyCommandType.WRITE_EF5;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "04d6850035" + desData8;
                    sendApduCommand(command);
                } else {
                    msg = "写卡失败，请重试。";
                    appendLog("ef4_2数据返写失败：" + ef4_2 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 18:
                final String ef5 = Util.BytesToString(apdu);
                if ("9000".equals(ef5)) {
                    // This step posts no progress code, so the bars stay at 95 until EF2 is
                    // written.
                    appendLog("ef5数据返写成功：" + ef5);

                    apduType = ApduUnifyCommandType.WRITE_EF2;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "04d682000c" + desData5;
                    sendApduCommand(command);
                } else {
                    appendLog("ef5数据返写失败：" + ef5 + "\n");
                    msg = "写卡失败，请点击下方确定按钮重试。";
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 19:
                final String ef2 = Util.BytesToString(apdu);
                if ("9000".equals(ef2)) {
                    appendLog("ef2数据返写成功：" + ef2 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "100"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "100"));
                    tvStatus.setText("写卡成功");
                    // Code 4 shows the final instruction as a tip, without the crying face.
                    uiHandler.sendMessage(uiHandler.obtainMessage(4, "请将电卡插入电表上电。"));
                    // true makes onPowerOffIcc close the reader, which ends the session after the
                    // last write.
                    powerOffAfterWrite = true;
                    garretiaDevice.powerOffIcc();
                } else {
                    appendLog("ef2数据返写失败：" + ef2 + "\n");
                    msg = "写卡失败，请重试。";
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;

            case 20:
                // The write phase's directory select. Success moves on to REREAD_RANDOM. A first
                // failure resends the select once under RESELECT_DIR, as the read phase does for
                // its select.
                if (cardResultData.isSuccess()) {
                    apduType = ApduUnifyCommandType.REREAD_RANDOM;
                    ApduUnifyCommandType.setType(apduType);
                    msg = "目录打开状态：" + Util.BytesToString(apdu) + "\n";
                    appendLog(msg);

                    tvStatus.setText("打开电卡目录");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "54"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "54"));

                    final String command = "0084000008";
                    sendApduCommand(command);
                } else if (!dirSelectRetried) {
                    dirSelectRetried = true;
                    apduType = ApduUnifyCommandType.RESELECT_DIR;
                    ApduUnifyCommandType.setType(apduType);
                    final String command = "00A4000002DF01";
                    sendApduCommand(command);
                } else {
                    appendLog("目录打开失败：" + cardResultData.getStatus() + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
                }
                break;

            case 21:
                if (cardResultData.isSuccess()) {
                    // A fresh random number from the card. Both getBuy2 and the
                    // identity-authentication command sent after its reply need it.
                    cardRandomNo = Util.BytesToString(cardResultData.getData());
                    msg = "读取随机数成功" + "data:" + cardRandomNo + "\n";
                    System.out.println(System.currentTimeMillis() + "===randomNo:" + cardRandomNo);
                    appendLog(msg);
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "55"));
                    tvStatus.setText("销账");

                    // 请求销账
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    // getBuy2.do (request 2) gets the order identifiers, the amount in fen, the
                    // card data, and liqDate as bankAcctDate. Its reply carries the keys and the
                    // write payloads.
                    params.put("areaCode", this.areaCode);
                    params.put("traceNo", "" + traceNo);
                    params.put("batchNo", "" + batchNo);
                    params.put("consNo", "" + consNo);
                    params.put("rcvAmt", "" + payAmount);
                    params.put("readCardInfo", "" + readCardInfo);
                    params.put("cardSerialNo", "" + cardSerialNo);
                    params.put("cardRandomNo", "" + cardRandomNo);
                    params.put("meterID", "" + meterId);
                    params.put("bankAcctDate", liqDate);

                    requestPost(app.newPayUnifyWebservicesUrl + "getBuy2.do", params, 2);
                    return;
                } else {
                    appendLog("读取随机数失败" + cardResultData.getStatus() + "\n");
                    msg = "写卡失败，请重试。";
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles HTTP replies by the request code given to requestPost: 0 card query, 2 getBuy2, 3
     * umspay order, 25 payment state, 4 device check, 10 an order whose data opens the MT payment
     * page, 7 pospay order and 8 scan payment. Replies with any other code only reach the
     * superclass.
     */
    @Override public void OnResultStr(String str, int request) {
        super.OnResultStr(str, request);
        String msg;
        JSONObject jsonObject = null;
        if (request == 0) {
            // Only code 0000 with flag 1 and an ef5Data that is not all zeros fills the account
            // fields and opens the pay form.
            UnifyBuyElecQueryResponse re = UnionPayJsonParse.parseQueryResponse(str);
            if ("0000".equals(re.getCode())) {
                // [0]* also matches an empty string, so an empty ef5Data counts as all zeros. For
                // example, flag 1 with ef5Data "0000" skips the first branch. Because the flag is
                // not "0", the next branch then shows the server message as a warning.
                boolean isEq = Pattern.matches("[0]*", ef5Data);
                if ("1".equals(re.getFlag()) && !isEq) {
                    traceNo = re.getTraceNo();
                    // The output of UnionPayUtils.replace is only displayed. The fields assigned
                    // below keep the values as received, and those values go into later requests.
                    tvCustomerNo.setText(UnionPayUtils.replace(re.getConsNo(), "F", ""));
                    userName = re.getUserName();
                    tvCustomerName.setText(UnionPayUtils.replace(userName, " ", ""));
                    tvArrears.setText(re.getArrears() + " 元");
                    // The view named tvAmountDue shows the meter ID here.
                    tvAmountDue.setText(UnionPayUtils.replace(re.getMeterId(), "F", ""));
                    tvTimes.setText(re.getBuyTimes() + " 次");
                    tvAmount.setText(re.getAmount() + " 元");

                    orgNo = re.getOrgNo();
                    orgName = re.getOrgName();
                    extraInfo = re.getExtraInfo();
                    minAmountText = re.getStatus();

                    batchNo = re.getBatchNo();
                    consNo = re.getConsNo();
                    meterId = re.getMeterId();
                    appendLog("客户编号：" + UnionPayUtils.replace(re.getConsNo(), "F", "") + "\n" + "客户名称：" + UnionPayUtils.replace(re.getUserName(), " ", "") + "\n");
                    // The read bar reaches 47 of 50 once the account is known.
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "47"));
                    ivStep2.setImageResource(R.drawable.ic_progress);
                    // 查询成功后切换到缴费金额输入界面
                    new Thread() {
                        @Override public void run() {
                            payHandler.sendEmptyMessage(0);
                        }
                    }.start();
                    // 取购电限额
                    new MtLimitThread(this, this).start();
                } else if (!"0".equals(re.getFlag())) {
                    msg = "" + re.getMsg();
                    showWarning(msg);
                } else {
                    appendLog(re.getMsg());
                    if (!"".equals(re.getMsg())) {
                        showWarning(re.getMsg());
                        return;
                    }
                    msg = "购电查询服务器返回异常";
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                }
            } else if ("1209".equals(re.getCode())) {
                appendLog(re.getMsg());
                if (!"".equals(re.getMsg())) {
                    showWarning(re.getMsg());
                    return;
                }
                msg = "电卡未插表，请先上表";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
            } else {
                // Code 2002 shows the message as an error with the crying face. Other codes show
                // it as a plain tip.
                if ("2002".equals(re.getCode())) {
                    msg = "";
                    appendLog(msg + re.getMsg());
                    if (!"".equals(re.getMsg())) {
                        showError(re.getMsg());
                        return;
                    }
                } else {
                    msg = "";
                    appendLog(msg + re.getMsg());
                    if (!"".equals(re.getMsg())) {
                        showWarning(re.getMsg());
                        return;
                    }
                }
                msg = "购电查询服务器返回异常";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
            }
        } else if (request == 2) {
            // optString yields "" for an absent key, so a reply without code reaches the final
            // branch. If the text is not JSON, the catch posts an error and recode stays "", so
            // the final branch posts the fallback error a second time.
            String recode = "";
            String orderNo = "";
            try {
                jsonObject = new JSONObject(str);
                recode = jsonObject.optString("code");
                orderNo = jsonObject.optString("data");
                msg = jsonObject.optString("msg");
            } catch (JSONException e) {
                uiHandler.sendMessage(uiHandler.obtainMessage(3, "销账失败"));
                e.printStackTrace();
                msg = "";
            }
            if (recode.equals("0000")) {
                // The outer data field holds a second response, which parseConfirmResponse reads.
                // That inner response must also carry code 0000.
                UnifyBuyElecConfirmResponse re = UnionPayJsonParse.parseConfirmResponse(orderNo);
                if ("0000".equals(re.getCode())) {
                    this.encryptKey1 = re.getEncryptKey1();
                    this.encryptKey2 = re.getEncryptKey2();
                    this.encryptKey3 = re.getEncryptKey3();
                    this.desData2 = re.getEf1Data();
                    this.desData5 = re.getEf2Data();
                    this.desData3 = re.getEf3Data1();
                    this.desData4 = re.getEf3Data2();
                    this.desData6 = re.getEf4Data1();
                    this.desData7 = re.getEf4Data2();
                    this.desData8 = re.getEf5Data();

                    appendLog("加密数1：" + this.encryptKey1 + "\n" + "加密数2：" + this.encryptKey2 + "\n" + "加密数3：" + this.encryptKey3 + "\n");
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "57"));

                    tvStatus.setText("销账返回");
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "57"));
                    // 进行电卡身份认证
                    ApduUnifyCommandType.setType(ApduUnifyCommandType.IDENTITY_AUTH);
                    // Starts the write chain. The command carries the fresh random number from the
                    // REREAD_RANDOM step, and the reply is checked against encryptKey1.
                    final String apduString = "00880001" + "08" + cardRandomNo;
                    sendApduCommand(apduString);
                } else {
                    tvStatus.setText("");
                    appendLog("购电失败：" + re.getMsg());
                    showError(re.getMsg());
                }
            } else if (recode.equals("0011")) {
                // Code 0011 shows the server message as it is, even when empty. Other codes fall
                // back to the fixed text when the message is empty.
                showError(msg);
            } else {
                if (msg.equals("")) {
                    msg = "销账失败";
                }
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
            }
        } else if (request == 3) {
            // getString throws when code or msg is missing. recode then stays empty, so the reply
            // ends in the final warning branch.
            String recode = "";
            try {
                jsonObject = new JSONObject(str);
                recode = jsonObject.getString("code");
                msg = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                msg = "";
            }
            if (recode.equals("0000")) {
                try {
                    String orderNo = jsonObject.getString("data");
                    tvStatus.setText("下单成功");
                    Utils.setPackageName(getPackageName());
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "50"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, "50"));
                    // progressBarStep has a maximum of 3. Here 1 marks the order as placed, and
                    // state 8 later sets 3 for the confirmed payment.
                    progressBarStep.setProgress(1);
                    BaseApplication myApp = (BaseApplication) getApplication();
                    // 进入支付界面前设置购电标志位
                    buyInProgress = true;

                    Intent intent = null;
                    if (BaseApplication.testMode) {
                        intent = new Intent(this, UnifyPayElecWebActivity.class);
                        intent.putExtra("xml", orderNo);
                    } else {
                        intent = new Intent(this, UnifyPayElecWebActivity.class);
                        intent.putExtra("xml", orderNo);
                    }
                    intent.putExtra("UMSPAY_TYPE", "0");
                    startActivity(intent);
                } catch (JSONException e) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "下单失败"));
                    e.printStackTrace();
                }
            } else if (recode.equals("0002")) {// 重新请求下单
                tvStatus.setText("");
                // With umsQueryRetry at 1 and maxRetry at 2, the first 0002 resubmits and raises
                // the counter to 2. A second 0002 falls through to the warning.
                if (umsQueryRetry < maxRetry) {
                    submitPayRequest("umspay");
                    umsQueryRetry++;
                    System.out.println("re request getUmsPaydata:" + msg);
                    return;
                }
                msg = "" + msg;
                showWarning(msg);
            } else if (recode.equals("0033")) {
                msg = "" + msg;
                showError(msg);
            } else {
                tvStatus.setText("");
                msg = "" + msg;
                showWarning(msg);
            }
        } else if (request == 25) {
            String recode = "";
            try {
                jsonObject = new JSONObject(str);
                recode = jsonObject.getString("code");
                msg = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                msg = "";
            }
            if (recode.equals("0000")) {
                // state stays "" when data or state is missing. liqDate is read after state, so if
                // only liqDate is missing, state is set and liqDate keeps its old value.
                String state = "";
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    state = data.getString("state");
                    liqDate = data.getString("liqDate");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // State 8 starts the write phase: the card is powered on again with the saved
                // powerOnHex, and firstStep false sends onPowerOnIcc straight to the directory
                // select. State 6 queries once more. Any other state, including an empty one,
                // shows the message.
                if (state.equals("8")) {
                    scanPaid = false;
                    buyInProgress = false;
                    progressBarStep.setProgress(3);
                    ivStep3.setImageResource(R.drawable.ic_step_paid);
                    firstStep = false;
                    System.out.println("==============shangDianString:" + powerOnHex);
                    uiHandler.sendMessage(uiHandler.obtainMessage(2, "51"));
                    // The write bar restarts at 1.
                    uiHandler.sendMessage(uiHandler.obtainMessage(7, "1"));
                    byte[] atr = Common.HexToBytes(powerOnHex);
                    garretiaDevice.powerOnIcc(atr);
                } else if (!state.equals("6")) {
                    showWarning("" + msg);
                    System.out.println("====000=====" + state + ":" + msg);
                } else if (umsLiqRetry < maxRetry) {
                    queryUmsPayData(consNo + "-" + traceNo, "");
                    umsLiqRetry++;
                } else {
                    showWarning("" + msg);
                }
            } else if (recode.equals("0001")) {
                showWarning("" + msg);
            } else {
                appendLog(msg);
                showWarning(msg);
            }
        } else if (request == 4) {
            /**
             * 解析设备校验返回的信息
             */
            parseVerifyMessage(str, verifyHandler);
        } else if (request == 10) {
            String recode = "";
            try {
                jsonObject = new JSONObject(str);
                recode = jsonObject.getString("code");
                msg = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On 0000 the data object is passed as a string to UnifyPayElecWebForMTActivity.
            // buyInProgress makes onResume query the result when the user comes back.
            if (recode.equals("0000")) {
                try {
                    JSONObject payInfo = jsonObject.getJSONObject("data");
                    System.out.println("data:" + payInfo);
                    if (!payInfo.equals(null)) {
                        buyInProgress = true;
                        Intent intent = new Intent(this, UnifyPayElecWebForMTActivity.class);
                        intent.putExtra("data", payInfo.toString());
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                msg = "下单失败";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
            }
        } else if (request == 8) {
            System.out.println("--------PosPayIndex----resultstr:" + str);
            msg = "";
            String recode = "";
            try {
                jsonObject = new JSONObject(str);
                recode = jsonObject.getString("code");
                msg = jsonObject.getString("msg");
                liqDate = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A successful scan payment also starts the write phase. liqDate is taken from the
            // reply's data field above.
            if (recode.equals("0000")) {
                firstStep = false;
                byte[] atr = Common.HexToBytes(powerOnHex);
                garretiaDevice.powerOnIcc(atr);
            } else {
                showError(msg);
                layoutProgress.setVisibility(View.INVISIBLE);
                btnBack.setVisibility(View.VISIBLE);
            }
        } else if (request == 7) { //pos 下单后扫码
            System.out.println("--------7-----resultstr:" + str);
            msg = "";
            String recode = "";
            try {
                jsonObject = new JSONObject(str);
                recode = jsonObject.getString("code");
                msg = jsonObject.getString("msg");
                payOrderNo = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On 0000 the scanner opens with request code 22, which onActivityResult handles.
            if (recode.equals("0000")) {
                Intent intent = new Intent(mContext, ScalingScannerActivity.class);
                startActivityForResult(intent, 22);
            } else {
                showError(msg);
                layoutProgress.setVisibility(View.INVISIBLE);
                btnBack.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                String scanPayCode = data.getStringExtra("SCAN_RESULT");
                System.out.println("-------data:" + scanPayCode);
                // Only codes starting with 13 or 2 are used. Anything else is treated as a scan
                // error and restores the back button.
                if (scanPayCode.startsWith("13") || scanPayCode.startsWith("2")) {
                    layoutProgress.setVisibility(View.INVISIBLE);
                    scanPaid = true;

                    if (payOrderNo.equals("")) {
                        return;
                    }
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("payOrderNo", payOrderNo);
                    params.put("payCode", scanPayCode);//扫码到 的 缴费二维码
                    // Posted as request 8. Its successful reply powers the card on for the write
                    // phase.
                    requestPost(app.scanPayUrl, params, 8);
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "扫码错误，请重试"));
                    layoutProgress.setVisibility(View.INVISIBLE);
                    btnBack.setVisibility(View.VISIBLE);
                }
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(3, "扫码支付失败"));
                layoutProgress.setVisibility(View.INVISIBLE);
                btnBack.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles a failed HTTP request by its request code. Codes 3 and 25 offer a retry dialog.
     * Codes 0, 2 and 4 post an error. Codes 7 and 8 post an error and restore the back button. Any
     * other code returns without a message.
     */
    @Override public void OnResultErr(int reqErr) {
        // This call runs first for every code, and runs again after the message for codes 0, 2 and
        // 4.
        garretiaDevice.onPowerOffIcc();
        String msg;
        if (reqErr == 0) {
            msg = "购电查询失败，请稍后再试";
        } else if (reqErr == 25) {
            // Type 5 is passed, so the dialog's retry repeats the payment state query rather than
            // the order.
            currentDialog = createNetworkDialog(5);
            currentDialog.setCanceledOnTouchOutside(true);
            currentDialog.show();
            return;
        } else if (reqErr == 2) {
            msg = "销账异常，请去我的订单中完成该订单";
        } else if (reqErr == 3) {
            currentDialog = createNetworkDialog(3);
            currentDialog.setCanceledOnTouchOutside(true);
            currentDialog.show();
            return;
        } else if (reqErr == 4) {
            msg = "购电请求服务器返回异常，请稍后重试";
        } else {
            if (reqErr == 7) {//扫码付下单失败
                msg = "扫码付下单失败，请稍后再试";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                layoutProgress.setVisibility(View.INVISIBLE);
                btnBack.setVisibility(View.VISIBLE);
            } else if (reqErr == 8) {//扫码付失败
                msg = "扫码付失败，请稍后再试";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                layoutProgress.setVisibility(View.INVISIBLE);
                btnBack.setVisibility(View.VISIBLE);
            }
            return;
        }
        uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
        garretiaDevice.onPowerOffIcc();
    }

    /**
     * 网络异常时提示重试或放弃
     */
    private Dialog createNetworkDialog(final int type) {
        // Type 3 retries the umspay order. Every other type queries the payment state again for
        // consNo-traceNo. Choosing to give up hides the progress view and shows the back button.
        return new AlertDialog.Builder(this).setTitle("提示").setMessage("当前网络状态不稳定，请选择重试还是放弃本次操作")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (type == 3) {
                            submitPayRequest("umspay");
                        } else {
                            queryUmsPayData(consNo + "-" + traceNo, "");
                        }
                    }
                })
                .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        layoutProgress.setVisibility(View.INVISIBLE);
                        btnBack.setVisibility(View.VISIBLE);
                    }
                }).create();
    }

    @Override public void onClick(View view) {
        if (btnReadDevice == view) {
            {
                btnReadDevice.setEnabled(false);//点读卡,设置不可用,一段时间后再自动恢复
                // enableHandler applies the one second delay. onError re-enables the button
                // immediately.
                enableHandler.sendEmptyMessageDelayed(0, 1000);
                if (garretiaDevice.openDevice()) {
                    // The ID arrives in onReadDeviceID, which starts the device check. Its result
                    // powers the card on through verifyHandler.
                    garretiaDevice.readDeviceID(10);
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(1, "打开设备失败\n"));
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, "打开设备失败，请重新插上刷卡设备后再试。"));
                }
            }
        } else if (btnUmsPay == view) {
            tvMoney.setText("");
            tvPayTip.setText("");
            String money = "" + etAmount.getText().toString().trim();
            if (money.equals("")) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }
            // Text that does not parse as a number shows the amount prompt and stops here.
            double amount;
            try {
                amount = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }
            // Adding 1E-6 before truncating stops float error from losing a fen. For example 12.34
            // * 100 is just below 1234, and the sum truncates to 1234. Digits past the second
            // decimal are cut, so 10.999 gives 1099. Values above Integer.MAX_VALUE fen become
            // Integer.MAX_VALUE.
            payAmount = ((int) (amount * 100 + 1E-6)) + "";
            currentPayChannel = "umspay";
            // The limit check runs only when BaseApplication.moneyLimit is set, and it works on
            // the fen value.
            if (BaseApplication.moneyLimit && !checkMoneyLimit(this.payAmount)) {
                Toast.makeText(this.mContext, "所选金额必须在" + (this.minAmountLimit / 100.0) + "元和" + (this.maxAmountLimit / 100.0) + "元之间", Toast.LENGTH_SHORT)
                      .show();
                return;
            }

            // The order goes out as request 3. The layout switch below runs whether or not
            // submitPayRequest actually sent it.
            submitPayRequest("umspay");

            layoutReadCard.setVisibility(View.VISIBLE);

            layoutPayForm.setVisibility(View.INVISIBLE);
            btnReadDevice.setVisibility(View.INVISIBLE);
            layoutProgress.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.INVISIBLE);
        } else if (btnBack == view || btnAreaTitle == view) {
            onBackPressed();
        } else if (helpButton == view) {
            startActivity(new Intent(this, HelpCardActivity.class));
        } else if (btnPosPay == view) {
            // Unlike the umspay button, both POS buttons first reload merId and merTermId from the
            // selected-area list, and those IDs go into the order.
            loadSelectedArea();
            tvMoney.setText("");
            tvPayTip.setText("");
            String money = "" + etAmount.getText().toString().trim();
            if (money.equals("")) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }
            double amount;
            try {
                amount = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }
            payAmount = ((int) (amount * 100 + 1E-6)) + "";
            currentPayChannel = "pospay";
            if (BaseApplication.moneyLimit && !checkMoneyLimit(this.payAmount)) {
                Toast.makeText(this.mContext, "所选金额必须在" + (this.minAmountLimit / 100.0) + "元和" + (this.maxAmountLimit / 100.0) + "元之间", Toast.LENGTH_SHORT)
                      .show();
                return;
            }
            // The pospay channel sets posPayPending and posts request 7.
            submitPayRequest("pospay");

            layoutReadCard.setVisibility(View.VISIBLE);
            layoutPayForm.setVisibility(View.INVISIBLE);
            btnReadDevice.setVisibility(View.INVISIBLE);
            layoutProgress.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.INVISIBLE);
        } else if (btnPosPayAlt == view) {
            // Same steps as btnPosPay.
            loadSelectedArea();
            tvMoney.setText("");
            tvPayTip.setText("");
            String money = "" + etAmount.getText().toString().trim();
            if (money.equals("")) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }
            double amount;
            try {
                amount = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
                return;
            }
            payAmount = ((int) (amount * 100 + 1E-6)) + "";
            currentPayChannel = "pospay";
            if (BaseApplication.moneyLimit && !checkMoneyLimit(this.payAmount)) {
                Toast.makeText(this.mContext, "所选金额必须在" + (this.minAmountLimit / 100.0) + "元和" + (this.maxAmountLimit / 100.0) + "元之间", Toast.LENGTH_SHORT)
                      .show();
                return;
            }
            submitPayRequest("pospay");

            layoutReadCard.setVisibility(View.VISIBLE);
            layoutPayForm.setVisibility(View.INVISIBLE);
            btnReadDevice.setVisibility(View.INVISIBLE);
            layoutProgress.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 检查一个字符串是否是数字
     */
    public static boolean isNumber(String str) {
        // Accepts an optional sign followed by digits with an optional fraction, or a fraction
        // with no integer part. So "12", "+3.5" and ".5" match, but "1." does not. The second
        // alternative is optional as a whole, so "", "+" and "-" also match. onTextChanged catches
        // the parse error that follows.
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
        return pattern.matcher(str).matches();
    }

    /**
     * 检查传入参数的金额是否在最大/最小金额之间
     *
     * @param s 传入的交易金额-数字
     */
    private boolean checkMoneyLimit(String s) {
        // Bounds are inclusive and in fen, and text that does not parse returns false. While both
        // limits still hold their initial 0, only an amount of 0 passes.
        try {
            double money = Double.parseDouble(s);
            System.out.println("compareMoneyLimit:" + money + ":" + minAmountLimit + ":" + maxAmountLimit);
            return money >= minAmountLimit && money <= maxAmountLimit;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 提交缴费请求
     */
    final void submitPayRequest(String channel) {
        //下单
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // payOrderNo joins consNo and traceNo with a dash, so consNo 123 and traceNo 456 give
        // 123-456. The payment state queries use the same string.
        params.put("payOrderNo", consNo + "-" + traceNo);
        params.put("payAmt", payAmount);
        params.put("merId", merId);
        params.put("merTermId", merTermId);
        params.put("consNo", consNo);
        params.put("userName", userName);
        params.put("areaCode", areaCode);
        params.put("orgNo", orgNo);
        params.put("meterID", meterId);
        params.put("cardSerialNo", cardSerialNo);
        params.put("userType", "1");
        params.put("readCardInfo", readCardInfo + "");
        // merTermType names the handset as manufacturer_model.
        params.put("merTermType", Build.MANUFACTURER + "_" + Build.MODEL);
        String loginName = prefs.getString("phonenum", "");
        // Without a stored phone number, the request is dropped after a toast. posPayPending is
        // set only after this check passes.
        if (loginName.equals("")) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        params.put("loginName", loginName);
        params.put("sn", deviceId);
        params.put("batchNo", batchNo);
        params.put("payChannel", channel);
        String url = "";
        int request = 0;
        // umspay posts request 3 and pospay posts request 7. Any other channel sends nothing.
        if (channel.equals("umspay")) {
            url = app.umsPayWebservicesUrl + "getUmsPayData.do";
            request = 3;
        } else if (channel.equals("pospay")) {
            posPayPending = true;
            url = app.pospayUrl + "getPosPayData.do";
            request = 7;
        } else {
            return;
        }
        requestPost(url, params, request);
    }

    private void showError(String msg) {
        // Code 3 shows the text as an error with the crying face.
        uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
    }

    private void showWarning(String str) {
        // Code 4 shows the text as a plain tip.
        uiHandler.sendMessage(uiHandler.obtainMessage(4, str));
    }

    private void appendLog(String str) {
        // Code 1 only prints to standard output and shows nothing on screen.
        uiHandler.sendMessage(uiHandler.obtainMessage(1, str));
    }

    private void loadSelectedArea() {
        // Looks up the current areaCode in the selected-area list and copies the first match's
        // name and merchant IDs. With no match, the previous values stay.
        areaList.clear();
        areaList = AreaListUtil.getSelectAreaList();
        for (int i = 0; i < areaList.size(); i++) {
            if (((SelectData) areaList.get(i)).getItemNo().equals(areaCode)) {
                areaName = ((SelectData) areaList.get(i)).getItemName();
                merId = ((SelectData) areaList.get(i)).getItemMerId();
                merTermId = ((SelectData) areaList.get(i)).getItemMerTermId();
                System.out.println("----------merId:" + merId + ":merTermId:" + merTermId);
                break;
            }
        }
    }

    /**
     * 设置btnFace 的背景
     */
    final void setFaceIcon(String iconName) {
        Resources resources = this.getResources();
        // An unknown name leaves bkDrawable null, which clears the face background.
        Drawable bkDrawable = null;
        if ("smile".equals(iconName)) {
            bkDrawable = resources.getDrawable(R.drawable.ic_smile);
        } else if ("cry".equals(iconName)) {
            bkDrawable = resources.getDrawable(R.drawable.ic_cry);
        } else if ("ok".equals(iconName)) {
            bkDrawable = resources.getDrawable(R.drawable.ic_ok);
        } else if ("run".equals(iconName)) {
            bkDrawable = resources.getDrawable(R.drawable.ic_run);
        }
        btnFace.setBackgroundDrawable(bkDrawable);
    }

    /**
     * 读取设备ID后进行设备校验
     */
    @Override public void onReadDeviceID(byte[] id) {
        // The hex ID loses its first four characters, so ABCD1234 becomes 1234. The result is also
        // sent as sn with every order.
        deviceId = Common.ToHex(id);
        deviceId = deviceId.substring(4);
        //一切就绪，准备调用后台接口进行设备是否注册认证
        gouDianVerify(deviceId);
    }

    /**
     * 写入iccard设备ID的回调方法
     */
    @Override public void onWriteDeviceID() {
    }

    /**
     * 读取iccard设备版本的回调方法
     */
    @Override public void onReadVersion(byte[] version) {
    }

    /**
     * 设置超时时间的回调方法
     */
    @Override public void onSetTimeout() {
    }

    /**
     * 下载密钥的回调方法
     */
    @Override public void onDownloadKey() {
    }

    /**
     * Every reader error re-enables the read button at once and maps the code to a message. -601
     * and -101 show a plain tip, and the rest show the error face. Unlisted codes show the number
     * with a generic text.
     */
    @Override public void onError(int error) {
        btnReadDevice.setEnabled(true);
        String msg;
        switch (error) {
            case -1002:
                msg = "(-1002)--设备返回的命令字不匹配";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case -1001:
                msg = "(-1001)--设备返回数据过短或格式错误";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case -602:
                msg = "设备未连接或未插卡";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case -601:
                msg = "(-601)--接收数据超时或接收数据错误";
                uiHandler.sendMessage(uiHandler.obtainMessage(4, msg));
                break;
            case -102:
                msg = "(-102)--音频初始化失败";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case -101:
                msg = "(-101)--设备未打开，请打开设备";
                uiHandler.sendMessage(uiHandler.obtainMessage(4, msg));
                break;
            case 40:
                // Code 40 posts two errors, and the second one replaces the first in the tip.
                msg = "音频未连接或读头复位";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                msg = "接收过程出现错误";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case 66:
                msg = "上电失败";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case 69:
                msg = "写/读识别码过长";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case 71:
                msg = "Ic卡未上电";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case 78:
                msg = "操作设备失败，请重新上电再操作，或者检查电池";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case -2003:
            case -2002:
                msg = "接收通讯超时，未连接读头或未插卡";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            case -2001:
                msg = "接收过程出现错误";
                uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
                break;
            default:
                msg = "(" + String.valueOf(error) + ")" + "未知错误";
                showError(msg);
                break;
        }
    }

    /**
     * 下电回调
     */
    @Override public void onPowerOffIcc() {
        // The power-off after the read phase leaves the device open. Only power-offs that set the
        // flag first also close the reader.
        if (powerOffAfterWrite) {
            garretiaDevice.closeDevice();
            uiHandler.sendMessage(uiHandler.obtainMessage(1, "关闭成功"));
        }
    }

    @Override protected void onResume() {

        System.out.println("=================onResume====================buyFlag:" + buyInProgress);
        // Returning from the payment screen while an order is pending shows a query tip and
        // queries the real state at once. The flag is cleared only when that state is "8".
        if (buyInProgress) {//下单标志位
            // Hiding the progress view leaves the query tip visible while the state reply is
            // awaited.
            layoutProgress.setVisibility(View.GONE);

            if (BaseApplication.testMode) {
                uiHandler.sendMessage(uiHandler.obtainMessage(4, "正在查询支付结果"));
                queryUmsPayData(consNo + "-" + traceNo, "");
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(4, "正在查询支付结果"));
                queryUmsPayData(consNo + "-" + traceNo, "");
            }
        }
        super.onResume();
    }

    /**
     * Loads prefs and the stored area code, then takes the matching entry from the consumer area
     * list for the title and merchant IDs. It must run before anything reads prefs. onCreate and
     * the area-change receiver both call it.
     */
    @SuppressLint("WorldWriteableFiles") final void initAreaInfo() {
        int i;
        prefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
        areaCode = prefs.getString("areacodetype", "");

        areaList.clear();
        areaList = AreaListUtil.getConsAreaList();

        for (i = 0; i < areaList.size(); i++) {
            if (((SelectData) areaList.get(i)).getItemNo().equals(areaCode)) {
                areaName = ((SelectData) areaList.get(i)).getItemName();
                this.merId = ((SelectData) areaList.get(i)).getItemMerId();
                merTermId = ((SelectData) areaList.get(i)).getItemMerTermId();
                Log.d("debug", "cardAreaName:" + ((SelectData) areaList.get(i)).toString());
                break;
            }
        }
        // With no matching entry, areaName keeps its last value, which is empty on the first call.
        // The title then shows only the suffix.
        btnAreaTitle.setText(areaName + " - 智能卡购电");
    }

    /**
     * Builds the views, loads the area settings and creates the reader object with this activity
     * as its callback. initAreaInfo must run before prefs is read for the frequency setting. The
     * receiver registered at the end is removed in onDestroy.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_unify_payelec_form);
        mContext = this;

        layoutReadCard = (RelativeLayout) findViewById(R.id.layoutReadCard);
        layoutPayForm = (RelativeLayout) findViewById(R.id.layoutPayForm);
        layoutReadCard.setVisibility(View.VISIBLE);
        layoutPayForm.setVisibility(View.INVISIBLE);

        btnReadDevice = (Button) findViewById(R.id.btnReadDevice);
        btnReadDevice.setOnClickListener(this);

        btnUmsPay = (Button) findViewById(R.id.btn_ums_pay);
        btnUmsPay.setOnClickListener(this);
        btnPosPayAlt = (Button) findViewById(R.id.btn_pos_pay_alt);
        btnPosPayAlt.setOnClickListener(this);
        btnPosPay = (Button) findViewById(R.id.btn_pos_pay);
        btnPosPay.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        helpButton = (Button) findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(this);

        layoutProgress = (RelativeLayout) findViewById(R.id.layoutProgress);
        btnReadDevice.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.INVISIBLE);
        btnBack.setVisibility(View.INVISIBLE);

        btnFace = (Button) findViewById(R.id.btnFace);
        setFaceIcon("smile");
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setTag(5);
        btnRetry.setOnClickListener(this);
        etAmount = (EditText) findViewById(R.id.editAmount);
        etAmount.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Recomputes the allowed range on every change. With moneyLimit on, the fen limits are
            // turned into yuan; otherwise the base range is used. A valid number updates the tip
            // with a range hint. Any other text only rewrites the range line under the field.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                double min = 0;
                double max = 0;
                if (BaseApplication.moneyLimit) {
                    min = minAmountLimit / 100;
                    max = maxAmountLimit / 100;
                } else {
                    min = minAmountBase;
                    max = maxAmountBase;
                }
                String text = s.toString().trim();
                if (!text.equals("") && isNumber(text)) {
                    try {
                        double amount = Double.parseDouble(text);
                        String hint = "";
                        // When both checks fail, as when min is above max, the lower-bound text
                        // wins because it is set second.
                        if (amount > max)
                            hint = "不能大于" + max + "元";
                        if (amount < min)
                            hint = "不能小于" + min + "元";
                        tvPayTip.setText(text + "元 " + hint);
                    } catch (NumberFormatException e) {
                        tvPayTip.setText("");
                    }
                } else {
                    String hint = "\n购电金额" + min + "-" + max + "元";
                    tvAmountHint.setText(hint);
                }
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        ivStep1 = (ImageView) findViewById(R.id.ivStep1);
        ivStep2 = (ImageView) findViewById(R.id.ivStep2);
        ivStep3 = (ImageView) findViewById(R.id.ivStep3);
        ivStep4 = (ImageView) findViewById(R.id.ivStep4);

        progressBarCard = (ProgressBar) findViewById(R.id.progressBarCard);
        // These maxima match the values the flow sends: the read bar ends at 50, the write bar at
        // 100, and the step bar counts three stages.
        progressBarCard.setMax(50);
        progressBarSubmit = (ProgressBar) findViewById(R.id.progressBarSubmit);
        progressBarSubmit.setMax(100);
        progressBarStep = (ProgressBar) findViewById(R.id.progressBarStep);
        progressBarStep.setMax(3);
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(0);

        btnAreaTitle = (Button) findViewById(R.id.btnAreaTitle);
        btnAreaTitle.setOnClickListener(this);

        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvMoney.setText("");
        tvPayTip = (TextView) findViewById(R.id.tvPayTip);
        tvPayTip.setText("");
        tvAmountHint = (TextView) findViewById(R.id.tvAmountHint);
        tvAmountHint.setTextSize(14);
        tvAmountHint.setText("");

        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvStatus.setText("");

        tvCustomerNo = (TextView) findViewById(R.id.tvCustomerNo);
        tvCustomerNo.setText("");
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvCustomerName.setText("");

        tvArrears = (TextView) findViewById(R.id.tvArrears);
        tvArrears.setText("");

        tvAmountDue = (TextView) findViewById(R.id.tvAmountDue);
        tvAmountDue.setText("");

        tvTimes = (TextView) findViewById(R.id.tvTimes);
        tvTimes.setText("");

        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvAmount.setText("");
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvPayResult = (TextView) findViewById(R.id.tvPayResult);
        layoutPayResult = (RelativeLayout) findViewById(R.id.layoutPayResult);
        // initAreaInfo sets prefs, which the next lines read.
        initAreaInfo();

        //初始化读卡设备
        garretiaDevice = new GARRETIA(this);
        garretiaDevice.setCallBack(this);

        boolean isFast = prefs.getBoolean("frequency", true);
        // A stored frequency of false puts the reader in slow mode. The default is fast.
        if (!isFast) garretiaDevice.setSlowMode(true);

        IntentFilter filter = new IntentFilter("CHANGE_UNIFY_AREACODE");
        registerReceiver(areaChangeReceiver, filter);
    }

    @Override protected void onDestroy() {
        // 销毁iccard库
        firstStep = true;
        System.out.println("==============onDestroy==========");
        // Unregisters the receiver registered in onCreate.
        if (areaChangeReceiver != null) {
            unregisterReceiver(areaChangeReceiver);
        }

        if (garretiaDevice != null) {
            // The library is freed and the reference dropped only when closeDevice reports
            // success. Otherwise the object is kept.
            if (garretiaDevice.closeDevice()) {
                garretiaDevice.free();
                garretiaDevice = null;
            }
        }
        super.onDestroy();
    }

}
