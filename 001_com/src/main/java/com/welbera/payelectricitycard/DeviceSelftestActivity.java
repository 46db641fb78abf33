/*
 * Runs a card-reader self-test and shows its progress and errors in the status and result text
 * views. Tapping start sets the reader's slow mode from the saved "frequency" flag, opens the
 * GARRETIA device and asks it for its ID. The GARRETIA callbacks then drive the rest: the ID is
 * shown and passed to gouDianVerify. A reply with flag 4 is parsed onto messageHandler, whose
 * message 0 powers on the card. A successful power-on schedules power-off, and power-off closes
 * the device. The start button and checkbox stay disabled from the tap until one of these
 * callbacks re-enables them.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garretia.Common;
import com.garretia.GARRETIA;
import com.garretia.GARRETIA.GARRETIACallback;
import com.welbera.payelectricitycard.base.BaseCardActivity;

public class DeviceSelftestActivity extends BaseCardActivity implements GARRETIACallback, View.OnClickListener {

    private Button startButton;
    private EditText deviceIdEdit;
    TextView statusView;

    private TextView resultView;
    GARRETIA garretiaDevice;

    /**
     * Holds the device ID text from onReadDeviceID, with its first four hex characters removed.
     */
    private String deviceId = "";
    CheckBox slowModeCheck;
    TextView frequencyLabel;
    SharedPreferences sharedPrefs;

    private Button backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceselftest);
        sharedPrefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", MODE_PRIVATE);

        frequencyLabel = (TextView) findViewById(R.id.frequency_label);

        slowModeCheck = (CheckBox) findViewById(R.id.frequency_checkbox);


        boolean isTureFrequency;
        // The default is true, so on a first run with nothing saved the box is checked and the
        // 2kbps label is shown.
        isTureFrequency = sharedPrefs.getBoolean("frequency", true);

        if(!isTureFrequency) {
            slowModeCheck.setChecked(false);
            frequencyLabel.setText("设备频率1kbps");
        }else {
            slowModeCheck.setChecked(true);
            frequencyLabel.setText("设备频率2kbps");
        }

        slowModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked) {
                // Each toggle is written at once with commit, so the next start tap reads the new
                // value.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("frequency", isChecked);
                editor.commit();
                slowModeCheck.setChecked(isChecked);
                if (isChecked)
                    frequencyLabel.setText("设备频率2kbps");
                else
                    frequencyLabel.setText("设备频率1kbps");
            }
        });


        startButton = (Button) findViewById(R.id.button2);
        startButton.setOnClickListener(this);
        deviceIdEdit = (EditText) findViewById(R.id.editText1);
        deviceIdEdit.setEnabled(false);
        statusView = (TextView) findViewById(R.id.status);

        resultView = (TextView) findViewById(R.id.resultView);
        garretiaDevice = new GARRETIA(this);
        garretiaDevice.setCallBack(this);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // 判断蓝牙自检提示
        String carddriversType = sharedPrefs.getString("carddriverstype", "");
        // With no saved driver type the default "" fails this check and no dialog appears.
        if (carddriversType.equals("03")) {
            AlertDialog builder = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("你当前的购电设备为蓝牙设备，该设备无须自检，只有买电宝需要设备自检。")
                    .setPositiveButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    }).create();
            // The dialog cannot be cancelled, so its button is the only way out, and that button
            // finishes the activity.
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.button2:
                // The checkbox comes back through onError, OnResultStr or OnResultErr with index
                // 4; the start button comes back through onError, onReadDeviceID or onPowerOnIcc.
                slowModeCheck.setEnabled(false);
                startButton.setEnabled(false);
                statusView.setText("");
                // Slow mode is set when the stored value is false and cleared when it is true, so
                // each test runs at the frequency shown on screen.
                if (!sharedPrefs.getBoolean("frequency", true)) {
                    garretiaDevice.setSlowMode(true);
                } else {
                    garretiaDevice.setSlowMode(false);
                }
                // When openDevice returns false no ID is requested, and both controls stay
                // disabled.
                if (garretiaDevice.openDevice()) { // 打开设备成功
                    garretiaDevice.readDeviceID(10); // 读取设备id
                }
                break;

            default:
                break;
        }

    }


    private void showResult(String msg) {
        resultView.setText(msg + "");
    }

    @Override
    public void onError(int error) {

        // Controls are re-enabled for every code. Only the codes listed below change the result
        // text, because the default branch returns before showResult.
        String msg = "";
        startButton.setEnabled(true);
        this.slowModeCheck.setEnabled(true);

        switch (error) {
            case -101:
                msg = "(-101)--设备未打开，请打开设备";
                break;
            case -102:
                msg = "(-102)--音频初始化失败";
                break;
            case -601:
                msg = "(-601)--接收数据超时或接收数据错误";
                break;
            case -602:
                // This code also opens a dialog asking the user to check the card or switch the
                // frequency, on top of setting the result text.
                msg = "(-602) 设备未连接或未插卡/请切换设备频率";
                {
                    AlertDialog builder = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("请您检查电卡是否插入正确，如果电卡已经插入，请切换设备频率再试")
                            .setPositiveButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    builder.show();
                }
                break;
            case -1002:
                msg = "(-1002)--设备返回的命令字不匹配";
                break;
            case -1001:
                msg = "(-1001)--设备返回数据过短或格式错误";
                break;
            case 40:
                msg = "音频未连接或读头复位";
                break;
            case 69:
                msg = "写/读识别码过长";
                break;
            case 66:
                msg = "验证失败";
                break;
            case 71:
                msg = "Ic卡未上电";
                break;
            case 78:
                msg = "操作失败，请重新上电再操作，或者检查电池";
                break;
            default:
                return;
        }
        showResult(msg);
    }

    @Override
    public void onWriteDeviceID() {

    }

    @Override
    public void onReadDeviceID(byte[] id) {
        System.out.println("device id:" + Common.ToHex(id));
        // substring(4) drops the first four characters of the hex text: "A1B2C3D4" becomes "C3D4".
        // The ID text must be at least four characters long, or this line throws.
        deviceId = Common.ToHex(id).substring(4);
        // The start button is re-enabled here, before the verification reply arrives.
        startButton.setEnabled(true);
        deviceIdEdit.setText(deviceId);
        gouDianVerify(deviceId);
    }

    @Override
    public void onSetTimeout() {

    }

    @Override
    public void onReadVersion(byte[] data) {

    }

    @Override
    public void onPowerOnIcc(byte[] data) {
        startButton.setEnabled(true);
        statusView.setText("自检成功!");
        // After 800 ms, message 0 on powerOffHandler powers off the card. Its completion in
        // onPowerOffIcc then closes the device.
        powerOffHandler.sendEmptyMessageDelayed(0, 800);
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may call the
     * device; only what 0 is acted on.
     */
    private android.os.Handler powerOffHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                garretiaDevice.powerOffIcc();
            }
        }
    };

    @Override
    public void onPowerOffIcc() {
        // This is the last step of a successful test; the device is closed once the card is
        // powered off.
        garretiaDevice.closeDevice(); // 关闭设备
    }

    @Override
    public void onApdu(byte[] data) {

    }

    @Override
    public void onDownloadKey() {

    }


    @SuppressLint("HandlerLeak")
    @SuppressWarnings("deprecation")
    android.os.Handler messageHandler = new android.os.Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // progressDialog is inherited; any open one is dismissed before the message is
            // handled.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            switch (msg.what) {
                case 0:
                    // For what 0, msg.obj must be a hex String; it is turned into bytes and sent
                    // to powerOnIcc, and success comes back in onPowerOnIcc.
                    byte[] apdu_master = Common.HexToBytes((String) msg.obj);
                    garretiaDevice.powerOnIcc(apdu_master);
                    break;
                case 1:
                    statusView.setText((String) msg.obj + "");
                    break;
                case 2:
                    statusView.setText((String) msg.obj + "");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        if (garretiaDevice != null) {
            // free() runs only when close succeeds, so a failed close leaves the GARRETIA object as
            // it is.
            if(garretiaDevice.closeDevice())
                garretiaDevice.free();
        }
        super.onDestroy();
    }

    @Override
    public void OnResultErr(int cmdIndex) {
        // Only index 4 re-enables the frequency checkbox; other indices change just the status
        // text.
        if (cmdIndex == 4) {
            this.slowModeCheck.setEnabled(true);
            statusView.setText("购电请求服务器返回异常，请稍后重试!");
        } else {
            statusView.setText("网络不稳定，请重试");
        }

    }

    @Override
    public void OnResultStr(String paraStr, int flag) {
        // Only flag 4 is parsed here, and its results are posted to messageHandler.
        if (flag == 4) {
            parseVerifyMessage(paraStr, messageHandler);
        }
        // The checkbox is re-enabled for every flag, before the base class handles the same
        // result.
        this.slowModeCheck.setEnabled(true);
        super.OnResultStr(paraStr, flag);
    }
}
