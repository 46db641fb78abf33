/*
 * Registers a card device in a chain of server calls and device callbacks, moving a progress label
 * through 60, 65 and 100 percent. The send-code button requests an SMS code and starts a
 * countdown. The confirm button checks that code; success opens the device and reads its ID. The
 * ID is checked by the server, then a key is fetched and downloaded to the device. Network replies
 * come back through OnResultStr keyed by a request mark, device events through the
 * GARRETIACallback methods, and status messages are posted to one Handler that updates the views.
 */
package com.welbera.payelectricitycard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garretia.Common;
import com.garretia.GARRETIA;
import com.garretia.GARRETIA.GARRETIACallback;
import com.welbera.payelectricitycard.base.BaseCardActivity;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that registers a card device: SMS check, serial read, server check of the serial, then
 * key download; network replies arrive in OnResultStr keyed by a request mark, device events
 * arrive through the GARRETIACallback methods.
 */
public class DeviceRegisiterActivity extends BaseCardActivity implements GARRETIACallback, View.OnClickListener {
    /**
     * Length of the resend lockout; MyCount gets it in milliseconds, so 120 gives a 120000 ms
     * timer.
     */
    private int countdownSeconds = 120;
    /**
     * Holds the hex key text from the last successful key reply (mark 3), before it is turned into
     * bytes for the device.
     */
    private String keyData = "";
    private SharedPreferences sharedPrefs;
    GARRETIA device;
    /**
     * Set true when the handler powers on the IC card and cleared in onPowerOnIcc; it only changes
     * which text onError shows for code 66.
     */
    boolean deviceVerifying = false;
    TextView statusText;
    private Context mContext;
    /**
     * Device ID as hex with its first four characters removed; it is sent with the ID check, the
     * key request and confirmMkey.
     */
    private String serialNumber = "";
    /**
     * Created in the activity's constructor, so messages are handled on that thread's looper. The
     * what codes are: 1 for the server's reply to the verify-status upload, 2 to power on the IC
     * card, 3 for status text, and 5 for a final progress message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String res;
            switch (msg.what) {
                case 1:
                    String info = (String) msg.obj;
                    try {
                        JSONObject jobj = new JSONObject(info);
                        String code = jobj.getString("code");
                        String msg1 = jobj.getString("msg");
                        // Only the reply code "0000" shows the fixed success text; any other code
                        // shows the server's own msg, and unparsable JSON shows a notice that the
                        // status is unknown.
                        if (code.equals("0000")) {
                            res = "设备验证成功";
                        } else {
                            res = msg1;
                        }
                        updateProgress("100", res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateProgress("100", "设备验证状态未知，请使用设备自检验证该设备是否注册成功");
                    }
                    break;
                // The message text is hex, turned into bytes for powerOnIcc; the flag is set after
                // the call, so onError code 66 reports a device-verify failure until onPowerOnIcc
                // clears it.
                case 2:
                    String sition = (String) msg.obj;
                    device.powerOnIcc(Common.HexToBytes(sition));
                    deviceVerifying = true;
                    break;
                case 3:
                    statusText.setText((String) msg.obj);
                    break;
                case 5:
                    updateProgress("100", (String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private TextView progressText;
    private TextView messageText;
    private Button confirmButton;
    private Button backButton;
    private EditText phoneEdit;
    /**
     * Set from the phone field when a code is sent, but replaced from the saved "phonenum"
     * preference on confirm; that saved value is the one sent as "mobile" in the key request.
     */
    private String phoneNumber = "";
    private DeviceRegisiterActivity.MyCount countDown;
    Button sendCodeButton;

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The caller passes only the number; "60" shows as "60%".
     */
    private void updateProgress(String pstg, String msg) {
        progressText.setText(pstg + "%");
        messageText.setText(msg);
    }

    /**
     * Goes through the handler (what 3) rather than setting statusText directly, so onError only
     * needs to post.
     */
    private void sendStatus(String status) {
        Message msgStatus = Message.obtain();
        msgStatus.what = 3;
        msgStatus.obj = status;
        handler.sendMessage(msgStatus);
    }

    /**
     * Dispatches on the mark passed to requestPost: 0 is send code, 1 is check code, 2 is serial
     * check, 3 is key data, and 6 is the verify-status upload. Each reply is a JSON object with
     * "code", "msg" and usually "data".
     */
    public void OnResultStr(String s, int mark) {
        if (mark == 0) {
            try {
                String code;
                JSONObject jobj = new JSONObject(s);
                code = jobj.getString("code");
                if (code.equals("0000")) {
                    JSONObject data = (JSONObject) jobj.get("data");

                    // Success needs both the top code "0000" and a data code of "1" or "01"; for
                    // example, a data code of "2" with top code "0000" only shows the top-level
                    // msg as a toast.
                    if ("1".equals(data.getString("code")) || "01".equals(data.getString("code"))) {
                        showToast("验证短信发送成功");
                        confirmButton.setEnabled(true);
                    } else {
                        showToast(jobj.getString("msg"));
                    }
                } else {
                    // A failed send sets the progress to 100 with the server's msg, while a
                    // data-level failure only shows a toast.
                    updateProgress("100", jobj.getString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                messageText.setText("网络超时，请稍后再试");
            }
        } else if (mark == 1) {
            try {
                String code;
                JSONObject jobj = new JSONObject(s);
                code = jobj.getString("code");
                if (code.equals("0000")) {
                    JSONObject data = (JSONObject) jobj.get("data");

                    if ("1".equals(data.getString("code")) || "01".equals(data.getString("code"))) {
                        updateProgress("60", "短信验证成功");
                        // readDeviceID runs only if openDevice returns true; its result arrives
                        // later in onReadDeviceID, which moves the flow on.
                        if (device.openDevice())
                            device.readDeviceID(10);
                    } else {
                        updateProgress("60", jobj.getString("msg"));
                    }
                } else {
                    updateProgress("60", jobj.getString("msg"));
                }

            } catch (JSONException e) {
                // A reply that cannot be parsed here is only logged; the progress stays where it
                // was and nothing is shown.
                e.printStackTrace();
            }
        } else if (mark == 2) {
            try {
                JSONObject jobj = new JSONObject(s);
                String code = jobj.getString("code");
                String msg = jobj.getString("msg");
                if (code.equals("0000")) {
                    // Only a "0000" serial check leads on to the key request, sent with mark 3, so
                    // its reply returns to this method's mark 3 branch.
                    LinkedHashMap<String, String> par = new LinkedHashMap<String, String>();
                    par.put("sn", serialNumber);
                    par.put("mobile", phoneNumber);
                    par.put("channel", "YUANJIE");
                    this.requestPost(app.ipos + "getMkeyInfo.do", par, 3);
                } else {
                    Message msgKey = Message.obtain();
                    msgKey.what = 5;
                    msgKey.obj = msg;
                    handler.sendMessage(msgKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Message msgKey = Message.obtain();
                msgKey.what = 5;
                msgKey.obj = "验证失败,请重试";
                handler.sendMessage(msgKey);
                // This early return skips the super.OnResultStr call below, unlike every other
                // path through this method.
                return;
            }
        } else if (mark == 3) {
            // 密钥请求数据返回
            processKeyResponse(s, handler);
        } else if (mark == 6) {
            //返回上传设备验证状态数据
            Message msgStatus = Message.obtain();
            msgStatus.what = 1;
            msgStatus.obj = s;
            handler.sendMessage(msgStatus);
        }
        super.OnResultStr(s, mark);
    }

    /**
     * Only op 6 (the status upload) also sets the progress to 100; every other failed request only
     * shows a generic toast.
     */
    public void OnResultErr(int op) {
        String hint;
        if (op == 6) {
            hint = "设备验证成功，通知服务器失败";
            updateProgress("100", "设备验证成功，通知服务器失败");
        } else
            hint = "网络不稳定，请重试";
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when the code is "0000", after the hex "data" has been sent to
     * downloadKey; onDownloadKey then continues. "data" is read before the code check, so a
     * failure reply with no "data" field takes the JSON error path and shows the timeout text
     * instead of the server msg.
     */
    public boolean processKeyResponse(String response, Handler handler) {

        try {
            JSONObject json = new JSONObject(response);
            String rescode = json.getString("code");
            String resmsg = json.getString("msg");
            String datainfo = json.getString("data");
            if (rescode.equals("0000")) {
                keyData = datainfo;
                byte[] keyByte = Common.HexToBytes(keyData);
                device.downloadKey(keyByte);
                return true;
            }
            // A null handler makes a failure silent, with only false returned.
            if (handler != null) {
                Message msgKey = Message.obtain();
                msgKey.obj = resmsg;
                msgKey.what = 5;
                handler.sendMessage(msgKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (handler != null) {
                Message msgKey = Message.obtain();
                msgKey.obj = "网络超时，请稍后再试";
                msgKey.what = 5;
                handler.sendMessage(msgKey);
            }
        }
        return false;
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deviceregisiter_button_confirm:
                // The code check uses the saved login phone, not the field; with none saved, the
                // login screen opens and nothing is sent.
                phoneNumber = sharedPrefs.getString("phonenum", "");
                if (phoneNumber.equals(""))
                {
                    startActivity(new Intent(this, LoginActivity.class));
                    showToast("请先登录");
                    return;
                }
                // The SMS code is checked first (mark 1); its reply opens the device.
                LinkedHashMap<String, String> check = new LinkedHashMap<String, String>();
                check.put("phoneNo", phoneNumber);
                check.put("checkNo", ((EditText) findViewById(R.id.deviceregisiter_edittext_yxm)).getText().toString().trim());
                requestPost(app.loginWebservicesUrl + "checkMobileCode.do", check, 1);
                break;
            case R.id.mail_Login_sendCodeButton:
                phoneNumber = phoneEdit.getText().toString().trim();
                // The pattern needs exactly 11 digits with a leading 1, so "13800000000" passes
                // while "2380000000" or a 12-digit entry is rejected.
                if (phoneNumber.equals("") || phoneNumber == null || !Pattern.matches("1[0-9]{10}", phoneNumber)) {
                    Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                confirmButton.setEnabled(true);
                LinkedHashMap<String, String> para = new LinkedHashMap<String, String>();
                para.put("phoneNo", phoneNumber);
                para.put("templetid", "6624");
                requestPost(app.loginWebservicesUrl + "sendMobileCode.do", para, 0);
                // The send button stays disabled until MyCount.onFinish, so a new code can be
                // requested only after the full countdown.
                countDown = new DeviceRegisiterActivity.MyCount(countdownSeconds * 1000, 1000);
                countDown.start();
                sendCodeButton.setEnabled(false);
                break;
            case R.id.backbutton:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_registser_activity);

        mContext = this;

        confirmButton = (Button) this.findViewById(R.id.deviceregisiter_button_confirm);
        confirmButton.setOnClickListener(this);
        phoneEdit = (EditText) this.findViewById(R.id.deviceregisiter_edittext_phone);
        EditText edit2 = (EditText) this.findViewById(R.id.deviceregisiter_edittext_yxm);
        progressText = (TextView) this.findViewById(R.id.deviceregisiter_textview_progess);
        messageText = (TextView) this.findViewById(R.id.deviceregisiter_textview_message);
        statusText = (TextView) this.findViewById(R.id.status_text);
        device = new GARRETIA(this);
        device.setCallBack(this);
        sharedPrefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 0);
        // The preference defaults to true, so slow mode is switched on only when "frequency" was
        // stored as false.
        boolean frequency = sharedPrefs.getBoolean("frequency", true);
        if (!frequency)
            device.setSlowMode(true);
        backButton = (Button) this.findViewById(R.id.backbutton);
        backButton.setOnClickListener(this);
        sendCodeButton = (Button) this.findViewById(R.id.mail_Login_sendCodeButton);
        sendCodeButton.setOnClickListener(this);
        String cardDriversType = sharedPrefs.getString("carddriverstype", "");
        // With a stored type of "03" the flow does not apply: a dialog that cannot be cancelled is
        // shown, and its button closes the screen through onBackPressed.
        if (cardDriversType.equals("03")) {
            AlertDialog dlg = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("你当前的购电设备为蓝牙设备，该设备无须自检，只有买电宝需要设备自检。")
                    .setPositiveButton(getString(R.string.dialog_positive_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    }).create();
            dlg.setCancelable(false);
            dlg.show();
        }
    }


    public void onBackPressed() {
        finish();
    }


    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Integer division drops the fraction, so 119800 ms left shows as 119 seconds.
         */
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText("输入验证码，剩余  " + millisUntilFinished / 1000 + " 秒");
        }

        public void onFinish() {
            sendCodeButton.setText("获取短信验证码");
            sendCodeButton.setEnabled(true);
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        if (device != null) {
            // free runs only after closeDevice reports success.
            if (device.closeDevice()) {
                device.free();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDownloadKey() {

        // Runs after the key from processKeyResponse is in the device; it reports the stored
        // serial, then powers off the card, and onPowerOffIcc then closes the device.
        confirmMkey(serialNumber);
        device.powerOffIcc();
    }

    /**
     * Known device codes map to fixed texts; any other code is shown as just the number in
     * brackets, for example -5 becomes "(-5)". The text reaches statusText through the handler.
     */
    @Override
    public void onError(int errorCode) {
        String err;
        switch (errorCode) {
            case -1002:
                err = "(-1002)--设备返回的命令字不匹配";
                break;
            case -1001:
                err = "(-1001)--设备返回数据过短或格式错误";
                break;
            case -602:
                err = "(-602)--设备未连接或未插卡";
                break;
            case -601:
                err = "(-601)--接收数据超时或接收数据错误";
                break;
            case -102:
                err = "(-102)--音频初始化失败";
                break;
            case -101:
                err = "(-101)--设备未打开，请打开设备";
                break;
            case +71:
                err = "Ic卡未上电";
                break;
            case 66:
                if (deviceVerifying)
                    err = "设备验证失败，请联系客服";
                else
                    err = "验证失败";
                break;
            case 69:
                err = "写/读识别码过长";
                break;
            case 40:
                err = "音频未连接或读头复位";
                break;
            case +78:
                err = "操作失败";
                break;
            default:
                err = "(" + String.valueOf(errorCode) + ")";
                break;
        }
        sendStatus(err);
    }

    @Override
    public void onReadVersion(byte[] version) {

    }

    @Override
    public void onSetTimeout() {

    }

    @Override
    public void onReadDeviceID(byte[] sn) {
        Log.d("debug", "读取到的识别码为：\n" + Common.ToHex(sn));
        System.out.println("device id:" + Common.ToHex(sn));
        String snToString = Common.ToHex(sn);
        updateProgress("65", "正在验证设备");
        // Drops the first four hex characters (two bytes), so "0A0B1234ABCD" gives "1234ABCD"; the
        // ID must be at least two bytes long.
        serialNumber = snToString.substring(4);
        LinkedHashMap<String, String> para = new LinkedHashMap<String, String>();
        para.put("sn", serialNumber);
        // The serial check reply comes back as mark 2 and, on success, triggers the key request.
        requestPost(app.ipos + "snVerify.do", para, 2);
    }

    @Override
    public void onWriteDeviceID() {

    }

    @Override
    public void onPowerOffIcc() {
        // Closes the device once the card is off, ending the register flow.
        device.closeDevice();
    }

    @Override
    public void onPowerOnIcc(byte[] dst) {

        // Clears the flag set in handler case 2, so later code-66 errors show the plain failure
        // text.
        deviceVerifying = false;
    }

    @Override
    public void onApdu(byte[] val) {

    }

}
