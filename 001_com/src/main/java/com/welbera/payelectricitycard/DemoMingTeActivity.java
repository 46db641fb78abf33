/*
 * Drives one prepaid electricity card purchase through a card reader. It powers the card and, by
 * chained APDU commands, reads an identifier, a random number and five files, then sends the files
 * to a query service. After a buy request it writes the server's authentication values and file
 * data back to the card. Each reader reply arrives in onApdu, which picks a case from the step
 * held by ApduUnifyCommandType and sends the next command. Server replies return through
 * OnResultStr tagged 0 for the query and 2 for the buy, and all log text is posted to logHandler.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.garretia.Common;
import com.garretia.GARRETIA;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.UnifyBuyElecConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyElecQueryResponse;
import com.welbera.payelectricitycard.hxbjums.ApduUnifyCommandType;
import com.welbera.payelectricitycard.hxbjums.IcCardResultData;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.util.Util;

import java.util.LinkedHashMap;

@SuppressLint("HandlerLeak")
public class DemoMingTeActivity extends BaseCardActivity implements GARRETIA.GARRETIACallback, View.OnClickListener {
	/** 控制读卡器接口 */
	private GARRETIA garretia;
	/**
	 * Stays hidden and disabled until a query reply shows the card can be paid for; a successful
	 * buy reply hides it again.
	 */
	private Button openButton;
	private Button payButton;
	/** 日志输出 */
	TextView logView;
	TextView apduLogView;
	private Context mContext;
	
	/**
	 * Filled in order by the card-read steps (serial at power-on, identifier in case 1, random
	 * number in case 3, files in cases 4 to 8) and later sent to the server; each starts empty.
	 */
	private String cardSerialNo = "";
	private String cardIdentifier = "";
	private String cardRandomNo = "";
	/**
	 * Lets case 2 retry the directory select once per card read; case 1 clears it before the first
	 * attempt.
	 */
	private boolean dirSelectRetried = false;
	private String ef1Data = "";
	private String ef2Data = "";
	private String ef3Data = "";
	private String ef4Data = "";
	private String ef5Data = "";
	
	/**
	 * Taken from the query reply in OnResultStr and sent back unchanged in the buy request built
	 * in onClick.
	 */
	private String traceNo = "";
	private String batchNo = "";
	private String consNo = "";
	private String meterId = "";
	
	private String bankAcctDate = "";

	/**
	 * Set from the buy reply and used by the write phase: key1 is compared in case 10, key2 and
	 * key3 are sent in cases 10 and 11, externalAuthData in case 12 and the six write blocks in
	 * cases 13 to 18.
	 */
	private String key1 = "";
	private String key2 = "";
	private String key3 = "";
	private String externalAuthData = "";
	private String ef1WriteData = "";
	private String ef2WriteData = "";
	private String ef3_1WriteData = "";
	private String ef3_2WriteData = "";
	private String ef4_1WriteData = "";
	private String ef4_2WriteData = "";
	
	// 每秒重新投递自身的定时任务
	Runnable pollRunnable = new Runnable() {
		// Reposts itself one second later and does nothing else, so it keeps cycling on logHandler
		// until onDestroy removes it.
		public void run() {
			logHandler.postDelayed(pollRunnable, 1000);
		}
	};
	
	private Handler timeoutHandler = new Handler() {
        // Only message 0 does anything; onSetTimeout posts it ten seconds after the reader
        // confirms the timeout, and it starts the card read, setting the step before the first
        // command so that onApdu handles the reply with the right case.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ApduUnifyCommandType.setStep(ApduUnifyCommandType.READ_IDENTIFY);
                    sendCommand("00B09F0580");
                    break;
            }
            super.handleMessage(msg);
        }
    };

	// 128：APDU指令日志，129：普通日志
	Handler logHandler = new Handler() {
		// A Handler built with no Looper binds to the thread that constructs the activity, the
		// main thread, so log text is appended there whatever thread posted it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 128:
				apduLogView.append((String) msg.obj + "\n");
				break;
			case 129:
				logView.append((String) msg.obj + "\n");
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android throws if a window feature is requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.act_apdu_schedule);

		openButton = (Button) findViewById(R.id.btn_open_dev);
		openButton.setOnClickListener(this);
		
		payButton = (Button) findViewById(R.id.btn_pay_elec);
		payButton.setOnClickListener(this);
		payButton.setVisibility(View.INVISIBLE);
		payButton.setEnabled(false);
		
		logView = (TextView) findViewById(R.id.txt_loginfo);
		apduLogView = (TextView) findViewById(R.id.txt_loginfo1);

		// 读卡器接口
		garretia = new GARRETIA(this);
		garretia.setCallBack(this);
		// Starts the once-per-second repost loop of pollRunnable.
		logHandler.post(pollRunnable);
	}

	@Override
	protected void onDestroy() {
		// The reader is closed here and the polling Runnable on logHandler is removed; pending
		// messages on timeoutHandler are not removed.
		logHandler.removeCallbacks(pollRunnable);
		garretia.closeDevice();
		super.onDestroy();
	}

	// 发送APDU指令
	public void sendCommand(String c) {
		// The command text is logged to the APDU pane before sending; the card's reply comes back
		// later through onApdu, not as a return value.
		Message msg = logHandler.obtainMessage(128, c);
		logHandler.sendMessage(msg);
		byte[] cmd = Common.HexToBytes(c);
		garretia.sendApdu(cmd);
	}
	
	/**
	 *  发送指令回调  
	 *  返回指令的回复值
	 */
	@Override
	public void onApdu(byte[] data) {
		// From 1 to 8 each success of the card read advances the step. Case 8 ends the read by
		// posting the five EF files.
		int step = ApduUnifyCommandType.getStep();
		// Parsed once up front; from case 9 on most cases compare the raw reply text instead of
		// this object.
		IcCardResultData  apduResponse= new IcCardResultData(data);
		switch (step) {
		// 第一步,获取卡识别号
		case 1:
			if (apduResponse.isSuccess()) {
				cardIdentifier = Util.BytesToString(apduResponse.getData());
				appendLog(RegexUtil.a("2、电卡识别数:\n").append(cardIdentifier).toString());
				Toast.makeText(mContext, RegexUtil.a("电卡识别数:").append(cardIdentifier).toString(), Toast.LENGTH_SHORT).show();
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_2_FALLBACK);
				// Cleared here so the single retry in case 2 is available again for each new card
				// read.
				dirSelectRetried = false;
				sendCommand("00A4000002DF01");
			} else {
				appendLog(RegexUtil.a("2、获取电卡识别数失败:\n").append(apduResponse.getStatusWord()).toString());
				powerOffCard();
			}
			break;
		// 第2.1步，目录打开
		case 2:
			if (apduResponse.isSuccess()) {
				appendLog(RegexUtil.a("3、目录已打开：\n",Util.BytesToString(data)));
				// 发送第3步
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_2_OK);
				sendCommand("0084000008");
			} else if (!dirSelectRetried) {
				dirSelectRetried = true;
				// If the directory cannot be opened, the code selects it once more; a second
				// failure is logged and the card is powered off.
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_2_FALLBACK);
				// 要求进行主目录选择
				sendCommand("00A4000002Df01");
			} else {
				appendLog(RegexUtil.a("3、目录打开失败:\n").append(apduResponse.getStatusWord()).toString());
				powerOffCard();
			}
			break;
		// 第3步
		case 3:
			if (apduResponse.isSuccess()) {
				cardRandomNo = Util.BytesToString(apduResponse.getData());
				appendLog(RegexUtil.a("4、获取随机数:\n").append(cardRandomNo).toString() );
				// 发送第4步
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_3_OK);
				sendCommand("00B0810000");
			} else {
				appendLog(RegexUtil.a("4、获取随机数失败:\n").append(apduResponse.getStatusWord()).toString());
				powerOffCard();
			}
			break;
		// 第4步
		case 4:
			if (apduResponse.isSuccess()) {
				ef1Data = Util.BytesToString(apduResponse.getData());
				appendLog(RegexUtil.a("5、读取EF1成功:\n").append(ef1Data).toString());
				// 发送第5步
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_4_OK);
				sendCommand("00B0820000");
			} else {
				appendLog(RegexUtil.a("5、读取EF1失败:\n").append(apduResponse.getStatusWord()).toString());
				powerOffCard();
			}
			break;
		// 第5步
		case 5:
			if (apduResponse.isSuccess()) {
				ef2Data = Util.BytesToString(apduResponse.getData());
				appendLog(RegexUtil.a("6、读取EF2成功:\n").append(ef2Data).toString());
				// 发送第6步
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_5_OK);
				sendCommand("00B0830000");
			} else {
				appendLog(RegexUtil.a("6、读取EF2失败:\n").append(apduResponse.getStatusWord()).toString());
				powerOffCard();
			}
			break;

		// 第6步
		case 6:
			if (apduResponse.isSuccess()) {
				ef3Data = Util.BytesToString(apduResponse.getData());
				// Keeps only the first 256 characters; a reply shorter than that makes substring
				// throw StringIndexOutOfBoundsException.
				ef3Data = ef3Data.substring(0, 256);
				appendLog(RegexUtil.a("7、读取EF3成功:\n").append(ef3Data).toString());
				// 发送第7步
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_6_OK);
				sendCommand("00B0840000");
			} else {
				appendLog(RegexUtil.a("7、读取EF3失败:\n").append(apduResponse.getStatusWord()).toString());
				powerOffCard();
			}
			break;

		// 第7步
		case 7:
			if (apduResponse.isSuccess()) {
				ef4Data = Util.BytesToString(apduResponse.getData());
				// Same 256-character cut as EF3, with the same exception on a shorter reply.
				ef4Data = ef4Data.substring(0, 256);
				appendLog(RegexUtil.a("8、读取EF4成功:\n").append(ef4Data).toString());
				// 发送第8步
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_7_OK);
				sendCommand("00B0850000");
			} else {
				appendLog(RegexUtil.a("8、读取EF4失败:\n").append(apduResponse.getStatusWord()).toString());
				powerOffCard();
			}
			break;
		// 第8步
		case 8:
			if (apduResponse.isSuccess()) {
				ef5Data = Util.BytesToString(apduResponse.getData());
				appendLog(RegexUtil.a("9、读取EF5成功:\n").append(ef5Data).toString());
				LinkedHashMap<String, String> tmpParamMap = new LinkedHashMap<String, String>();
				// The five file values go out with a fixed area code; the reply returns through
				// OnResultStr tagged 0, which decides whether the pay button appears.
				tmpParamMap.put("areaCode", "610900");
				tmpParamMap.put("file1", ef1Data);
				tmpParamMap.put("file2", ef2Data);
				tmpParamMap.put("file3", ef3Data);
				tmpParamMap.put("file4", ef4Data);
				tmpParamMap.put("file5", ef5Data);
				StringBuilder builder = new StringBuilder();
				builder.append(app.newPayUnifyWebservicesUrl).append("getQuery.do");
				requestPost(builder.toString(), tmpParamMap, 0);
			} else {
				appendLog(RegexUtil.a("9、读取EF5失败：\n").append(apduResponse.getStatusWord()).toString());
				powerOffCard();
			}
			break;
			
		case 9:
			String statusWord = Util.BytesToString(data);
			appendLog(RegexUtil.b("6108=", statusWord, "\n"));
			// The whole reply as text must equal "6108"; any other content, extra data included,
			// powers the card off.
			if("6108".equals(statusWord)){
				appendLog(RegexUtil.a("10、6108指令验证成功:\n").append(ef5Data).toString());
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_9_OK);
				sendCommand("00C0000008");
			}else{
				appendLog(RegexUtil.a("10、6108指令验证失败：\n").append(apduResponse.getStatusWord()).toString());
				powerOffCard();
			}
			break;
			
		case 10:
			String data10 = Util.BytesToString(data);
			// The first 16 hex characters (8 bytes) of the reply must match key1 from the purchase
			// confirmation, or the card is powered off. A reply shorter than 16 characters is
			// treated as a failure.
			if (data10.length() >= 16) {
				data10 = data10.substring(0, 16);
			}
			// Cases 10 to 12 each need success before the next server value goes to the card: key2
			// after the key1 match, key3 after case 11, externalAuthData after case 12.
			if(key1.equals(data10)){
				logHandler.sendMessage(logHandler.obtainMessage(129, "11、电卡身份认证成功\n"));
				sendCommand(RegexUtil.a(ApduUnifyCommandType.STEP_10_OK, "0082000308").append(key2).toString());
			}else{
				appendLog(RegexUtil.a(new StringBuilder(), "11、电卡身份认证失败：", data10, "\n"));
				powerOffCard();
			}
			break;
		case 11:
			String data11 = Util.BytesToString(data);
			// An exact match on "9000" means the reply must hold only the status and no data.
			if("9000".equals(data11)){
				appendLog(RegexUtil.b("12、返写权限认证成功：", data11, "\n"));
				sendCommand(RegexUtil.a(ApduUnifyCommandType.STEP_11_OK, "0082000408").append(key3).toString());
			}else{
				appendLog(RegexUtil.a(new StringBuilder(), "12、返写权限认证失败：", data11, "\n"));
				powerOffCard();
			}
			break;
		case 12:
			String data12 = Util.BytesToString(data);
			if("9000".equals(data12)){
				appendLog(RegexUtil.a("13、购电外部认证成功：", data12, "\n").append(externalAuthData).toString());
				sendCommand(RegexUtil.a(ApduUnifyCommandType.WRITE_EF1, "04d6810031").append(externalAuthData).toString());
			}else{
				appendLog(RegexUtil.a(new StringBuilder(), "13、购电外部认证失败：", data12, "\n"));
				powerOffCard();
			}
			break;
		case 13:
			String data13 = Util.BytesToString(data);
			// Each successful write sends the next stored block in the order ef1, ef2, ef3_1,
			// ef3_2, ef4_1, ef4_2, so all of them must already be set by the buy reply.
			if("9000".equals(data13)){
				appendLog(RegexUtil.b("14、EF1数据返写成功：", data13, "\n"));
				sendCommand(RegexUtil.a(ApduUnifyCommandType.STEP_13_OK, "04d682000c").append(ef1WriteData).toString());
			}else{
				// From case 13 on a failed write is only logged: the card is not powered off and
				// no further command is sent, so the session stops here.
				appendLog(new StringBuilder().append("14、EF1数据返写失败：").append(data13).append("\n").toString());
			}
			break;
		case 14:
			String data14 = Util.BytesToString(data);
			if("9000".equals(data14)){
				appendLog(RegexUtil.b("15、EF2数据返写成功：", data14, "\n"));
				sendCommand(RegexUtil.a(ApduUnifyCommandType.STEP_14_OK, "04d6830084").append(ef2WriteData).toString());
			}else{
				appendLog(new StringBuilder().append("15、EF2数据返写失败：").append(data14).append("\n").toString());
			}
			break;
		case 15:
			String data15 = Util.BytesToString(data);
			if("9000".equals(data15)){
				appendLog(RegexUtil.b("16、EF3_1数据返写成功：", data15, "\n"));
				sendCommand(RegexUtil.a(ApduUnifyCommandType.STEP_15_OK, "04d6838086").append(ef3_1WriteData).toString());
			}else{
				appendLog(new StringBuilder().append("16、EF3_1数据返写失败：").append(data15).append("\n").toString());
			}
			break;
		case 16:
			String data16 = Util.BytesToString(data);
			if("9000".equals(data16)){
				appendLog(RegexUtil.b("17、EF3_2数据返写成功：", data16, "\n"));
				sendCommand(RegexUtil.a(ApduUnifyCommandType.STEP_16_OK, "04d6840084").append(ef3_2WriteData).toString());
			}else{
				appendLog(new StringBuilder().append("17、EF3_2数据返写失败：").append(data16).append("\n").toString());
			}
			break;
		case 17:
			String data17 = Util.BytesToString(data);
			if("9000".equals(data17)){
				appendLog(RegexUtil.b("18、EF4_1数据返写成功：", data17, "\n"));
				sendCommand(RegexUtil.a(ApduUnifyCommandType.STEP_17_OK, "04d6848086").append(ef4_1WriteData).toString());
			}else{
				appendLog(new StringBuilder().append("18、EF4_1数据返写失败：").append(data17).append("\n").toString());
			}
			break;
		case 18:
			String data18 = Util.BytesToString(data);
			if("9000".equals(data18)){
				appendLog(RegexUtil.b("19、EF4_2数据返写成功：", data18, "\n"));
				sendCommand(RegexUtil.a(ApduUnifyCommandType.STEP_18_OK, "04d6850035").append(ef4_2WriteData).toString());
			}else{
				appendLog(new StringBuilder().append("19、EF4_2数据返写失败：").append(data18).append("\n").toString());
			}
			break;
		case 19:
			String data19 = Util.BytesToString(data);
			if("9000".equals(data19)){
				// Only this case reports the whole write as finished.
				appendLog(new StringBuilder().append("20、EF5数据返写成功：").append(data19).append("\n写卡成功！！！！\n").toString());
			}else{
				appendLog(new StringBuilder().append("20、EF5数据返写失败：").append(data19).append("\n").toString());
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDownloadKey() {

	}

	// 上电后取出电卡序列号
	@Override
	public void onPowerOnIcc(byte[] arg0) {
		// Both log panes are cleared at each power-on, so each session's log starts fresh.
		apduLogView.setText("");
		logView.setText("");
		String poweron = Util.BytesToString(arg0);
		// The serial number is the power-on reply text after its first 10 characters; a reply
		// shorter than 10 makes substring throw.
		cardSerialNo = poweron.substring(10);
		appendLog(RegexUtil.a("1、电卡序列号:\n").append(cardSerialNo).toString());
		// The read is not started here; the reader answers this call through onSetTimeout, which
		// schedules the first command.
		garretia.setTimeout(1);
	}

	@Override
	public void onReadDeviceID(byte[] arg0) {

	}

	@Override
	public void onReadVersion(byte[] arg0) {

	}

	@Override
	public void onSetTimeout( ) {
		Toast.makeText(mContext, "onSetTimeout", Toast.LENGTH_SHORT).show();
		// Delays the first read by 10000 ms through message 0 on timeoutHandler.
		timeoutHandler.sendEmptyMessageDelayed(0, 10000);

	}

	@Override
	public void onWriteDeviceID() {

	}

	/** 打印日志 **/
	private void appendLog(final String s) {
		// What 129 routes the text to the general log pane on logHandler's thread.
		Message msg = logHandler.obtainMessage(129, s);
		logHandler.sendMessage(msg);
	}

	@Override
	public void onError(int errcode) {
		// The header line goes first, then one line for the code; codes not listed fall to default
		// and are logged with their number as unknown.
		logHandler.sendMessage(logHandler.obtainMessage(129, "指令执行错误:\n"));
		switch (errcode) {
		case -101:
			logHandler.sendMessage(logHandler.obtainMessage(129, "(-101)" + "--" + "设备未打开，请打开设备"));			
			break;
			
		case -102:
			logHandler.sendMessage(logHandler.obtainMessage(129, "(-102)" + "--" + "音频初始化失败"));
			break;

		case -601:
			logHandler.sendMessage(logHandler.obtainMessage(129, "(-601)" + "--" + "接收数据超时或接收数据错误"));
			break;
			
		case -602:
			logHandler.sendMessage(logHandler.obtainMessage(129, "(-602)" + "--" + "设备未连接或未插卡"));
			break;
		
			
		case -1001:
			logHandler.sendMessage(logHandler.obtainMessage(129, "(-1001)" + "--" + "设备返回数据过短或格式错误"));
			break;
			
		
		case -1002:
			logHandler.sendMessage(logHandler.obtainMessage(129, "(-1002)" + "--" + "设备返回的命令字不匹配"));
			break;
			
		case 0x47:
			logHandler.sendMessage(logHandler.obtainMessage(129, "(0x47)" + "--" + "IC卡未上电"));
			break;

		default:
			appendLog(RegexUtil.a("(").append(String.valueOf(errcode)).append(")未知错误").toString());
			break;
		}
	}

	// 断电
	@Override
	public void onPowerOffIcc() {
		// Reached after powerOffCard; the device is closed too, so the next card starts from the
		// open button, which reopens it.
		if(garretia.closeDevice()){
			logHandler.sendMessage(logHandler.obtainMessage(129, "关闭成功"));
		}
	}

	@Override
	public void OnResultStr(String result, int type) {
		// The base class handles the reply first, before this class parses it.
		super.OnResultStr(result, type);
		switch (type) {
		case 0:
			appendLog(RegexUtil.a("购电信息查询返回数据:\n", result));
			UnifyBuyElecQueryResponse queryData = UnionPayJsonParse.parseUnifyBuyElecQuery(result);
			// Proceeds only when getBalance() returns "0000"; then getPayDate() "1" shows the pay
			// button, "0" logs getMessage(), and any other value does nothing.
			if ("0000".equals(queryData.getBalance())) {
				if ("1".equals(queryData.getPayDate())) {
					traceNo = queryData.getTraceNo();
					batchNo = queryData.getAddress();
					consNo = queryData.getMeterNo();
					meterId = queryData.getPayTime();

					payButton.setVisibility(View.VISIBLE);
					payButton.setEnabled(true);
				} else if ("0".equals(queryData.getPayDate())) {
					appendLog(queryData.getMessage());
				}
			} else {
				appendLog(queryData.getRemark());
			}

			break;

		case 2:
			UnifyBuyElecConfirmResponse buyElecData = UnionPayJsonParse.parseUnifyBuyElecConfirm(result);
			// getOrderNo() equal to "0000" is the only success case; anything else logs
			// getErrorMsg() and leaves the card untouched.
			if ("0000".equals(buyElecData.getOrderNo())) { // 成功
				payButton.setVisibility(View.INVISIBLE);
				payButton.setEnabled(false);
				key1 = buyElecData.getCardNo();
				key2 = buyElecData.getWriteStatus();
				key3 = buyElecData.getPayTime();
				externalAuthData = buyElecData.getPayAmount();
				ef1WriteData = buyElecData.getPayStatus();
				ef2WriteData = buyElecData.getQueryTime();
				ef3_1WriteData = buyElecData.getCustName();
				ef3_2WriteData = buyElecData.getCustNo();
				ef4_1WriteData = buyElecData.getElecAddr();
				ef4_2WriteData = buyElecData.getOrgNo();
				// After logging the three keys it sends a command carrying the random number read
				// in case 3, which starts the write phase.
				StringBuilder builder = new StringBuilder();
				builder.append("加密数1：").append(key1).append("\n加密数2：").append(key2).append("\n加密数3：").append(key3).append("\n");
				appendLog(builder.toString());
				// 发送第10步
				sendCommand(RegexUtil.a(ApduUnifyCommandType.STEP_BUY_OK, "0088000108").append(cardRandomNo).toString());
			} else {
				appendLog("购电失败：" + buyElecData.getErrorMsg());
			}
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * 给IC卡下电
	 */
	public void powerOffCard() {
		// Only requests power-off; closing the device happens in the onPowerOffIcc callback.
		garretia.powerOffIcc();
	}
	
	
	@Override
	public void onClick(View v) {
		if (openButton == v) {
			// The card is powered only if the device opens; the fixed hex string is converted to
			// bytes for powerOnIcc, whose reply arrives in onPowerOnIcc.
			if(garretia.openDevice()){
				String meteractr8 = "88888888C5AD015F719ABDF8";
				byte[] bMeterActr = Common.HexToBytes(meteractr8);
				garretia.powerOnIcc(bMeterActr);
			}
		}else if (payButton == v) {
            apduLogView.setText("");
            logView.setText("");
            // Date, amount "100" and area code are fixed; the rest comes from the card read and
            // the query reply, which is why the button stays hidden until the query succeeds.
            bankAcctDate = "20140224";

			//发起一笔购电的交易   参数区
            LinkedHashMap<String, String> tmpParamMap = new LinkedHashMap<String, String>();
            tmpParamMap.put("areaCode", "610900");
            tmpParamMap.put("traceNo", traceNo);
            tmpParamMap.put("batchNo", batchNo);
            tmpParamMap.put("consNo", consNo);
            tmpParamMap.put("rcvAmt", "100");
            tmpParamMap.put("readCardInfo", cardIdentifier);
            tmpParamMap.put("cardSerialNo", cardSerialNo);
            tmpParamMap.put("cardRandomNo", cardRandomNo);
            tmpParamMap.put("meterID", meterId);

            tmpParamMap.put("bankAcctDate", bankAcctDate);
            StringBuilder builder = new StringBuilder();
            // Mirrors the request values as one numbered log line; it is only logged, not sent.
            builder.append("|1、").append(traceNo).append("|2、").append(batchNo).append("|3、").append(consNo)
                    .append("|4、").append("100").append("|5、").append(cardIdentifier).append("|6、").append(cardSerialNo).append("|7、")
                    .append(cardRandomNo).append("|8、").append(meterId).append("|9、").append(bankAcctDate);
            appendLog(builder.toString());
            builder = new StringBuilder();
            builder.append(app.newPayUnifyWebservicesUrl).append("getBuy.do");
        	// Tag 2 selects the buy branch of OnResultStr.
        	requestPost(builder.toString(), tmpParamMap, 2);

		}
		
	}
	
	
}
