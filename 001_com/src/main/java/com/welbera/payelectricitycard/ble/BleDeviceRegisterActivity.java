/*
 * Drives a screen that registers a Bluetooth LE card reader with a remote service. After Bluetooth
 * is enabled, a BleCardReader is created with portListener, and a successful service bind starts a
 * scan. The user picks a device from the scan results and connects with the register button. Each
 * reply from the device moves the mkeyStep state from CHECK to POWER1 to NOTIFY: the first reply
 * with 0x59 at index 5 posts to the power endpoint and writes the power-on command, and the next
 * such reply posts the registration. Network posts run on worker threads and return to the main
 * thread through Handlers or runOnUiThread.
 */
package com.welbera.payelectricitycard.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.parentcytransport.NameValuePair;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.base.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity is its own click listener for the register, scan, close and finish buttons wired in
 * onCreate.
 */
public class BleDeviceRegisterActivity extends Activity implements View.OnClickListener {

    static final String TAG = BleDeviceRegisterActivity.class.getSimpleName();
    Button registerButton;
    TextView statusText;
    BleCardReader connection;
    /**
     * Set only from connection callbacks or setConnected; onClick reads it to choose between
     * disconnecting and connecting.
     */
    boolean connected = false;
    /**
     * Chooses how onDataReceived logs a chunk: as spaced hex bytes when true, or as UTF-8 text
     * when false.
     */
    boolean hexMode = true;
    boolean firstChunk = true;
    /**
     * Grows with every received chunk and is never trimmed.
     */
    String logText = "";
    Button scanButton;
    /**
     * Running total of received bytes across all chunks.
     */
    int byteCount = 0;
    Context context;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Set when the reader's service binds; onDestroy checks it before stopping the scan and
     * closing the reader.
     */
    boolean keyReady;
    TextView bluetoothStatus;
    TextView deviceNameView;
    /**
     * Set by the chooser dialog and again by a successful connect result; the worker threads in
     * onDataReceived read it.
     */
    BluetoothDevice selectedDevice;
    ProgressDialog scanDialog;
    ProgressDialog pendingDialog;

    String secret = "";

    private Button closeButton;
    private Button finishButton;
    private ProgressDialog connectDialog;


    /**
     * Close and finish share one branch. Any other id, including the scan button, falls through to
     * default with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 完成:程序
            case R.id.btn_finish:
            case R.id.btn_close: {
                finish();
                break;
            }
            case R.id.box_connectBt: {
                // The same button either connects or disconnects, depending on the connected flag.
                if (connected) {
                    connection.disconnect();
                } else {
                    // 确认找到设备，弹框等待
                    if (selectedDevice != null) {
                        // The dialog is shown before connect is called, so onConnectResult can
                        // cancel the same lazily built instance.
                        getConnectDialog().show();
                        connection.connect(selectedDevice);
                    } else {
                        // 没有找到设备
                        Log.i(TAG, "User didn't select a port...So the port won't be opened...");
                        Toast.makeText(BleDeviceRegisterActivity.this, "找不到设备", Toast.LENGTH_SHORT).show();
                        // Returns without connecting when no device has been chosen from the scan
                        // list yet.
                        return;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Receives the salt response that requestSalt posts with what = 1.
     */
    private Handler secretHandler = new BleDeviceRegisterActivity$4(this);

    /**
     * All reader events arrive here. The scan, connect and data callbacks together drive the
     * registration sequence.
     */
    private CardTransportListener portListener = new CardTransportListener() {

        // Logs each chunk, refreshes the button and device name, and then branches on the byte at
        // index 5 to advance or abort the key steps.
        @Override
        public void onDataReceived(BluetoothDevice device, byte[] data) {// 返回数据

            StringBuilder ret = new StringBuilder();
            // When firstChunk is false, the new entry starts with the whole log so far.
            if (!firstChunk) {
                ret.append(logText);
            }
            if (hexMode) {
                for (byte b : data) {
                    ret.append("0x");
                    // Masking with 0xFF turns a signed byte into 0..255. For example, byte -1
                    // becomes 255 and prints as "0xff ", and byte 5 gets the padding zero and
                    // prints as "0x05 ".
                    int j = (b & 0xFF);
                    if (j <= 0x0F) {
                        ret.append("0");
                    }
                    ret.append(Integer.toHexString(j) + " ");
                }
            } else {
                String val = "";
                // UTF-8 is a standard charset, so the catch is not expected to run; if it did, an
                // empty string would be logged.
                try {
                    val = new String(data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret.append(val);
            }
            logText = logText + ret.toString() + "\n";
            byteCount += data.length;
            // View updates are moved to the UI thread, because this callback is not assumed to run
            // there.
            runOnUiThread(new Runnable() {
                public void run() {
                    registerButton.setText(connected ? "断开" : "注册");
                    // 显示设备名称
                    if (selectedDevice != null) {
                        deviceNameView.setText(selectedDevice.getName());
                    }
                }
            });

            System.out.println("packageToSend[5]:" + data[5]);//数据包
            final String code = data[5] + "";
            // Only 0x59 in the sixth byte counts as an accepted reply. Any other value dismisses
            // the key dialog and shows the failure text with that byte's decimal value.
            if (data[5] == 0x59) {

                System.out.println("==========mkey step:" + mkeyStep);
                Thread thread;
                // In the CHECK step, the power request is posted. A later 0x59 reply in any other
                // step moves to NOTIFY and posts the registration.
                if (mkeyStep.equals(CHECK_STEP)) {//校验
                    // The HTTP post is blocking, so it runs on a new thread rather than on the
                    // callback thread.
                    thread = new Thread() {
                        @Override
                        public void run() {
                            if (selectedDevice != null) {
                                // The colons are stripped, so an address like 11:22:33:44:55:66 is
                                // sent as twelve hex characters. This also stores mac and
                                // deviceName in the fields that registerDevice later uses to
                                // choose its endpoint.
                                mac = selectedDevice.getAddress().replace(":", "");
                                deviceName = selectedDevice.getName() + "";
                                if (!mac.equals("")) {
                                    sendPowerCommand(mac, deviceName);
                                }
                            }
                            super.run();
                        }
                    };

                } else {//注册
                    // The step is set to NOTIFY before the thread starts, so further 0x59 replies
                    // take this branch again rather than the CHECK branch.
                    mkeyStep = NOTIFY_STEP;
                    if (keyDialog != null) {
                        keyDialog.dismiss();
                    }
                    // Without a selected device there is nothing to register, so no thread is
                    // started.
                    if (selectedDevice == null) {
                        return;
                    }
                    thread = new Thread() {
                        @Override
                        public void run() {
                            registerDevice(selectedDevice);
                            super.run();
                        }
                    };
                }
                thread.start();

            } else {
                if (keyDialog != null) {
                    keyDialog.dismiss();
                }
                // Message 4 goes to mainHandler on the main looper.
                mainHandler.sendEmptyMessage(4);
                runOnUiThread(new Runnable() {
                    public void run() {

                        statusText.setText("设备注册失败，请重试" + code);
                    }
                });
            }
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice d) {// 蓝牙断开连接

            Log.d(TAG, "The port is closed  ");
            bluetoothStatus.setText("蓝牙已断开");
            // Marks the device as disconnected, so the next press of the register button connects
            // again.
            connected = false;
            // getConnectDialog never returns null, because it creates the dialog on first use.
            if (getConnectDialog() != null) {
                getConnectDialog().dismiss();
            }
            if (pendingDialog != null) {
                pendingDialog.dismiss();
            }

            // 端口关闭后
            runOnUiThread(new Runnable() {
                public void run() {
                    registerButton.setText(connected ? "断开" : "注册");
                    // 显示设备名称
                    if (selectedDevice != null) {
                        deviceNameView.setText(selectedDevice.getName());
                    }
                }
            });
        }

        // On success, the device and the connected flag are stored, and the UI update and message
        // 1 to mainHandler are posted together on the UI thread. On failure, the dialogs are
        // closed and an error alert is shown.
        @Override
        public void onConnectResult(BluetoothDevice d, boolean isSuccess) {// 蓝牙连接

            Log.e(TAG, "The port is open     ? " + isSuccess);
            // 打开之后的动作
            if (isSuccess) {
                connected = true;
                // The device reported by the reader replaces the one picked in the chooser.
                selectedDevice = d;

                // 按键变为断开
                runOnUiThread(new Runnable() {
                    public void run() {
                        registerButton.setText(connected ? "断开" : "注册");
                        // 显示设备名称
                        if (selectedDevice != null) {
                            deviceNameView.setText(selectedDevice.getName());
                        }
                        bluetoothStatus.setText("蓝牙已连接");
                        getConnectDialog().cancel();
                        mainHandler.sendEmptyMessage(1);
                    }
                });
            } else {
                bluetoothStatus.setText("蓝牙连接失败");
                getConnectDialog().cancel();
                // 弹框提示
                showConnectError();
                if (pendingDialog != null) {
                    pendingDialog.dismiss();                                //关闭进度条
                }

            }
        }

        // The scan is stopped and its progress dialog closed before the results are examined. An
        // empty or null list only updates the status text.
        @Override
        public void onScanFinished(ArrayList devices) {// 设备扫描成功

            if (connection != null) {
                connection.stopScan();
            }
            if (scanDialog != null && scanDialog.isShowing()) {
                scanDialog.dismiss();
            }
            if (devices == null || devices.size() == 0) {
                statusText.setText("未扫描到蓝牙设备");
                return;
            }
            if (devices.size() > 0) {
                // 有设备就显示列表
                showDeviceChooser(devices);
            }
        }

        @Override
        public void onServiceBound(boolean isOK) {
            // Scanning starts only after the service bind succeeds, because the reader has nothing
            // to scan with before then.
            if (isOK) {
                keyReady = true;
                // The 3.0 passed to startScan is a float whose unit is defined by BleCardReader.
                connection.startScan(3.0F);
                runOnUiThread(new Runnable() {
                    public void run() {
                        scanDialog = ProgressDialog
                                .show(context, "扫描中...", "请稍后...", true, true);
                        scanDialog.show();
                    }
                });
            }
        }
    };

    // 蓝牙注册
    void registerDevice(BluetoothDevice selectedDevice) {

        // Runs on a worker thread started from onDataReceived. It shows a blocking progress
        // dialog, posts the MAC and name to the confirm endpoint, and reports the reply code in
        // statusText.
        if (selectedDevice != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    pendingDialog = new ProgressDialog(BleDeviceRegisterActivity.this).show(BleDeviceRegisterActivity.this, "蓝牙注册", "请稍后...", true, false);
                    pendingDialog.show();
                }
            });

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // A device whose address is empty after colon removal is not sent.
            String mac = selectedDevice.getAddress().replace(":", "");
            if (mac.equals("")) {
                return;
            }
            param.add(new NameValuePair("mac", mac));
            param.add(new NameValuePair("sn", selectedDevice.getName() + ""));
            BaseApplication application = (BaseApplication) getApplication();
            // The endpoint is chosen from the deviceName field set in the CHECK step, while the sn
            // parameter comes from the device passed in.
            String res = HttpUtil.postForm(deviceName.contains("BLGSN") ? confirmUrlPort : confirmUrl, param);

            runOnUiThread(new Runnable() {
                public void run() {
                    if (pendingDialog != null) {
                        pendingDialog.dismiss();
                    }
                }
            });

            // With a null reply, the method returns with the dialog already dismissed and the
            // status text unchanged.
            if (res == null) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(res);
                String code = obj.optString("code");
                // "0000" means success. Any other code, including an empty one when the key is
                // absent because optString returns "", is shown as a failure.
                if (code.equals("0000")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            statusText.setText("设备注册成功");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            statusText.setText("设备注册失败" + code + "，请重试");
                        }
                    });
                }
                // The link is closed after any parseable reply, whether it was a success or a
                // failure.
                connection.disconnect();
            } catch (JSONException e) {
                // A reply that is not valid JSON leaves the connection open.
                runOnUiThread(new Runnable() {
                    public void run() {
                        statusText.setText("设备注册失败，请重试");
                    }
                });

                e.printStackTrace();
            }
        }

    }

    /**
     * Matched in onActivityResult to recognise the reply from the enable-Bluetooth request.
     */
    private int requestCode = 11;
    private String serverHost = "www.service.example";
    /**
     * Each servlet URL has a counterpart ending in .shtml; names containing "BLGSN" use that
     * counterpart.
     */
    private String saltUrl = BaseApplication.SERVER_URL + "ElecService/servlet/saltMD5Servlet?";
    private String confirmUrl = BaseApplication.SERVER_URL + "ElecService/servlet/confirmkey?";
    private String powerUrl = BaseApplication.SERVER_URL + "ElecService/servlet/onpower?";

    private String serverHostPort = "www.service.example:9081";
    private String saltUrlPort = BaseApplication.SERVER_URL + "cardmanager/keymanager/saltMD5Servlet.shtml?";
    private String confirmUrlPort = BaseApplication.SERVER_URL + "cardmanager/keymanager/confirmkey.shtml?";
    private String powerUrlPort = BaseApplication.SERVER_URL + "cardmanager/keymanager/onpower.shtml?";
    /**
     * Set in onCreate once an adapter exists, and read once by onResume.
     */
    private boolean bluetoothReady = false;

    /**
     * Bound to the main looper, so messages sent from worker or callback threads are handled on
     * the UI thread.
     */
    Handler mainHandler = new BleDeviceRegisterActivity$6(this, Looper.getMainLooper());
    /**
     * The mkeyStep values are compared with equals, so any string holding the same text counts as
     * the same step.
     */
    String CHECK_STEP = "CHECK";
    String POWER_STEP = "POWER1";
    String NOTIFY_STEP = "NOTIFY";
    String mkeyStep = CHECK_STEP;
    /**
     * These fields are written on the CHECK step's worker thread and read later by registerDevice.
     */
    String mac = "";
    String deviceName = "";

    // 获取设备秘钥
    final void requestSalt(String mac, String deviceName) {
        // Posts the MAC, name and a firmware version chosen from the name to the salt endpoint,
        // then hands the reply, which may be null, to secretHandler as what = 1.
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        NameValuePair macParam = new NameValuePair("mac", mac);
        NameValuePair sn = new NameValuePair("sn", deviceName);
        // 按设备名称确定固件版本
        String firmwareVersion = "2.0";
        if (deviceName.contains("BLGSN")) {
            firmwareVersion = "1.7";
        } else if (deviceName.contains("BP1SN171220")) {
            firmwareVersion = "2.0";
        } else if (deviceName.contains("BL-P-SN") || deviceName.contains("BLPSN16")) {
            firmwareVersion = "1.5";
        } else if (deviceName.contains("JLRQST-BL-P201811")) {
            firmwareVersion = "2.0";
        } else if (deviceName.contains("JLRQST-BL-PE1")) {
            firmwareVersion = "2.1";
        } else {
            firmwareVersion = "1.7";
        }
        NameValuePair firmwire_version = new NameValuePair("firmwire_version", firmwareVersion);
        param.add(macParam);
        param.add(sn);
        param.add(firmwire_version);
        String res = HttpUtil.postForm(deviceName.contains("BLGSN") ? saltUrlPort : saltUrl, param);
        Message message = Message.obtain();
        message.what = 1;
        message.obj = res;
        secretHandler.sendMessage(message);                                 //接收秘钥的处理
    }


    /**
     * Lists the scan results by name, or by colon-free address when a device has no name. Picking
     * an entry stores that device and sends message 0 to mainHandler.
     */
    private void showDeviceChooser(ArrayList list) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(
                context, R.style.AppTheme));
        dialog.setTitle("请选择蓝牙设备");
        // The array indexes match the list, so the chosen index maps straight back to the
        // BluetoothDevice.
        String[] deviceNames = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String name = ((BluetoothDevice) list.get(i)).getName();
            if (name == null) {
                deviceNames[i] = ((BluetoothDevice) list.get(i)).getAddress().replace(":", "");
            } else {
                deviceNames[i] = name;
            }
        }
        dialog.setItems(deviceNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击之后的
                selectedDevice = (BluetoothDevice) list.get(which);
                mainHandler.sendEmptyMessage(0);
            }
        });
        dialog.show();
    }


    /**
     * Creates one dialog on first use and returns that same instance afterwards. It cannot be
     * dismissed by tapping outside it.
     */
    final ProgressDialog getConnectDialog() {
        if (connectDialog != null) {
            return connectDialog;
        }
        connectDialog = new ProgressDialog(BleDeviceRegisterActivity.this);
        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.setMessage("连接设备中...");
        return connectDialog;
    }

    /**
     * Runs on the CHECK step's worker thread. A non-null reply is passed to keyHandler, so its
     * JSON is parsed on the main thread.
     */
    final void sendPowerCommand(String mac, String deviceName) {

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new NameValuePair("mac", mac));
        param.add(new NameValuePair("sn", deviceName));
        BaseApplication application = (BaseApplication) getApplication();
        String res = HttpUtil.postForm(deviceName.contains("BLGSN") ? powerUrlPort : powerUrl, param);

        // A null reply leaves the key dialog, the step and the device as they were.
        if (res == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = res;
        keyHandler.sendMessage(message);

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the Activity, which is
     * normally the main thread. Only what = 1 carries a reply; what = 0 is a no-op.
     */
    private Handler keyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:

                    break;
                case 1:
                    try {
                        String data = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(data);
                        // Unlike optString, getString throws when "code" is missing, so a missing
                        // code goes to the catch and dismisses the key dialog.
                        String code = jsonObject.getString("code");
                        if ("0000".equals(code)) {
                            // The step advances before the write so the reply from the device is
                            // read as the next step.
                            mkeyStep = POWER_STEP;
                            connection.written(Command.POWERON[0], Command.POWERON[1]);
                        } else {
                            if (keyDialog != null) {
                                keyDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        if (keyDialog != null) {
                            keyDialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    ProgressDialog keyDialog;
    ProgressDialog saltDialog;

    /**
     * Updates the flag and the button label together, so the label matches the flag.
     */
    final void setConnected(boolean connected) {
        this.connected = connected;
        registerButton.setText(connected ? "断开" : "注册");
    }

    /**
     * A modal alert whose only button just dismisses it.
     */
    final void showConnectError() {
        new AlertDialog.Builder(this).setTitle("连接设备")
                .setMessage("设备连接失败").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        }).show();

    }


    /**
     * Binds the views and checks for a Bluetooth adapter. The reader itself is created later, in
     * onResume or onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_device_register);
        // 注册
        registerButton = (Button) findViewById(R.id.box_connectBt);
        registerButton.setOnClickListener(this);
        // 扫描按钮

        scanButton = (Button) findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(this);

        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        // 上方文字提示内容显示内容设置
        statusText = (TextView) findViewById(R.id.status);
        // 蓝牙状态
        bluetoothStatus = (TextView) findViewById(R.id.tv_bluetooth_status);
        deviceNameView = (TextView) findViewById(R.id.tv_bluetooth_name);

        registerButton.setText("注册");
        keyReady = false;
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Without an adapter, the Activity finishes and bluetoothReady stays false, so onResume
        // skips all Bluetooth setup.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            bluetoothReady = true;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth request is handled. If Bluetooth is still off afterwards, the
        // screen closes.
        if (requestCode == this.requestCode) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // Constructing the reader with portListener is what later leads to onServiceBound
                // and the scan.
                connection = new BleCardReader(this, portListener);
            } else {
                Toast.makeText(context, "蓝牙未打开...", Toast.LENGTH_SHORT).show();
                finish();
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The disconnect depends on a device having been chosen, while the stop and close depend on a
     * successful service bind. Both use the connection built in onResume or onActivityResult.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectedDevice != null) {
            connection.disconnect();
        }
        if (keyReady) {
            connection.stopScan();
            connection.close();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flipping the flag at the end means only the first resume after onCreate creates the
        // reader or asks to enable Bluetooth. For example, after onCreate sets it true, the first
        // resume sets it false and later resumes do nothing.
        if (bluetoothReady) {
            // If Bluetooth is off, the system enable prompt is launched, and onActivityResult
            // creates the reader once it returns.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, requestCode);

            } else {
                connection = new BleCardReader(this, portListener);
            }
            bluetoothReady = !bluetoothReady;
        }

    }

}
