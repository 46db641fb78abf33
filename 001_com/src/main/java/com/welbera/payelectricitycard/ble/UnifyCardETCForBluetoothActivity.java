/*
 * Screen that talks to a BLE card reader. Once the reader service is bound and
 * checkBleAndGpsPermission passes, it scans, connects to the first device found and enables the
 * power button. Pressing the button writes the power-on command, and each reply is stored in
 * lastData and posted to stepHandler. This class itself only moves powerState from 1 to 2.
 * resetConnection cancels the idleHandler message and, at state 7 with a serial number and no
 * authorization yet, starts the $8 task with mac, sn and the device name.
 */
package com.welbera.payelectricitycard.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.base.BaseCardActivity;

import java.util.ArrayList;

/**
 * 蓝牙读卡器读ETC卡：持卡人、车牌、卡号、余额，取授权后发给读卡器
 */
public class UnifyCardETCForBluetoothActivity extends BaseCardActivity implements View.OnClickListener {
	/**
	 * 0 before any power-on, 1 once the power-on command is written, 2 after its first reply
	 * arrives; 7 is the state resetConnection requires before it requests authorization.
	 */
	int powerState = 0;
	Handler idleHandler = new UnifyCardETCForBluetoothActivity$7(this);
	Handler stepHandler = new UnifyCardETCForBluetoothActivity$6(this);
	Handler retryHandler = new UnifyCardETCForBluetoothActivity$9(this);
	long timeoutMillis = 20000;
	BleCardReader bleTransport;
	TextView hintText;
	byte[] lastData;
	String pendingSn, pendingMac, mac, sn;
	Button powerButton;
	Context mContext;
	boolean authorized = false;
	BluetoothDevice selectedDevice;

	CardTransportListener transportListener = new CardTransportListener() {
		@Override
		public void onDataReceived(BluetoothDevice device, byte[] data) {
			lastData = data;
			// Only the first reply after power-on changes the state here; later replies keep
			// whatever state is current.
			if (powerState == 1) {
				powerState = 2;
			}
			// lastData is assigned before posting, so the handler sees the reply that triggered
			// it; a second reply arriving before handling overwrites it.
			stepHandler.sendEmptyMessage(0);
		}

		@Override
		public void onConnectResult(BluetoothDevice device, boolean connected) {
			hintText.append(connected ? "蓝牙已连接\n" : "蓝牙连接失败\n");
			// Within this class only this callback enables the button, so it stays usable only
			// while a connection is reported.
			powerButton.setEnabled(connected);
		}

		@Override
		public void onDeviceDisconnected(BluetoothDevice device) {
			hintText.append("蓝牙已断开\n");
			powerButton.setEnabled(false);
		}

		@Override
		public void onScanFinished(ArrayList devices) {
			bleTransport.stopScan();
			if (devices == null || devices.size() == 0) {
				hintText.append("未扫描到蓝牙设备\n");
				return;
			}
			// Only the first device in the scan result is used; any others are ignored.
			selectedDevice = (BluetoothDevice) devices.get(0);
			bleTransport.connect(selectedDevice);
		}

		@Override
		public void onServiceBound(boolean ready) {
			// Scanning starts only when the service reports ready and checkBleAndGpsPermission
			// passes; otherwise no scan is started.
			if (ready && checkBleAndGpsPermission()) {
				bleTransport.startScan(3.0f);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_forbluetooth);
		mContext = this;
		hintText = (TextView) findViewById(R.id.hintText);
		powerButton = (Button) findViewById(R.id.powerButton);
		powerButton.setOnClickListener(this);
		powerButton.setEnabled(false);
		// Created after hintText and powerButton are assigned, because the listener callbacks
		// write to both.
		bleTransport = new BleCardReader(this, transportListener);
	}

	@Override
	public void onClick(View v) {
		if (v == powerButton) {
			// 读卡器上电，应答后按步骤读卡
			powerButton.setEnabled(false);
			// Clearing authorized together with disabling the button lets each new read request
			// authorization once more.
			authorized = false;
			powerState = 1;
			bleTransport.written(Command.POWERON[0], Command.POWERON[1]);
		}
	}

	/** 读卡结束或超时：取消超时；读到余额后向服务器取授权 */
	static void resetConnection(UnifyCardETCForBluetoothActivity activity, boolean disconnect) {
		activity.idleHandler.removeMessages(0);
		// Authorization is requested at most once per read: the state must be 7, sn must be set
		// and authorized must still be false.
		if (activity.powerState == 7 && activity.sn != null && !activity.authorized) {
			new UnifyCardETCForBluetoothActivity$8(activity, activity.mac, activity.sn, activity.selectedDevice.getName(), activity).start();
		}
		if (disconnect) {
			activity.bleTransport.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		// The reader is closed before the activity is torn down.
		bleTransport.close();
		super.onDestroy();
	}
}
