/*
 * Runs the supplementary card write: it opens the card reader, reads the card's serial number,
 * identity data, random number and five data files, and asks the server for write-back data. It
 * then checks the card against that data, authenticates, and writes the data back to the card file
 * by file. Control moves through callbacks. Each step sets the shared command type in
 * ApduUnifyCommandType and sends an APDU, and onApdu uses that type to choose the next step.
 * Server replies reach OnResultStr, keyed by request type: 1 is the unfinished-order query and 0
 * is the write-data request. Screen updates go through numbered messages to uiHandler.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretia.Common;
import com.garretia.GARRETIA;
import com.garretia.GARRETIA.GARRETIACallback;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UnfinishOrder;
import com.welbera.payelectricitycard.entity.UnifyAddWriteCardResponse;
import com.welbera.payelectricitycard.hxbjums.ApduUnifyCommandType;
import com.welbera.payelectricitycard.hxbjums.IcCardResultData;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.util.Util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补写电卡：读取电卡数据，向服务器获取返写数据后写回电卡。
 */
@SuppressLint("HandlerLeak")
public class UnifyBuWriteCardForMTActivity extends BaseCardActivity implements
		android.view.View.OnClickListener, GARRETIACallback {
	Context mContext;
	/**
	 * Card reader driver. Its results come back through the GARRETIACallback methods below, so each
	 * step sends a command and the next step runs in the matching callback.
	 */
	GARRETIA device;

	/**
	 * Registered in onCreate for the "CHANGE_UNIFY_AREACODE" action and unregistered in onDestroy.
	 */
	BroadcastReceiver AreaBroadcastReceiver = new UnifyBuWriteCardForMTActivityClosure(this);// 供电区变更广播
	private RelativeLayout root;// 主窗口
	Button openDeviceButton;// 打开设备
	Button finishButton;
	private Button faceButton;// 图标的按钮

	TextView progressLabel;
	ImageView statusImage1;
	ImageView statusImage2;
	ImageView statusImage3;
	ProgressBar progress1;
	ProgressBar progress2;
	NumberFormat percentFormat;// 进度百分比格式化

	private Button closeButton;// 关闭按钮
	TextView infoText;
	private TextView statusText;//显示步骤信息，例：读取电卡序列号
	TextView firstInfoText;
	TextView secondInfoText;
	private SharedPreferences sp;// 数据缓存
	/**
	 * Taken from the card's power-on reply only while still empty, so a later power-on in the same
	 * screen keeps the first serial.
	 */
	private String cardSerialNo = "";// 卡片序列号
	private String phoneNum = "";
	private String AreaCodeType = "";// 供电区类型
	private String AreaName = "";// 供电区名称
	private ArrayList<SelectData> areaList = new ArrayList<SelectData>();// 供电区列表
	/**
	 * The read fields up to ef5Data are filled in order by the read steps in onApdu, and all of
	 * them are sent as parameters of the getWrite.do request.
	 */
	private String cardInfoData = "";// 读取的卡识别信息
	private String randomData = "";// 读取的随机数
	private String cardAuthData = "";// 卡身份认证密文
	private String writeData1 = "";// 返写权限认证密文
	private String writeData2 = "";// 购电外部认证密文
	private String ef1Data = "";// ef1读取数据
	private String ef2Data = "";// ef2读取数据
	private String ef3Data = "";// ef3读取数据
	private String ef4Data = "";// ef4读取数据
	private String ef5Data = "";// ef5读取数据
	// 以下为服务器返回的返写数据
	private String externalAuthData = "";
	/**
	 * Names do not follow file numbers. The pairing comes from OnResultStr case 0 and the write
	 * order: externalAuthData holds WriteFile1Data, ef5WriteData holds WriteFile2Data, and
	 * ef1WriteData through ef42WriteData hold WriteFile3Data1 through WriteFile5Data.
	 */
	private String ef5WriteData = "";
	private String ef1WriteData = "";
	private String ef31WriteData = "";
	private String ef32WriteData = "";
	private String ef41WriteData = "";
	private String ef42WriteData = "";
	/**
	 * Passed to parseVerifyMessage when a request of type 4 returns in OnResultStr.
	 */
	Handler verifyHandler = new UnifyBuWriteCardForMTActivityClosure3(this);
	Handler uiHandler = new UnifyBuWriteCardForMTActivityClosure4(this);

	/**
	 * Replaced in onReadDeviceID by the hex ID read from the device before it is used.
	 */
	String deviceId = "00000E0000E0ED03";
	int pendingCount = 0;
	UnfinishOrder unfinishOrder;
	/**
	 * Allows exactly one resend of the open-directory command. It is reset on success and on the
	 * final failure, so the next attempt again gets one retry.
	 */
	private boolean chooseFileRetried = false;// 打开卡目录是否已重试

	// 供其他类输出日志
	static void postLog(UnifyBuWriteCardForMTActivity activity, String msg) {
		// Uses message code 1, the same code as showLog, so log lines from other classes join the
		// same output.
		Handler handler = activity.uiHandler;
		handler.sendMessage(handler.obtainMessage(1, msg));
	}

	// 供其他类显示错误信息
	static void postError(UnifyBuWriteCardForMTActivity activity, String msg) {
		// Uses message code 3, the same code as showError.
		Handler handler = activity.uiHandler;
		handler.sendMessage(handler.obtainMessage(3, msg));
	}

	static String access$3500(UnifyBuWriteCardForMTActivity activity, String str) {
		// Returns str unchanged. The activity argument is not read.
		return str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unify_bu_write_card);
		mContext = this;
		root = (RelativeLayout) findViewById(R.id.root);
		root.setVisibility(View.VISIBLE);

		faceButton = (Button) findViewById(R.id.imageButton1);

		openDeviceButton = (Button) findViewById(R.id.open_device_button);
		openDeviceButton.setOnClickListener(this);
		finishButton = (Button) findViewById(R.id.finish_button);
		finishButton.setOnClickListener(this);

		openDeviceButton.setVisibility(View.VISIBLE);
		finishButton.setVisibility(View.INVISIBLE);

		// 进度条
		progressLabel = (TextView) findViewById(R.id.progress_label);
		statusImage1 = (ImageView) findViewById(R.id.status_image1);
		statusImage2 = (ImageView) findViewById(R.id.status_image2);
		statusImage3 = (ImageView) findViewById(R.id.status_image3);
		progress1 = (ProgressBar) findViewById(R.id.progress1);
		// Step messages sent with code 5 carry "1" to "10", which fits this maximum of 10.
		progress1.setMax(10);
		progress2 = (ProgressBar) findViewById(R.id.progress2);
		// Step messages sent with code 6 carry values up to "11", which fits this maximum of 11.
		progress2.setMax(11);
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(0);

		closeButton = (Button) findViewById(R.id.close_button);
		closeButton.setOnClickListener(this);
		secondInfoText = (TextView) findViewById(R.id.second_info_text);
		secondInfoText.setText("");
		firstInfoText = (TextView) findViewById(R.id.first_info_text);
		firstInfoText.setText("");
		infoText = (TextView) findViewById(R.id.info_text);
		infoText.setText("");
		statusText = (TextView) findViewById(R.id.textView1);
		statusText.setText("");
		setStatus("smile");

		// Must run before the GARRETIA setup below, because it assigns sp, which is read on the next
		// lines.
		initAreaInfo();

		device = new GARRETIA(this);
		device.setCallBack(this);
		// The setting defaults to true, so slow mode is switched on only when it was stored as
		// false.
		boolean frequency = sp.getBoolean("frequency", true);
		if (!frequency) {
			device.setSlowMode(true);
		}
		IntentFilter areaFilter = new IntentFilter(
				"CHANGE_UNIFY_AREACODE");
		registerReceiver(AreaBroadcastReceiver, areaFilter);
	}

	@Override
	public void onClick(View v) {
		if (openDeviceButton == v) {
			secondInfoText.setText("");
			firstInfoText.setText("");
			openDeviceButton.setVisibility(View.INVISIBLE);
			// The button stays hidden after a failed open, because this branch only posts error
			// messages.
			boolean result = device.openDevice();
			if (result) {
				// Code 2 carries a percent value as a string. The run climbs from "1" here to
				// "100" in the final write step.
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "1"));
				statusText.setText("设备上电");
				uiHandler.sendMessage(uiHandler.obtainMessage(5,
						"1"));
				// The reply comes back in onReadDeviceID, which goes on to the verification step.
				device.readDeviceID(10);
			} else {
				uiHandler.sendMessage(uiHandler.obtainMessage(1,
						"打开设备失败\n"));
				uiHandler
						.sendMessage(uiHandler
								.obtainMessage(
										3,
										"打开设备失败，请在耳机孔插上刷卡设备或为你的刷卡设备充电后再使用。"));
			}
		} else if (finishButton == v) {
			UnifyBuWriteCardForMTActivity.this.finish();
		} else if (closeButton == v) {
			UnifyBuWriteCardForMTActivity.this.finish();
		}
	}

	@Override
	public void onError(int errCode) {
		String error = null;
		switch (errCode) {
		case -601:
			error = "(" + -601 + ")--接收数据超时或接收数据错误";
			break;
		case -602:
			error = "(" + -602 + ")--设备未连接或未插卡";
			break;
		case -101:
			error = "(" + -101 + ")--设备未打开，请打开设备";
			break;
		case -1001:
			error = "(" + -1001 + ")--设备返回数据过短或格式错误";
			break;
		case -1002:
			error = "(" + -1002 + ")--设备返回的命令字不匹配";
			break;
		case -102:
			error = "(" + -102 + ")--音频初始化失败";
			break;
		default:
			error = "(" + String.valueOf(errCode) + ")未知错误";
			break;
		}
		if (error != null) {
			uiHandler.sendMessage(uiHandler.obtainMessage(3,
					error));
		}
	}

	@Override
	public void onPowerOnIcc(byte[] result) {
		secondInfoText.setText("");
		firstInfoText.setText("");
		String atr_str = Util.BytesToString(result);
		if (cardSerialNo.equals("")) {
			// Drops the first 10 hex characters (5 bytes) of the reply. For example, a
			// 40-character hex string keeps its last 30 characters.
			cardSerialNo = atr_str.substring(10);
		}
		showLog("电卡序列号:\n" + cardSerialNo);
		uiHandler.sendMessage(uiHandler.obtainMessage(2, "5"));
		statusText.setText("读取电卡序列号");
		uiHandler.sendMessage(uiHandler.obtainMessage(
				5, "2"));
		// The type must be set before sending, because onApdu routes the reply by it. This starts
		// the read chain that onApdu case 1 continues.
		ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.READ);
		sendHexCommand("00B09F0580");
	}

	@Override
	public void onPowerOffIcc() {
		boolean result = device.closeDevice();
		if (result) {
			device.free();
			uiHandler.sendMessage(uiHandler.obtainMessage(1, "关闭成功"));
		}
	}

	// 记录并发送APDU指令
	public void sendHexCommand(String apdu) {
		// Code 0 records the outgoing hex command before it is converted to bytes and sent, so the
		// log shows each command even if sending fails.
		uiHandler.sendMessage(uiHandler.obtainMessage(
				0, apdu));
		byte[] data = Common.HexToBytes(apdu);

		device.sendApdu(data);
	}

	@Override
	public void onApdu(byte[] data) {
		int commandType = ApduUnifyCommandType.getCommandType();
		IcCardResultData icResultData = new IcCardResultData(data);
		switch (commandType) {
		case 1:// 读取电卡识别数据
			if (icResultData.isSuccess()) {
				byte[] result = icResultData.getData();
				uiHandler.sendMessage(uiHandler
						.obtainMessage(2, "10"));
				statusText.setText("读取电卡识别信息");
				uiHandler.sendMessage(uiHandler.obtainMessage(5,
						"3"));
				cardInfoData = Util.BytesToString(result);
				showLog("读取电卡识别数据成功\ndata:" + cardInfoData + "\n");
				// 发送打开卡目录命令
				ApduUnifyCommandType
						.setCommandType(ApduUnifyCommandType.CHOOSEFILE);
				sendHexCommand("00A4000002DF01");
			} else {
				showLog("读取电卡识别数据失败：" + icResultData.getStatusWord() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 2:// 打开卡目录
			if (icResultData.isSuccess()) {
				// Cleared on success so that a later run of this step again gets its one retry.
				chooseFileRetried = false;
				String status = Util.BytesToString(data);
				showLog("目录打开状态：" + status + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "15"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5,
						"4"));
				ApduUnifyCommandType
						.setCommandType(ApduUnifyCommandType.GET_RAND8);//读取随机数
				sendHexCommand("0084000008");
			} else if (!chooseFileRetried) {
				chooseFileRetried = true;
				// 重新打开卡目录
				ApduUnifyCommandType
						.setCommandType(ApduUnifyCommandType.CHOOSEFILE);
				sendHexCommand("00A4000002DF01");
			} else {
				chooseFileRetried = false;
				showLog("打开卡目录失败：" + icResultData.getStatusWord() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			} 
			break;
		case 3://读取随机数
			if (icResultData.isSuccess()) {
				randomData = Util.BytesToString(icResultData.getData());
				showLog("读取随机数成功\ndata:" + randomData + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"20"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5,
						"5"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.ED1);
				sendHexCommand("00B0810000");
			}else{
				showLog("读取随机数失败" + icResultData.getStatusWord() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 4:// 读取EF1
			if (icResultData.isSuccess()) {
				ef1Data = Util.BytesToString(icResultData.getData());
				showLog("读取EF1成功\ndata:" + ef1Data + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"25"));
				statusText.setText("读取电卡信息1");
				uiHandler.sendMessage(uiHandler.obtainMessage(5,
						"6"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.ED2);
				sendHexCommand("00B0820000");
			} else {
				showLog("读取EF1失败：" + icResultData.getStatusWord() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 5:// 读取EF2
			if (icResultData.isSuccess()) {
				ef2Data = Util.BytesToString(icResultData.getData());
				showLog("读取EF2成功\ndata:" + ef2Data + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"30"));
				statusText.setText("读取电卡信息2");
				uiHandler.sendMessage(uiHandler.obtainMessage(5,
						"7"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.ED3);
				sendHexCommand("00B0830080");
			} else {
				showLog("读取EF2失败：" + icResultData.getStatusWord() + "\n");

				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 6:// 读取EF3
			if (icResultData.isSuccess()) {
				ef3Data = Util.BytesToString(icResultData.getData());
				showLog("读取EF3成功\ndata:" + ef3Data + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"35"));
				statusText.setText("读取电卡信息3");
				uiHandler.sendMessage(uiHandler.obtainMessage(5,
						"8"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.ED4);
				sendHexCommand("00B0840080");
			} else {
				showLog("读取EF3失败：" + icResultData.getStatusWord() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 7:// 读取EF4
			if (icResultData.isSuccess()) {
				ef4Data = Util.BytesToString(icResultData.getData());
				showLog("读取EF4成功\ndata:" + ef4Data + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"40"));
				statusText.setText("读取电卡信息4");
				uiHandler.sendMessage(uiHandler.obtainMessage(5,
						"9"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.ED5);
				sendHexCommand("00B0850000");
			} else {
				showLog("读取EF4失败：" + icResultData.getStatusWord() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 8:// 读取EF5
			if (icResultData.isSuccess()) {
				ef5Data = Util.BytesToString(icResultData.getData());
				showLog("读取EF5成功\ndata:" + ef5Data + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"45"));
				statusText.setText("补写卡信息查询");
				uiHandler.sendMessage(uiHandler.obtainMessage(5,
						"10"));
				// 查询该电卡未办结的订单
				if (ef1Data.length() > 20) {
					int length = ef1Data.length();
					String consNoStr = ef1Data.substring(length - 16,
							length - 6);
					LinkedHashMap param = new LinkedHashMap();
					param.put("consNo", consNoStr);
					param.put("loginName", phoneNum);
					String url = app.umsPayWebservicesUrl
							+ "getUmsOrder.do";
					requestPost(url, param, 1);
				}
			} else {
				showLog("读取EF5失败：" + icResultData.getStatusWord() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 9:// 电卡身份认证
			// Compares only the first 16 hex characters (8 bytes) of the reply with the expected
			// value from the server. A shorter reply is compared whole.
			String card_ser = Util.BytesToString(data);
			if (card_ser.length() > 16) {
				card_ser = card_ser.substring(0, 16);
			}
			// cardAuthData is set by OnResultStr case 0 from the server reply, so this check runs
			// after the getWrite.do request succeeds.
			if (cardAuthData.equals(card_ser)) {
				showLog("电卡身份认证成功：" + card_ser + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"58"));
				statusText.setText("电卡身份认证");
				uiHandler.sendMessage(uiHandler.obtainMessage(6,
						"2"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.DES_TWO);
				// writeData1 comes from the same server reply and is appended to the command
				// header as hex.
				String comm = "0082000308"
						+ writeData1;
				// 发送返写权限认证指令
				sendHexCommand(comm);
			} else {
				showLog("电卡身份认证失败：" + card_ser + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 11:// 返写权限认证
			String des2 = Util.BytesToString(data);
			if ("9000".equals(des2)) {
				showLog("返写权限认证成功：" + des2 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"60"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6,
						"3"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.DES_THREE);
				String comm = "0082000408"
						+ writeData2;
				// 发送购电外部认证指令
				sendHexCommand(comm);
			} else {
				showLog("des2=" + des2);
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}

			break;
		case 12:// 购电外部认证
			String des3 = Util.BytesToString(data);
			if ("9000".equals(des3)) {
				showLog("购电外部认证成功：" + des3 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"65"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6,
						"4"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.WRITE_ED1);
				// Although the field is named externalAuthData, it holds the server's
				// WriteFile1Data, written here as the first file write.
				String comm = "04d6810031"
						+ externalAuthData;
				sendHexCommand(comm);
			} else {
				showLog("des3=" + des3);
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 13:// ef1返写
			String write_ed1 = Util.BytesToString(data);
			if ("9000".equals(write_ed1)) {
				showLog("ef1数据返写成功：" + write_ed1 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"70"));
				statusText.setText("电卡数据返写1");
				uiHandler.sendMessage(uiHandler.obtainMessage(6,
						"5"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.WRITE_ED3_1);
				// ef1WriteData holds the server's WriteFile3Data1. The type set above routes the
				// reply to case 14.
				String comm = "04d6830084"
						+ ef1WriteData;
				sendHexCommand(comm);
			} else {
				showLog("ef1数据返写失败：" + write_ed1 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 14:// ef3_1返写
			String write_ed3_1 = Util.BytesToString(data);
			if ("9000".equals(write_ed3_1)) {
				showLog("ef3_1数据返写成功：" + write_ed3_1 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"80"));
				statusText.setText("电卡数据返写3");
				uiHandler.sendMessage(uiHandler.obtainMessage(6,
						"7"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.WRITE_ED3_2);
				String comm = "04d6838086"
						+ ef31WriteData;
				sendHexCommand(comm);
			} else {
				showLog("ef3_1数据返写失败：" + write_ed3_1 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 15:// ef3_2返写
			String write_ed3_2 = Util.BytesToString(data);
			if ("9000".equals(write_ed3_2)) {
				showLog("ef3_2数据返写成功：" + write_ed3_2 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"85"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6,
						"8"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.WRITE_ED4_1);
				// ef32WriteData holds WriteFile4Data1, which this command sends after the two
				// WriteFile3 parts.
				String comm = "04d6840084"
						+ ef32WriteData;
				sendHexCommand(comm);
			} else {
				showLog("ef3_2数据返写失败：" + write_ed3_2 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 16:// ef4_1返写
			String write_ed4_1 = Util.BytesToString(data);
			if ("9000".equals(write_ed4_1)) {
				showLog("ef4_1数据返写成功：" + write_ed4_1 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"90"));
				statusText.setText("电卡数据返写4");
				uiHandler.sendMessage(uiHandler.obtainMessage(6,
						"9"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.WRITE_ED4_2);
				String comm = "04d6848086"
						+ ef41WriteData;
				sendHexCommand(comm);
			} else {
				showLog("ef4_1数据返写失败：" + write_ed4_1 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 17:// ef4_2返写
			String write_ed4_2 = Util.BytesToString(data);
			if ("9000".equals(write_ed4_2)) {
				showLog("ef4_2数据返写成功：" + write_ed4_2 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2,
						"95"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6,
						"10"));
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.WRITE_ED5);
				String comm = "04d6850035"
						+ ef42WriteData;
				sendHexCommand(comm);
			} else {
				showLog("ef4_2数据返写失败：" + write_ed4_2 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		case 18:// ef5返写
			String write_ed5 = Util.BytesToString(data);
			if ("9000".equals(write_ed5)) {
				showLog("ef5数据返写成功：" + write_ed5 + "\n");
				ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.ED2_WRITE);
				// ef5WriteData holds the server's WriteFile2Data. It is written last, after
				// WriteFile5Data, and its reply arrives in case 19.
				String comm = "04d682000c"
						+ ef5WriteData;
				sendHexCommand(comm);
			} else {
				showLog("ef5数据返写失败：" + write_ed5 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请点击下方确定按钮重试。"));
			}
			break;
		case 19:// ef2返写
			write_ed5 = Util.BytesToString(data);
			if ("9000".equals(write_ed5)) {
				showLog("ef2数据返写成功：" + write_ed5 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "100"));
				statusText.setText("写卡成功");
				uiHandler.sendMessage(uiHandler.obtainMessage(6,
						"11"));
				uiHandler.sendMessage(uiHandler.obtainMessage(4,
						"请将电卡插入电表上电。"));
				// Ends the flow. The reader reports back in onPowerOffIcc, which closes and frees
				// the device.
				device.powerOffIcc();
			} else {
				showLog("ef2数据返写失败：" + write_ed5 + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
			}
			break;
		}
	}

	@Override
	public void onReadDeviceID(byte[] arg0) {
		// Converts the bytes to hex and drops the first 4 hex characters (2 bytes) before passing
		// the rest on.
		deviceId = Common.ToHex(arg0);
		deviceId = deviceId.substring(4);
		gouDianVerify(deviceId);
	}

	@Override
	public void OnResultErr(int status) {
		statusText.setText("");
		// Only request types 4 and 0 show a message here. A failed type 1 order query posts
		// nothing, and the flow stops without an error.
		switch (status) {
		case 4:
			uiHandler.sendMessage(uiHandler.obtainMessage(3,
					"购电请求服务器返回异常，请稍后重试"));
			break;
		case 0:
			uiHandler.sendMessage(uiHandler.obtainMessage(3,
					"补写卡失败，请重试"));
			break;
		}
	}

	/***
	 * 处理服务器返回：0 补写卡数据，1 未办结订单查询，4 设备认证
	 */
	@Override
	public void OnResultStr(String arg0, int result) {
		super.OnResultStr(arg0, result);
		switch (result) {
		case 0:
			String code = "";
			String msg = "";
			String data = "";
			// If parsing fails, code stays empty, so the else branch below also runs and shows
			// msg, which is also empty.
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				code = jsonObject.optString("code");
				data = jsonObject.optString("data");
				msg = jsonObject.optString("msg");
			} catch (JSONException e) {
				uiHandler.sendMessage(uiHandler.obtainMessage(
						3,"补写卡失败"));
				e.printStackTrace();		
			}
			// Two result codes must both be "0000": the outer code of the reply and the resultCode
			// parsed from its data field.
			if (code.equals("0000")) {

				UnifyAddWriteCardResponse unifyAddWriteCardResponse = UnionPayJsonParse
						.parseAddWriteCardResponse(data);
				String resultCode = unifyAddWriteCardResponse.getResultCode();
				if ("0000".equals(resultCode)) {
					cardAuthData = unifyAddWriteCardResponse.getCardAuthData();// 卡身份认证密文
					writeData1 = unifyAddWriteCardResponse.getWriteData1();
					writeData2 = unifyAddWriteCardResponse.getWriteData2();

					externalAuthData = unifyAddWriteCardResponse.getWriteFile1Data();
					ef5WriteData = unifyAddWriteCardResponse.getWriteFile2Data();
					ef1WriteData = unifyAddWriteCardResponse.getWriteFile3Data1();
					ef31WriteData = unifyAddWriteCardResponse.getWriteFile3Data2();
					ef32WriteData = unifyAddWriteCardResponse.getWriteFile4Data1();
					ef41WriteData = unifyAddWriteCardResponse.getWriteFile4Data2();
					ef42WriteData = unifyAddWriteCardResponse.getWriteFile5Data();
					showLog("加密数1：" + cardAuthData + "\n" + "加密数2："
							+ writeData1 + "\n" + "加密数3：" + writeData2 + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "47"));
					uiHandler.sendMessage(uiHandler.obtainMessage(
							6,
							"1"));
					// The type is set to POWER_ON before sending the internal-authentication
					// command with the card's random number. onApdu case 9 then compares the first
					// 16 hex characters of the reply with cardAuthData.
					ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.POWER_ON);
					String comm = "0088000108" + randomData;// 电卡内部认证
					sendHexCommand(comm);
				} else {
					statusText.setText("");
					String msgInfo = unifyAddWriteCardResponse.getResultMsg();
					showLog(msgInfo + "\n");
					if (msgInfo==null) {
						uiHandler.sendMessage(uiHandler.obtainMessage(
								3,"服务器异常，请稍后再试"));
						uiHandler.sendMessage(uiHandler.obtainMessage(
								1,"服务器异常，请稍后再试\n"));
					}else {
				     	showError("" + msgInfo);
					    showLog(msgInfo + "\n");
					}
				}
			} else {
				statusText.setText("");
				showError(msg);
			}
			break;
		case 1:
			//查询订单
			if (parseUnfinishOrders(arg0)) {
				if (unfinishOrder != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					AlertDialog   dialog = builder
							.setTitle("温馨提示")
							.setMessage("该电卡有未办结的订单，是否现在处理?")
							.setPositiveButton(getString(2131558404), new UnifyBuWriteCardForMTActivityClosure2(this))
							.create();
					dialog.show();	
				 }
			} else {
				LinkedHashMap param = new LinkedHashMap();
				param.put("queryType","02");
				param.put("areaCode",AreaCodeType);
				param.put("readCardInfo", "" + cardInfoData);
				param.put("cardSerialNo", "" + cardSerialNo);
				param.put("cardRandomNo", "" + randomData);
				param.put("file1", "" + ef1Data);
				param.put("file2", "" + ef2Data);
				param.put("file3", "" + ef3Data);
				param.put("file4", "" + ef4Data);
				param.put("file5", "" + ef5Data);
				String url = app.newPayUnifyWebservicesUrl + "getWrite.do";
				requestPost(url, param, 0);
			}
			break;
		case 4:
			// verifyHandler receives the outcome of parsing the verification reply.
			parseVerifyMessage(arg0, verifyHandler);
			break;
		default:
			break;
		}
	}

	// 错误信息方法
	private void showError(String str) {
		uiHandler.sendMessage(uiHandler.obtainMessage(3, str));
	}

	@Override
	public void onReadVersion(byte[] arg0) {
	}

	@Override
	public void onWriteDeviceID() {
	}

	/**
	 * Accepts "smile", "cry", "ok" and "run". Any other value leaves drawable null, which clears
	 * the button background.
	 */
	final void setStatus(String status) {
		Resources res = getResources();
		Drawable drawable = null;
		if ("smile".equals(status)) {
			drawable = res.getDrawable(R.drawable.smile);
		} else if ("cry".equals(status)) {
			drawable = res.getDrawable(R.drawable.cry);
		} else if ("ok".equals(status)) {
			drawable = res.getDrawable(R.drawable.ok);
		} else if ("run".equals(status)) {
			drawable = res.getDrawable(R.drawable.run);
		}
		faceButton.setBackgroundDrawable(drawable);
	}

	private void showLog(String msg) {
		uiHandler.sendMessage(uiHandler.obtainMessage(1, msg));
	}

	@SuppressLint("WorldWriteableFiles")
	final void initAreaInfo() {
		sp = getSharedPreferences(
				"com.welbera.payelectricitycard.sharedpreferences",
				Context.MODE_PRIVATE);
		AreaCodeType = sp.getString("areacodetype", "");
		phoneNum = sp.getString("phonenum", "");
		areaList.clear();
		areaList = AreaListUtil.getConsAreaList();
		for (int i = 0; i < areaList.size(); i++) {
			if (areaList.get(i).getItemNo().equals(AreaCodeType)) {
				AreaName = areaList.get(i).getItemName();
			}
		}
		closeButton.setText(AreaName + " - 补写电卡");
	}

	public static boolean isNumeric(String str) {
		// The number part is optional. For example, "12.5", "-3" and ".5" match, while "12." and
		// "1e5" do not.
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}

	/*
	 * 查询用户未办结的购电订单  获取用户未完成的订单
	 */
	public boolean parseUnfinishOrders(String msg) {
		try {
			JSONObject obj = new JSONObject(msg);
			// getString throws when "code" is absent, which also ends in the false result.
			if (obj.getString("code").equals("0000")) {

				JSONArray array = (JSONArray) obj.get("data");
				for (int i = 0; i < array.length(); i++) {
					UnfinishOrder tempOrder = new UnfinishOrder();
					JSONObject jsonObject = (JSONObject) array.get(i);
					tempOrder.setAreaCode(jsonObject.getString("areaCode"));
					tempOrder.setBankAcctDate(jsonObject.getString("bankAcctDate"));
					tempOrder.setCardSerialNo(jsonObject.getString("cardSerialNo"));
					tempOrder.setOrderCons(jsonObject.getString("consNo"));
					tempOrder.setEffectiveTime(jsonObject.getString("effectiveTime"));
					tempOrder.setIsCharge(jsonObject.getString("isCharge"));
					tempOrder.setIsEnd(jsonObject.getString("isEnd"));
					tempOrder.setIsPay(jsonObject.getString("isPay"));
					tempOrder.setIsTimeOut(jsonObject.getString("isTimeOut"));
					tempOrder.setOrderLiqDate(jsonObject.getString("liqDate"));
					tempOrder.setLoginName(jsonObject.getString("loginName"));
					tempOrder.setMerId(jsonObject.getString("merId"));
					tempOrder.setMerOrderId(jsonObject.getString("merOrderId"));
					tempOrder.setMerSign(jsonObject.optString("merSign"));
					tempOrder.setMerTermId(jsonObject.optString("merTermId"));
					tempOrder.setMerTermType("" + jsonObject.optString("merTermType"));
					tempOrder.setMeterId("" + jsonObject.optString("meterID"));
					tempOrder.setOrderDate(jsonObject.optString("orderDate"));
					tempOrder.setOrderDesc(jsonObject.optString("orderDesc"));
					tempOrder.setOrderTime(jsonObject.optString("ordertime"));
					tempOrder.setOrgNo("" + jsonObject.optString("orgNo"));
					tempOrder.setOrderPayMoney(jsonObject.optString("payAmt"));
					tempOrder.setPayOrderNo(jsonObject.optString("payOrderNo"));
					tempOrder.setOrderId(jsonObject.optString("payOrderNo"));
					tempOrder.setTransId(jsonObject.optString("transId"));
					tempOrder.setTransType(jsonObject.optString("transType"));
					tempOrder.setUserName(jsonObject.optString("userName"));
					tempOrder.setUserType(jsonObject.optString("userType"));
					if (tempOrder.getIsEnd().equals("0")) {
						unfinishOrder = tempOrder;
						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The receiver was registered unconditionally in onCreate, so this unregisters it on every
		// normal teardown.
		if (AreaBroadcastReceiver != null) {
			unregisterReceiver(AreaBroadcastReceiver);
		}
		if (device != null) {
			boolean result = device.closeDevice();
			// The device is freed and the field cleared only when closing succeeds. On a failed
			// close the reference is kept.
			if (result) {
				device.free();
				device = null;
			}
		}
		super.onDestroy();

	}

	@Override
	public void onDownloadKey() {
	}

	@Override
	public void onSetTimeout() {
	}
}
