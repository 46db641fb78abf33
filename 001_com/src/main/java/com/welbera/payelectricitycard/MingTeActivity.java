/*
 * Drives a card reader through GARRETIA. Each OnButtonNClick method opens or closes the device,
 * powers the card on or off, or sends the hex APDU typed in apduInput. Results come back
 * asynchronously through the GARRETIACallback methods, which write to statusText, and onError maps
 * known codes to messages. onDestroy closes the device when the screen goes away.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garretia.Common;
import com.garretia.GARRETIA;

/**
 * 操作金融IC卡
 */
public class MingTeActivity extends Activity implements GARRETIA.GARRETIACallback {
    private TextView statusText;
    private EditText apduInput;
    private GARRETIA device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mingte);
        statusText = (TextView) findViewById(R.id.leftTabTxt);
        apduInput = (EditText) findViewById(R.id.apduInput);
        device = new GARRETIA(this);
        // Registered before any button can start an operation, since replies only arrive through
        // these callbacks.
        device.setCallBack(this);// 设置回调监听
        apduInput.setText("0084000004");
    }

    @Override
    protected void onDestroy() {
        device.closeDevice();
        super.onDestroy();
    }

    public void OnButton1Click(View v) {
        statusText.setText("正在打开....");
        // openDevice and closeDevice return a boolean; on false, the in-progress text stays shown.
        if (device.openDevice()) {
            statusText.setText("打开成功");
        }
    }

    public void OnButton2Click(View v) {
        statusText.setText("正在发送....");
        // The typed text is converted from hex to bytes; the default set in onCreate is sent
        // unless it is edited.
        byte[] apdu = Common.HexToBytes(apduInput.getText().toString());
        device.sendApdu(apdu);
    }

    public void OnButton3Click(View v) {
        statusText.setText("正在上电....");
        // The power-on parameter is a fixed hex string converted to bytes.
        byte[] param = Common.HexToBytes("88888888C5AD015F719ABDF8");
        device.powerOnIcc(param);
    }

    public void OnButton4Click(View v) {
        statusText.setText("正在下电....");
        device.powerOffIcc();
    }

    public void OnButton5Click(View v) {
        statusText.setText("正在关闭....");
        if (device.closeDevice()) {
            statusText.setText("关闭成功");
        }
    }

    public void onError(int errorcode) {
        statusText.setText("onError");
        // Three known codes get their own message; any other code shows in parentheses, so -5
        // becomes "(-5)未知错误".
        if (errorcode == -601) {
            statusText.setText("(-601)音频通讯超时");
        } else if (errorcode == -101) {
            statusText.setText("(-101)音频初始化失败");
        } else if (errorcode == 0x47) {
            statusText.setText("(0x47)IC卡未上电");
        } else {
            statusText.setText("(" + String.valueOf(errorcode) + ")未知错误");
        }
    }

    @Override
    public void onDownloadKey() {

    }

    @Override
    public void onSetTimeout() {

    }

    @Override
    public void onPowerOnIcc(byte[] atr) {
        // The answer-to-reset bytes returned on power-on are shown as hex.
        statusText.setText("上电成功, atr: \n" + Common.ToHex(atr));

    }

    @Override
    public void onPowerOffIcc() {
        statusText.setText("下电成功");
    }

    @Override
    public void onApdu(byte[] response) {
        statusText.setText("Adpu: \n" + Common.ToHex(response));

    }

    @Override
    public void onReadVersion(byte[] version) {

    }

    @Override
    public void onWriteDeviceID() {

    }

    @Override
    public void onReadDeviceID(byte[] id) {

    }

}
