/*
 * Reads a card through the GARRETIA reader with a chain of APDU commands, sends what it read to
 * the getWrite.do service, and writes the values the server returns back onto the card. Before
 * each command goes out through sendApduCommand, ApduUnifyCommandType.setStep records the step it
 * belongs to. The device answers through onApdu, which switches on that shared static step, stores
 * the reply in a field, sets the next step and sends the next command. The collected read fields
 * become the server request, and OnResultStr fills the write fields that the later steps append to
 * their commands. The chain starts in onClick, which opens the device and asks for its ID;
 * onReadDeviceID then passes that ID to gouDianVerify.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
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
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UnifyAddWriteCardResponse;
import com.welbera.payelectricitycard.hxbjums.ApduUnifyCommandType;
import com.welbera.payelectricitycard.hxbjums.IcCardResultData;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.util.Util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UnifyQueryOilCardMoneyActivity extends BaseCardActivity implements GARRETIA.GARRETIACallback, View.OnClickListener{
	/**
	 * Reader created in onCreate; onDestroy and onPowerOffIcc call free on it only after
	 * closeDevice returns true.
	 */
	GARRETIA device;
	TextView infoText;
	TextView titleText;
	TextView valueText1;
	TextView valueText2;
	ImageView signalImage1;
	ImageView signalImage2;
	ImageView signalImage3;
	ProgressBar stepProgress;
	ProgressBar totalProgress;
	NumberFormat percentFormat;
	Button openDeviceButton;
	Button closeButton;
	private RelativeLayout faceLayout;
	private Button faceButton;
	private Button exitButton;
	/**
	 * Assigned in initAreaName, not directly in onCreate, so it is null until that method has run.
	 */
	private SharedPreferences sharedPrefs;
	
	/**
	 * The callbacks write this view directly, while log, progress and error output is posted to
	 * uiHandler.
	 */
	private TextView statusText;
	
	// 当前区域编码
	private String areaCodeType = "";
	// 当前区域名称
	private String areaName = "";
	// 区域列表
	private ArrayList areaList = new ArrayList();
	
	// 卡序列号
	private String cardSerialNo = "";
	// 余额数据
	private String balanceData = "";
	// 随机数
	private String randomNo = "";
	// 加密数1
	private String encryptKey1 = "";
	/**
	 * Filled by OnResultStr. encryptKey2 is appended to the command sent once the reply matches
	 * encryptKey1, and encryptKey3 to the command after that.
	 */
	private String encryptKey2 = "";
	private String encryptKey3 = "";
	// ef1数据
	private String ef1Data = "";
	// ef2数据
	private String ef2Data = "";
	// ef3数据
	private String ef3Data = "";
	// ef4数据
	private String ef4Data = "";
	// ef5数据
	private String ef5Data = "";
	/**
	 * Write payloads filled by OnResultStr from the server reply. Each one is appended to exactly
	 * one write command in onApdu, in the order declared here: externalAuthData first and
	 * ef4Part2WriteData last.
	 */
	private String externalAuthData = "";
	private String ef1WriteData = "";
	private String ef2WriteData = "";
	private String ef3Part1WriteData = "";
	private String ef3Part2WriteData = "";
	private String ef4Part1WriteData = "";
	private String ef4Part2WriteData = "";
	
	/**
	 * Receives the CHANGE_UNIFY_AREACODE broadcast; it is registered at the end of onCreate and
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver changeAreaReceiver = new UnifyQueryOilCardMoneyActivityClosure(this);
	
	/**
	 * Posts s as a what=1 message, the same kind appendLog sends; being static, it lets code that
	 * holds only an activity reference write to the log.
	 */
	static void postLog(UnifyQueryOilCardMoneyActivity activity, String s) {
		Handler handler = activity.uiHandler;
		handler.sendMessage(handler.obtainMessage(1, s));
	}
	
	/**
	 * The what=3 counterpart of postLog, sending the same kind of message as showError.
	 */
	static void postError(UnifyQueryOilCardMoneyActivity activity, String s) {
		Handler handler = activity.uiHandler;
		handler.sendMessage(handler.obtainMessage(3, s));
	}
	
	/**
	 * Returns s unchanged; the activity argument is not used.
	 */
	static String access$3200(UnifyQueryOilCardMoneyActivity activity, String s) {
		return s;
	}
	
	/**
	 * Any face other than the four listed, null included, leaves drawable null, so faceButton ends
	 * up with no background.
	 */
	final void setFaceImage(String face)
	{
		Resources res = this.getResources();
		Drawable drawable = null;
		
		if ("smile".equals(face)) {
			drawable = res.getDrawable(R.drawable.icgouc_smile_1);
		}
		else if ("cry".equals(face)) {
			drawable = res.getDrawable(R.drawable.icgouc_cry_1);
		}
		else if ("ok".equals(face)) {
			drawable = res.getDrawable(R.drawable.icgouc_smile_2);
		}
		else if ("run".equals(face)) {
			drawable = res.getDrawable(R.drawable.icgouc_run_1);
		}
		
		faceButton.setBackgroundDrawable(drawable);
	}
	
	/**
	 * retCode 0 is the id that onApdu passes with its getWrite.do request, and replies with
	 * retCode 4 go to parseVerifyMessage with verifyHandler. Any other id does nothing here after
	 * the superclass call.
	 */
	@Override
	public void OnResultStr(String result, int retCode) {
		
		super.OnResultStr(result, retCode);
		if ( retCode == 0 )
		{
			String code = "";
			String data = "";
			String msg = "";
			
			// If the JSON cannot be parsed, code stays "". The else branch below then also runs
			// and shows msg, which is "" at that point.
			try {
				JSONObject obj = new JSONObject(result);
				code = obj.optString("code");
				data = obj.optString("data");
				msg = obj.optString("msg");
			} catch (JSONException e) {
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "补写卡失败"));
				e.printStackTrace();
			}	
			// code is never null here, because it starts as "" and optString returns "" for a
			// missing key.
			if(code.equals("0000"))
			{
				UnifyAddWriteCardResponse addcardresponse;
				addcardresponse = UnionPayJsonParse.parseAddWriteCardResponse(data);
				
				// A second "0000" check, this time on the parsed data and read through getCardNo;
				// the write values are taken only when it passes. On failure getCardType carries
				// the text shown to the user, and a null there gives a generic server error
				// instead.
				if("0000".equals(addcardresponse.getCardNo()))
				{
				// The getter names do not match the fields they fill. This assignment alone
				// decides which value each later command carries, so keep it in step with the
				// cases in onApdu.
				encryptKey1 = addcardresponse.getPayTime();
				encryptKey2 = addcardresponse.getRemark();
				encryptKey3 = addcardresponse.getOrderNo();
				externalAuthData = addcardresponse.getWriteStatus();
				ef1WriteData = addcardresponse.getWriteTime();
				ef2WriteData = addcardresponse.getCustName();
				ef3Part1WriteData = addcardresponse.getCustNo();
				ef3Part2WriteData = addcardresponse.getElecAddr();
				ef4Part1WriteData = addcardresponse.getOrgNo();
				ef4Part2WriteData = addcardresponse.getPayAmount();
				
				appendLog("加密数1："+encryptKey1+"\n加密数2："+encryptKey2+"\n加密数3："+encryptKey3+"\n");
				// Starts the write phase at progress 47. what=6 messages count the write stages,
				// from 1 here up to 11 after the last write.
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "47"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "1"));
				// The step is set before the command goes out, because onApdu routes a reply by
				// whatever step is current when it arrives. The command is a fixed prefix followed
				// by randomNo as last stored by the random-number case in onApdu.
				ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_CARD_AUTH);
				String cmd = "0088000108" + randomNo;
				sendApduCommand(cmd);
				}
				else
				{
					statusText.setText("");
					appendLog(addcardresponse.getCardType()+"\n");
					if(addcardresponse.getCardType()==null)
					{
						uiHandler.sendMessage(uiHandler.obtainMessage(3, "服务器异常，请稍后再试"));
						uiHandler.sendMessage(uiHandler.obtainMessage(1, "服务器异常，请稍后再试" + "\n"));
					}						
					else
                    {
                		this.showError(""+addcardresponse.getCardType());
                		appendLog(addcardresponse.getCardType() + "\n");
                    }
				}
			}	
			else
			{				
				statusText.setText("");
				this.showError(msg);
			}
			
		}
		else if ( retCode == 4 )
		{
			this.parseVerifyMessage(result, verifyHandler);
		}

	}
	
	//设备的响应回调函数
	@Override
	public void OnResultErr(int ret)
	{
		// ret is the request id: 0 is the getWrite.do request and 4 the request whose reply goes
		// to parseVerifyMessage. Any other id only clears statusText.
		statusText.setText("");
		switch(ret)
		{
			case 0:
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "补写卡失败，请重试"));
				break;
				
			case 4:
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "购电请求服务器返回异常，请稍后重试"));
				break;
			
		}
	}
	
	@Override
	public void onError(int ret)
	{
		// Device error codes are negative. A code not listed is shown with its number, e.g. -5
		// gives "(-5)未知错误".
		switch(ret)
		{
			case -1002:
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "(-1002)--设备返回的命令字不匹配"));
				break;
				
			case -1001:
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "(-1001)--设备返回数据过短或格式错误"));
				break;
				
			case -602:
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "(-602)--设备未连接或未插卡"));
				break;
				
			case -601:
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "(-601)--接收数据超时或接收数据错误"));
				break;
				
			case -102:
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "(-102)--音频初始化失败"));
				break;
				
			case -101:
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "(-101)--设备未打开，请打开设备"));
				break;
				
			default:
				this.showError("(" + String.valueOf(ret) + ")未知错误");
				break;
		}
	}
	
	
	/////////////////////////// 设备调用函数 ////////////////////////////////
	public void sendApduCommand(String hex)
	{
		// The hex text is posted as a what=0 message before sending, so each command appears even
		// if the device never answers.
		uiHandler.sendMessage(uiHandler.obtainMessage(0, hex));
		
		byte[] cmd = Common.HexToBytes(hex);
		device.sendApdu(cmd);
	}
	

	@Override
	public void onDownloadKey() {
	}

	@Override
	public void onPowerOffIcc() {
		// The reader is freed only when closeDevice reports success; on failure nothing is freed
		// or posted.
		if ( device.closeDevice() == true )
		{
			device.free();
			uiHandler.sendMessage(uiHandler.obtainMessage(1, "关闭成功"));
		}
	}

	@Override
	public void onPowerOnIcc(byte[] data) {
		valueText1.setText("");
		valueText2.setText("");
		
		// cardSerialNo is taken only once: the first power-on keeps resp without its first 10
		// characters (a 30-character resp leaves 20), and later power-ons in the same activity
		// reuse that value.
		String resp = Util.BytesToString(data);
		//获取卡序列号
		if(cardSerialNo.equals(""))
			cardSerialNo = resp.substring(10);
		
		appendLog("电卡序列号:\n"+cardSerialNo);
		uiHandler.sendMessage(uiHandler.obtainMessage(2, "5"));
		
		statusText.setText("打开电卡目录文件");
		uiHandler.sendMessage(uiHandler.obtainMessage(5, "2"));
		
		// Starts the read phase; the reply to the select arrives in onApdu.
		ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_SELECT_DIR);
		String cmd = "00A40000021001";
		sendApduCommand(cmd);
		
	}

	@Override
	public void onReadVersion(byte[] data) {
	}
	
	@Override
	public void onSetTimeout() {
	}
	
	@Override
	public void onWriteDeviceID() {
	}
	
	/////////////////////////// 接收命令回调函数 /////////////////
	/*
	 * 读卡命令发送后回调此函数
	 * data 为接收到的数据
	 */
	@Override
	public void onApdu(byte[] data) {		
		// The step lives in ApduUnifyCommandType as shared static state, so only one command may
		// be outstanding at a time. If a new command were sent before the last reply came in, that
		// reply would be handled as the new step's.
		int   step = ApduUnifyCommandType.getStep();
		IcCardResultData result = new IcCardResultData(data);
		
		switch (step) {
			// Case 1 handles the directory select. balanceData keeps this reply's data part and is
			// later sent as readCardInfo.
			case 1:
				if (result.isSuccess() ) {
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "50"));
					statusText.setText("查询余额");
					uiHandler.sendMessage(uiHandler.obtainMessage(5, "3"));
					balanceData = Util.BytesToString(result.getData());
					appendLog("查询余额\ndata:" + balanceData + "\n");
					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_QUERY_BALANCE);
					String cmd = "805C000204";
					sendApduCommand(cmd);
				} else {
					appendLog("打开文件目录失败：" + result.getStatusWord() + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "读卡失败，请重试。"));
				}
					
				break;
					
			case 2:
				// Case 2 parses the raw reply itself: the last 4 characters are the status, and
				// everything before them is a hex amount shown divided by 100. Example:
				// "000003E89000" gives 0x3E8 = 1000, shown as 10.0. That hex part must fit in an
				// int for Integer.parseInt, and a reply under 4 characters makes substring throw.
				String retjson = Util.BytesToString(data);
				if("9000".equals(retjson.substring(retjson.length()-4))){
					double icCardAmount = Integer.parseInt(retjson.substring(0,retjson.length()-4),16);
					String balance = "您的三秦通卡余额为："+icCardAmount/100.0;
					statusText.setText(balance);
					// No further command is sent from this case, so the chain ends here with
					// progress at 100.
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "100"));					
					uiHandler.sendMessage(uiHandler.obtainMessage(5, "4"));
				}else{
					appendLog("查询余额失败："+result.getStatusWord()+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "读卡失败，请重试。"));
				}
				
				break;
					
			case 3:
				String temp_data = Util.BytesToString(data);
				System.out.println(temp_data);
				if(result.isSuccess())
				{
					// Stores the reply data as randomNo, which OnResultStr appends to the first
					// authentication command. This case sends nothing further.
					randomNo = Util.BytesToString(result.getData());
					appendLog("读取随机数成功\ndata:" + randomNo + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "100"));
					statusText.setText("余额读取成功");
					uiHandler.sendMessage(uiHandler.obtainMessage(5, "5"));
				}
				else
				{
					appendLog("读取随机数失败" + result.getStatusWord() + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
				break;
				
			case 4:
				// Cases 4 to 8 read the card files one after another. Each success stores the
				// data, sets the next step and sends the next read; each failure posts an error
				// and sends nothing, so the chain stops there.
				if(result.isSuccess()){
	
					ef1Data = Util.BytesToString(result.getData());
					appendLog("读取EF1成功\ndata:" + ef1Data + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "25"));
					statusText.setText("读取电卡信息1");
					uiHandler.sendMessage(uiHandler.obtainMessage(5, "6"));
					

					String apduString = "00B0820000";
					
					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_READ_EF2);
					sendApduCommand(apduString);
				}
				else {
					appendLog("读取EF1失败：" + result.getStatusWord() + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 5:
				if(result.isSuccess()){
					
					ef2Data = Util.BytesToString(result.getData());
					appendLog("读取EF2成功\ndata:" + ef2Data + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "30"));
					statusText.setText("读取电卡信息2");
					uiHandler.sendMessage(uiHandler.obtainMessage(5, "7"));
					
					String apduString = "00B0830080";
					
					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_READ_EF3);
					sendApduCommand(apduString);
				}
				else {
					appendLog("读取EF2失败：" + result.getStatusWord() + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
				
			case 6:
				if(result.isSuccess()){
					
					ef3Data = Util.BytesToString(result.getData());
					appendLog("读取EF3成功\ndata:" + ef3Data + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "35"));
					statusText.setText("读取电卡信息3");
					uiHandler.sendMessage(uiHandler.obtainMessage(5, "8"));
					
					String apduString = "00B0840080";
					
					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_READ_EF4);
					sendApduCommand(apduString);
				}
				else {
					appendLog("读取EF3失败：" + result.getStatusWord() + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 7:
				if(result.isSuccess()){
					
					ef4Data = Util.BytesToString(result.getData());
					appendLog("读取EF4成功\ndata:" + ef4Data + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "40"));
					statusText.setText("读取电卡信息4");
					uiHandler.sendMessage(uiHandler.obtainMessage(5, "9"));
					

					String apduString = "00B0850000";

					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_READ_EF5);
					sendApduCommand(apduString);
				}
				else {
					appendLog("读取EF4失败：" + result.getStatusWord() + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 8:
				if(result.isSuccess()){
					
					ef5Data = Util.BytesToString(result.getData());
					appendLog("读取EF5成功\ndata:" + ef5Data + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "45"));
					statusText.setText("补写卡信息查询");
					uiHandler.sendMessage(uiHandler.obtainMessage(5, "10"));
					
					// LinkedHashMap keeps the parameters in insertion order; each value comes from
					// a field filled by an earlier step.
					LinkedHashMap params = new LinkedHashMap();
					params.put("queryType", "02");
					params.put("areaCode", areaCodeType);
					params.put("readCardInfo", balanceData);
					params.put("cardSerialNo", cardSerialNo);
					params.put("cardRandomNo", randomNo);
					params.put("file1", ef1Data);
					params.put("file2", ef2Data);
					params.put("file3", ef3Data);
					params.put("file4", ef4Data);
					params.put("file5", ef5Data);
					// The id 0 passed here is the one OnResultStr checks to treat the reply as
					// write data.
					requestPost(app.newPayUnifyWebservicesUrl + "getWrite.do", params, 0);
				}
				else {
					appendLog("读取EF5失败：" + result.getStatusWord() + "\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 9:
				// Only the first 16 hex chars (8 bytes) of the reply are compared with
				// encryptKey1. A reply shorter than 16 chars is compared whole and fails.
				String desResult = Util.BytesToString(data);
				if (desResult.length() > 16) {
					desResult = desResult.substring(0, 16);
				}
				// A match means the card's answer agrees with the server's first value, so
				// encryptKey2 goes out next.
				if(encryptKey1.equals(desResult)){
					appendLog("电卡身份认证成功："+desResult+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "58"));
					statusText.setText("电卡身份认证");
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "2"));
					
					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_WRITE_AUTH);
					String cmd = "0082000308"+encryptKey2;
					sendApduCommand(cmd);
				}else{
					appendLog("电卡身份认证失败："+desResult+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 11:
				String desResult1 = Util.BytesToString(data);
				// Cases 11 and 12 accept only a reply equal to "9000" as a whole, so any data in
				// front of the status counts as a failure.
				if("9000".equals(desResult1)){
					appendLog("返写权限认证成功："+desResult1+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "60"));
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "3"));
					
					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_EXTERNAL_AUTH);
					String cmd = "0082000408"+encryptKey3;
					sendApduCommand(cmd);
				}else{
					appendLog("des2="+desResult1);
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 12:
				String desResult2 = Util.BytesToString(data);
				if("9000".equals(desResult2)){
					appendLog("购电外部认证成功："+desResult2+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "65"));
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "4"));
					
					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_WRITE_EF1);
					// The last authentication step passed, so the first write goes out, carrying
					// externalAuthData after a fixed prefix.
					String cmd = "04d6810031"+externalAuthData;
					sendApduCommand(cmd);
				}else{
					appendLog("des3="+desResult2);
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 13:
				
				String writeState = Util.BytesToString(data);
				// Cases 13 to 19 each write one payload. Each accepts only an exact "9000" reply,
				// then sets the next step and sends the next stored field.
				if("9000".equals(writeState)){
					appendLog("ef1数据返写成功："+writeState+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "70"));
					statusText.setText("电卡数据返写1");
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "5"));
					

					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_WRITE_EF2);
					String cmd = "04d682000c"+ef1WriteData;
					sendApduCommand(cmd);
				}else{
					appendLog("ef1数据返写失败："+writeState+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 14:
				String writeState1 = Util.BytesToString(data);
				if("9000".equals(writeState1)){
					appendLog("ef2数据返写成功："+writeState1+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "75"));
					statusText.setText("电卡数据返写2");
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "6"));
					

					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_WRITE_EF3_1);
					String cmd = "04d6830084"+ef2WriteData;
					sendApduCommand(cmd);
				}else{
					appendLog("ef2数据返写失败："+writeState1+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 15:
				String writeState2 = Util.BytesToString(data);
				if("9000".equals(writeState2)){
					appendLog("ef3_1数据返写成功："+writeState2+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "80"));
					statusText.setText("电卡数据返写3");
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "7"));
					

					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_WRITE_EF3_2);
					String cmd = "04d6838086"+ef3Part1WriteData;
					sendApduCommand(cmd);
				}else{
					appendLog("ef3_1数据返写失败："+writeState2+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 16:
				String writeState3 = Util.BytesToString(data);
				if("9000".equals(writeState3)){
					appendLog("ef3_2数据返写成功："+writeState3+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "85"));
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "8"));
					

					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_WRITE_EF4_1);
					String cmd = "04d6840084"+ef3Part2WriteData;
					sendApduCommand(cmd);
				}else{
					appendLog("ef3_2数据返写失败："+writeState3+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 17:
				String writeState4 = Util.BytesToString(data);
				if("9000".equals(writeState4)){
					appendLog("ef4_1数据返写成功："+writeState4+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "90"));
					statusText.setText("电卡数据返写4");
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "9"));
					

					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_WRITE_EF4_2);
					String cmd = "04d6848086"+ef4Part1WriteData;
					sendApduCommand(cmd);
				}else{
					appendLog("ef4_1数据返写失败："+writeState4+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 18:
				String writeState5 = Util.BytesToString(data);
				if("9000".equals(writeState5)){
					appendLog("ef4_2数据返写成功："+writeState5+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "95"));
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "10"));
					

					ApduUnifyCommandType.setStep(ApduUnifyCommandType.STEP_WRITE_EF5);
					String cmd = "04d6850035"+ef4Part2WriteData;
					sendApduCommand(cmd);
				}else{
					appendLog("ef4_2数据返写失败："+writeState5+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
				}
					
				break;
					
			case 19:
				String writeState6 = Util.BytesToString(data);
				if("9000".equals(writeState6)){
					appendLog("ef5数据返写成功："+writeState6+"\n写卡成功！！！！\n");
					// Final write: progress 100, and stage 11 fills totalProgress, whose maximum
					// is 11.
					uiHandler.sendMessage(uiHandler.obtainMessage(2, "100"));
					statusText.setText("写卡成功");
					uiHandler.sendMessage(uiHandler.obtainMessage(6, "11"));
					uiHandler.sendMessage(uiHandler.obtainMessage(4, "请将电卡插入电表上电。"));
					
					// Powering off the card ends the chain; no further step is set.
					device.powerOffIcc();
				}else{
					appendLog("ef5数据返写失败："+writeState6+"\n");
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请点击下方确定按钮重试。"));
				}
				break;
	            
			default:
				break;
		}
					
	}
	
	////////////////////////// Activity 函数 //////////////////////////////////////
	@Override
	public void onClick(View v) {
		if ( openDeviceButton == v ) {
			// 打开设备
			valueText1.setText("");
			valueText2.setText("");
			openDeviceButton.setVisibility(View.INVISIBLE);

			// The ID reply from readDeviceID arrives in onReadDeviceID, which starts verification
			// and, from there, the card chain.
			if ( device.openDevice() == true ) {
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "1"));
				statusText.setText("设备上电");
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "1"));
				device.readDeviceID(10);
			}
			else {
				uiHandler.sendMessage(uiHandler.obtainMessage(1, "打开设备失败\n"));
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "打开设备失败，请在耳机孔插上刷卡设备或为你的刷卡设备充电后再使用。"));
			}
		}
		else if ( closeButton == v ) {
			// Both close and exit finish the activity; onDestroy then unregisters the receiver and
			// closes the reader.
			finish();
		}
		else if( exitButton == v)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getashore);
		
		faceLayout = (RelativeLayout)findViewById(R.id.GetCash_faceRL);
		faceLayout.setVisibility(View.VISIBLE);
		
		faceButton = (Button)findViewById(R.id.GetCash_faceButton);
		
		openDeviceButton = (Button)findViewById(R.id.buttonOpen);
		openDeviceButton.setOnClickListener(this);
		
		closeButton = (Button)findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(this);
		openDeviceButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
		
		infoText = (TextView)findViewById(R.id.textViewInfo);
		
		signalImage1 = (ImageView)findViewById(R.id.imageViewSignal1);
		signalImage2 = (ImageView)findViewById(R.id.imageViewSignal2);
		signalImage3 = (ImageView)findViewById(R.id.imageViewSignal3);
		
		stepProgress = (ProgressBar)findViewById(R.id.progressBar1);
		// Maximum 10 equals the last what=5 stage, which is sent just before the getWrite.do
		// request.
		stepProgress.setMax(10); 
		
		totalProgress = (ProgressBar)findViewById(R.id.progressBar2);
		// Maximum 11 equals the last what=6 stage, which is sent after the final write.
		totalProgress.setMax(11); 
		
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(0);
		
		exitButton = (Button)findViewById(R.id.button_exit);
		exitButton.setOnClickListener(this);
		
		valueText1 = (TextView)findViewById(R.id.textView2);
		valueText1.setText("");
		valueText2 = (TextView)findViewById(R.id.textView3);
		valueText2.setText("");
		titleText = (TextView)findViewById(R.id.textView5);
		titleText.setText("");
		
		statusText = (TextView)findViewById(R.id.GetCash_TextViewStatus);
		statusText.setText("");
		
		setFaceImage("smile");
		
		// Order matters here. This call must come after exitButton is looked up, because it sets
		// that button's text. It must also come before the "frequency" read below, because it is
		// what assigns sharedPrefs.
		initAreaName();
		
		device = new GARRETIA(this);
		device.setCallBack(this);
		
		// "frequency" defaults to true, so slow mode is set only when the stored value is
		// explicitly false.
		boolean frequency = sharedPrefs.getBoolean("frequency", true);
    	if (!frequency) {
    		device.setSlowMode(true);
    	}
    	//注册广播接受者,接受action为CHANGE_UNIFY_AREACODE的广播,当变更区域时使用
    	IntentFilter changeAreaFilter = new IntentFilter("CHANGE_UNIFY_AREACODE");
    	registerReceiver(changeAreaReceiver, changeAreaFilter);
	}
	
	// 初始化区域名称
	@SuppressLint("WorldWriteableFiles")
	final void initAreaName() {
		sharedPrefs = this.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",
				Context.MODE_PRIVATE);
		// Defaults to "" when no area code was saved; the value is sent as areaCode in the
		// getWrite.do request.
		areaCodeType = sharedPrefs.getString("areacodetype", "");
		areaList.clear();
		
		areaList = AreaListUtil.getConsAreaList();
		
		// The loop does not stop at a match, so if item numbers repeat, the last match names the
		// area. With no match, areaName keeps its previous value, which is "" on the first run.
		for (int j = 0; j < areaList.size(); j++){
			if(((SelectData)areaList.get(j)).getItemNo().equals(areaCodeType)) {
				areaName = ((SelectData)areaList.get(j)).getItemName();
			}
		}
		// The button text is built even when areaName is "", giving " - 补写电卡".
		exitButton.setText(areaName+" - "+"补写电卡");
	}
	
	// 判断是否是数字
	public static boolean isNumeric(String str){
	    // Accepts an optional sign, then either digits with an optional fraction or a fraction
	    // alone. Because that last group is optional, an empty string or a lone sign also matches.
	    // For example "-12.5" and ".5" pass, while "1." fails.
	    return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}  
	
	/////////////////////////// 界面刷新函数 /////////////////////////
	private void appendLog(String szMsg) {
		// All log text in this class is sent as a what=1 message, through this method or through
		// postLog.
		uiHandler.sendMessage(uiHandler.obtainMessage(1, szMsg));
	}
	
	private void showError(String szMsg) {
		uiHandler.sendMessage(uiHandler.obtainMessage(3, szMsg));
	}
	
	////////////////////////// 进程处理函数区 //////////////////////////
	Handler uiHandler = new UnifyQueryOilCardMoneyActivityClosure3(this);
	
	/////////////////////////// 无痕连接回调函数 /////////////////////////
	
	@Override
	public void onReadDeviceID(byte[] data) {
		
		// Drops the first 4 characters of the hex text, so a 20-character string keeps its last
		// 16. The result replaces the default deviceId before gouDianVerify runs.
		deviceId = Common.ToHex(data).substring(4);
		
		gouDianVerify(deviceId);
	}
	
	int       retryCount = 0;
	String    deviceId   = "00000E0000E0ED03";
	/**
	 * Receives the results of parseVerifyMessage, which OnResultStr calls for replies with retCode
	 * 4.
	 */
	Handler verifyHandler = new UnifyQueryOilCardMoneyActivityClosure2(this);
	
	@Override
	protected void onDestroy() {
    	
		// The receiver was registered in onCreate, so it has to be unregistered here before the
		// activity goes away.
		if(changeAreaReceiver != null) {
			unregisterReceiver(changeAreaReceiver);
		}
		if (device != null) {
			// device is set to null only after a successful close; if closeDevice fails, the
			// reference is kept and free is not called.
			boolean ret = device.closeDevice();
			if (ret) {
				device.free();
				device = null;
			}
		}
    	
    	super.onDestroy();
	}
	
}
