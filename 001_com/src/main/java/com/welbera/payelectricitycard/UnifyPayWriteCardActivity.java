/*
 * Re-writes an electricity card through a card reader by running a fixed chain of ISO 7816 APDU
 * exchanges from handleCardResult. A tap on the start button opens the reader and powers the card.
 * Each card reply then enters handleCardResult, which checks it, stores what it read in the fields
 * and sends the next command through sendApduCommand. After five files are read, the readings go
 * to the getWrite.do service, and OnResultStr stores the returned keys and file data. It then
 * restarts the chain with an internal authentication, two external authentications and seven
 * writes. Screen updates go as messages to uiHandler, and a failed step posts code 3 and sends
 * nothing further.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbera.garretia.Garretia;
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

/**
 *补写电卡
 */
@SuppressLint("HandlerLeak")
public class UnifyPayWriteCardActivity extends BaseCardActivity implements
		View.OnClickListener {

	Button startButton;
	Button closeButton;

	private RelativeLayout contentLayout;
	private Button areaButton;

	TextView messageText;
	ImageView cardImage;
	ImageView secondImage;
	ImageView thirdImage;
	ProgressBar stepProgress;
	ProgressBar writeProgress;
	private Button faceButton;
	TextView numberText;
	TextView nameText;
	TextView infoText;

	private SharedPreferences sp;
	NumberFormat percentFormat;

	private Garretia garretiaDevice;

	/**
	 * Loaded from shared preferences by loadAreaInfo and sent to getWrite.do as areaCode.
	 */
	private String areaCode = "";
	private String areaName = "";
	private ArrayList areaList = new ArrayList();

	/**
	 * Card data gathered by the read phase of handleCardResult and sent to getWrite.do in case 8;
	 * cardSerialNo is sent as it stands.
	 */
	String cardSerialNo = "";
	private String cardInfo = "";
	private String cardRandomNo = "";
	/**
	 * Filled by OnResultStr from a reply with return code 0000. encryptKey1 is compared with the
	 * card's internal-authentication answer, and encryptKey2 and encryptKey3 are the data of the
	 * two external authentications.
	 */
	private String encryptKey1 = "";
	private String encryptKey2 = "";
	private String encryptKey3 = "";
	private String ef1Data = "";
	private String ef2Data = "";
	private String ef3Data = "";
	private String ef4Data = "";
	private String ef5Data = "";
	
	/**
	 * Write payloads from the same reply, in write order: extAuthData goes to EF1, ef1WriteData to
	 * EF2, ef2WriteData and ef3WriteData to the two halves of EF3, ef3SecondData and ef4WriteData
	 * to the two halves of EF4, and ef4SecondData to EF5.
	 */
	private String extAuthData = "";
	private String ef1WriteData = "";
	private String ef2WriteData = "";
	private String ef3WriteData = "";
	private String ef3SecondData = "";
	private String ef4WriteData = "";
	private String ef4SecondData = "";
	/**
	 * Allows the DF01 select to be repeated once per card flow; case 1 resets it before the first
	 * select.
	 */
	private boolean dirSelectRetried = false;
	
	

	/**
	 * Reloads the area code and button title when a CHANGE_UNIFY_AREACODE broadcast arrives; it is
	 * registered at the end of onCreate.
	 */
	BroadcastReceiver changeAreaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadAreaInfo();
		}
	};

	// cmdId is the step of the card flow whose response arrived
	final void handleCardResult(int cmdId, byte[] result) {

		// isSuccess and getData serve the read steps, while from case 9 on the raw reply hex,
		// status word included, is compared directly.
		IcCardResultData resultData = new IcCardResultData(result);

		// Cases follow sending order: each successful case sends one command (case 8 sends the
		// server request instead), and the next case handles that reply. Step messages (code 2)
		// count up to 22, read progress (code 5) reaches 10 at EF5, and write progress (code 6)
		// reaches 12.
		switch (cmdId) {
		case 1:
			if (resultData.isSuccess()) {
				byte[] cardInfoBuffer = resultData.getData();
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "3"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "3"));
				cardInfo = Util.BytesToString(cardInfoBuffer);
				appendLog("读取电卡识别数据成功\ndata:" + cardInfo + "\n");
				// select the DF01 directory
				dirSelectRetried = false;
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_DIR_ZIP_CTRL);
				// ISO 7816 SELECT by file identifier DF01; the later reads and writes address
				// files by short identifier inside it.
				sendApduCommand("00A4000002Df01");
			} else {
				appendLog("读取电卡识别数据失败：" + resultData.getStatus() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;

		case 2:
			if (resultData.isSuccess()) {
				appendLog("目录打开状态：" + Util.BytesToString(result) + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "4"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "4"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_GET_RANDOM);
				// GET CHALLENGE for 8 bytes; this random number is sent to the server and later
				// becomes the data of the internal authentication in OnResultStr.
				String apduCommand = "0084000008";
				sendApduCommand(apduCommand);
			}else if (!dirSelectRetried) {
				// select the directory again
				dirSelectRetried = true;
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_DIR_ZIP_CTRL);
				sendApduCommand("00A4000002Df01");
			} else {
				appendLog("目录打开失败：" + resultData.getStatus() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
			
		case 3:
			if (resultData.isSuccess()) {
				cardRandomNo = Util.BytesToString(resultData.getData());
				appendLog("读取随机数成功\ndata:" + cardRandomNo + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "5"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "5"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_READ_EF_ONE);
				// READ BINARY with P1 0x81, which is short file identifier 1 at offset 0 with Le
				// 00; the next four cases ask for identifiers 2 to 5 the same way.
				String apduCommand = "00B0810000";
				sendApduCommand(apduCommand);
			} else {
				appendLog("读取随机数失败" + resultData.getStatus() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
		case 4:
			if (resultData.isSuccess()) {
				ef1Data = Util.BytesToString(resultData.getData());
				appendLog("读取EF1成功\ndata:" + ef1Data + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "6"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "6"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_READ_EF_TOW);
				String apduCommand = "00B0820000";
				sendApduCommand(apduCommand);
			} else {
				appendLog("读取EF1失败：" + resultData.getStatus() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}

			break;
		case 5:
			if (resultData.isSuccess()) {
				ef2Data = Util.BytesToString(resultData.getData());
				appendLog("读取EF2成功\ndata:" + ef2Data + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "7"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "7"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_READ_EF_THREE);
				String apduCommand = "00B0830000";
				sendApduCommand(apduCommand);
			} else {
				appendLog("读取EF2失败：" + resultData.getStatus() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}

			break;
		case 6:
			if (resultData.isSuccess()) {
				ef3Data = Util.BytesToString(resultData.getData());
				// Keeps the first 256 hex characters (128 bytes), which drops the status word and
				// anything longer; the reply must give at least 256 characters or substring
				// throws.
				ef3Data = ef3Data.substring(0,256);
				appendLog("读取EF3成功\ndata:" + ef3Data + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "8"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "8"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_READ_EF_FOUR);
				String apduCommand = "00B0840000";
				sendApduCommand(apduCommand);
			} else {
				appendLog("读取EF3失败：" + resultData.getStatus() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}

			break;
		case 7:
			if (resultData.isSuccess()) {
				ef4Data = Util.BytesToString(resultData.getData());
				// Cut to 128 bytes in the same way as EF3.
				ef4Data = ef4Data.substring(0,256);
				appendLog("读取EF4成功\ndata:" + ef4Data + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "9"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "9"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_READ_EF_FIVE);
				String apduCommand = "00B0850000";
				sendApduCommand(apduCommand);
			} else {
				appendLog("读取EF4失败：" + resultData.getStatus() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}

			break;
		case 8:
			if (resultData.isSuccess()) {
				ef5Data = Util.BytesToString(resultData.getData());
				appendLog("读取EF5成功\ndata:" + ef5Data + "\n");

				uiHandler.sendMessage(uiHandler.obtainMessage(2, "10"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "10"));

				// Request body for getWrite.do with the area code and everything read from the
				// card; LinkedHashMap keeps this insertion order.
				LinkedHashMap param = new LinkedHashMap();
				param.put("queryType", "02");
				param.put("areaCode", areaCode);
				param.put("readCardInfo", cardInfo);
				param.put("cardSerialNo", cardSerialNo);
				param.put("cardRandomNo", cardRandomNo);
				param.put("file1", ef1Data);
				param.put("file2", ef2Data);
				param.put("file3", ef3Data);
				param.put("file4", ef4Data);
				param.put("file5", ef5Data);

				// requestCode 0 sends the reply to OnResultStr, which stores the keys and write
				// data and then continues the card flow with the internal authentication step.
				// Card replies come on the reader's thread; the request starts on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						requestPost(app.newPayUnifyWebservicesUrl + "getWrite.do",
								param, 0);
					}
				});

			} else {
				appendLog("读取EF5失败：" + resultData.getStatus() + "\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}

			break;
			
		case 9:
			// The internal authentication sent by OnResultStr must answer with status 6108 alone,
			// which under ISO 7816 means 8 response bytes are waiting; any other reply, including
			// 9000, ends the flow.
			String getRsData = Util.BytesToString(result);
			appendLog("6108=" + getRsData + "\n");
			if("6108".equals(getRsData)){
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "12"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "2"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_READ_SIGN_INFO);
				// GET RESPONSE for those 8 bytes; case 10 checks them.
				String apduCommand = "00C0000008";
				sendApduCommand(apduCommand);
			} else {
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
			
		case 10:
			String signResultStr = Util.BytesToString(result);
			// The first 16 hex characters are the eight fetched bytes. They must equal encryptKey1
			// from the server before any write-back authentication is tried. A response shorter
			// than 16 characters is compared whole and fails.
			if (signResultStr.length() > 16) {
				// For 8 bytes plus status 9000 the hex is 20 characters, and it is cut to 16 here.
				signResultStr = signResultStr.substring(0,16);
			}
			if(encryptKey1.equals(signResultStr)){
				uiHandler.sendMessage(uiHandler.obtainMessage(1, "电卡身份认证成功\n" ));
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "13"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "3"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_AUTH_WRITEBACK_INTER);
				// EXTERNAL AUTHENTICATE with key reference 03 and the 8 bytes of encryptKey2; case
				// 11 accepts only an exact 9000 reply.
				String des2 = "0082000308" + encryptKey2;
				sendApduCommand(des2);
			} else {
				appendLog("电卡身份认证失败："+signResultStr+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			
			break;
		case 11:
			String des23 = Util.BytesToString(result);
			if("9000".equals(des23)){
				appendLog("返写权限认证成功："+des23+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "14"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "4"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_AUTH_WRITEBACK_EXTER);
				// Second EXTERNAL AUTHENTICATE, key reference 04, with encryptKey3.
				String des3 = "0082000408" + encryptKey3;
				sendApduCommand(des3);
				
			} else{
				appendLog("des2="+des23);
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
			
		case 12:
			String des33 = Util.BytesToString(result);
			if("9000".equals(des33)){
				appendLog("购电外部认证成功："+des33+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "15"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "5"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_WRITE_EF_DATA_ONE);
				// UPDATE BINARY with class byte 04 (secure messaging in ISO 7816) and P1 0x81 for
				// EF1. Lc 0x31 is 49 bytes, so extAuthData is expected to be 98 hex characters.
				String ef1w = "04d6810031" + extAuthData;
				sendApduCommand(ef1w);
			} else{
				appendLog("des3="+des33);
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			
			break;
			
		case 13:
			String ef1WriteRsData = Util.BytesToString(result);
			if("9000".equals(ef1WriteRsData)){
				appendLog("ef1数据返写成功："+ef1WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "16"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "6"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_WRITE_EF_DATA_TOW);
				// EF2 write with Lc 0x0C, which is 12 bytes or 24 hex characters of ef1WriteData.
				String ef1w = "04d682000c" + ef1WriteData;
				sendApduCommand(ef1w);
			} else{
				appendLog("ef1数据返写失败："+ef1WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
		case 14:
			String ef2WriteRsData = Util.BytesToString(result);
			if("9000".equals(ef2WriteRsData)){
				appendLog("ef2数据返写成功："+ef2WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "17"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "7"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_WRITE_EF_DATA_THREE_ONE);
				// First half of EF3 at offset 0, with Lc 0x84 = 132 bytes.
				String ef1w = "04d6830084" + ef2WriteData;
				sendApduCommand(ef1w);
			} else{
				appendLog("ef2数据返写失败："+ef2WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
		case 15:
			String ef3_1WriteRsData = Util.BytesToString(result);
			if("9000".equals(ef3_1WriteRsData)){
				appendLog("ef3_1数据返写成功："+ef3_1WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "18"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "8"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_WRITE_EF_DATA_THREE_TOW);
				// Second half of EF3: P2 0x80 sets the offset to 128, and Lc 0x86 = 134 bytes.
				String ef1w = "04d6838086" + ef3WriteData;
				sendApduCommand(ef1w);
			} else{
				appendLog("ef3_1数据返写失败："+ef3_1WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
		case 16:
			String ef3_2WriteRsData = Util.BytesToString(result);
			if("9000".equals(ef3_2WriteRsData)){
				appendLog("ef3_2数据返写成功："+ef3_2WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "19"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "9"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_WRITE_EF_DATA_FOUR_ONE);
				// EF4 is written in the same two pieces: offset 0 with 132 bytes here, and offset
				// 128 with 134 bytes in case 17.
				String ef1w = "04d6840084" + ef3SecondData;
				sendApduCommand(ef1w);
			} else{
				appendLog("ef3_2数据返写失败："+ef3_2WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
		case 17:
			String ef4_1WriteRsData = Util.BytesToString(result);
			if("9000".equals(ef4_1WriteRsData)){
				appendLog("ef4_1数据返写成功："+ef4_1WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "20"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "10"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_WRITE_EF_DATA_FOUR_TOW);
				String ef1w = "04d6848086" + ef4WriteData;
				sendApduCommand(ef1w);
			} else{
				appendLog("ef4_1数据返写失败："+ef4_1WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
		case 18:
			String ef4_2WriteRsData = Util.BytesToString(result);
			if("9000".equals(ef4_2WriteRsData)){
				appendLog("ef4_2数据返写成功："+ef4_2WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "21"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "11"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_WRITE_EF_DATA_FIVE);
				// EF5 with Lc 0x35 = 53 bytes; the 9000 answer to this write in case 19 is the
				// only path to the success message.
				String ef1w = "04d6850035" + ef4SecondData;
				sendApduCommand(ef1w);
			} else{
				appendLog("ef4_2数据返写失败："+ef4_2WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请重试。"));
				return;
			}
			break;
		case 19:
			String ef5WriteRsData = Util.BytesToString(result);
			if("9000".equals(ef5WriteRsData)){
				appendLog("ef5数据返写成功："+ef5WriteRsData+"\n写卡成功！！！！\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "22"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "12"));
				// Code 4 reports success; nothing further is sent to the card.
				uiHandler.sendMessage(uiHandler.obtainMessage(4,
						"请将电卡插入电表上电。"));
				
			} else{
				appendLog("ef5数据返写失败："+ef5WriteRsData+"\n");
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"写卡失败，请点击下方确定按钮重试。"));
				return;
			}
			break;

		// Any other id is ignored and sends nothing.
		default:
			break;
		}
	}

	/**
	 * Turns a hex command into bytes and sends it to the reader. If the conversion throws or
	 * returns null, it logs a format error, posts a failure and sends nothing, which ends the
	 * flow. Code 0 shows the sent bytes converted back to hex, not the input text.
	 */
	final void sendApduCommand(String cmd) {
		byte[] sendApdu = null;
		try {
			sendApdu = Util.StringToBytes(cmd);
			if (sendApdu == null) {
				throw new Exception();
			}
		} catch (Exception e1) {
			uiHandler.sendMessage(uiHandler.obtainMessage(1,
					"信息格式错误\n"));
			uiHandler.sendMessage(uiHandler.obtainMessage(3, "写卡失败，请重试。"));
			return;
		}

		garretiaDevice.sendApdu(sendApdu);

		String sndApduStr = Util.BytesToString(sendApdu);

		uiHandler.sendMessage(uiHandler.obtainMessage(0,
				sndApduStr));

	}

	void appendLog(String string) {
		// Log lines go through uiHandler as code 1, so callers never touch views themselves.
		uiHandler.sendMessage(uiHandler.obtainMessage(1, string));
	}

	/**
	 * updateStep and updateProgress wrap codes 2 and 5; handleCardResult posts those codes
	 * directly.
	 */
	final void updateStep(String step) {
		uiHandler.sendMessage(uiHandler.obtainMessage(2, step));
	}

	final void updateProgress(String step) {
		uiHandler.sendMessage(uiHandler.obtainMessage(5, step));
	}

	@Override
	public void OnResultStr(String result, int requestCode) {
		super.OnResultStr(result, requestCode);

		// Only requestCode 0, the getWrite.do reply, is handled here; any other code gets only the
		// base class handling.
		if (requestCode == 0) {
			// The write data is the body in the reply's data, as the MT351 re-write reads it.
			String data = "";
			try {
				// If the body is not JSON, the exception is printed and data stays empty before
				// parsing.
				data = new JSONObject(result).optString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UnifyAddWriteCardResponse response = UnionPayJsonParse
					.parseAddWriteCard(data);
			String returnCode = response.getReturnCode();
			// Return code 0000 fills every key and write field before the first write-phase
			// command is sent, and cases 9 to 18 read them afterwards.
			if ("0000".equals(returnCode)) {
				encryptKey1 = response.getEncryptKey1();
				encryptKey2 = response.getEncryptKey2();
				encryptKey3 = response.getEncryptKey3();
				extAuthData = response.getFile1();
				ef1WriteData = response.getFile2();
				ef2WriteData = response.getFile3First();
				ef3WriteData = response.getFile3Second();
				ef3SecondData = response.getFile4First();
				ef4WriteData = response.getFile4Second();
				ef4SecondData = response.getFile5();
				
				appendLog("加密数1：" + encryptKey1 + "\n" + "加密数2：" + encryptKey2
						+ "\n" + "加密数3：" + encryptKey3 + "\n");
				
                uiHandler.sendMessage(uiHandler.obtainMessage(2,
                        "11"));
				uiHandler.sendMessage(uiHandler.obtainMessage(6, "1"));
				ApduUnifyCommandType.getCommand(ApduUnifyCommandType.CMD_INTERNAL_AUTH);
				// INTERNAL AUTHENTICATE with key reference 01 over the 8-byte challenge from case
				// 3; case 9 handles the reply.
				String sign = "0088000108" + cardRandomNo;
				sendApduCommand(sign);
			} else {

				// Unlike the other failure paths, this one sets messageText directly, then posts
				// the server's message as code 3 through showError.
				messageText.setText("请求失败");
				appendLog(response.getReturnMsg() + "\n");

				showError(response.getReturnMsg());

			}
		}

	}

	@Override
	public void onClick(View view) {
		if (startButton == view) {
			numberText.setText("");
			nameText.setText("");
			// Hiding startButton keeps a second tap from starting another flow while this one
			// runs.
			startButton.setVisibility(View.INVISIBLE);
			// If openDevice returns false, powerOnIcc is skipped and the message asks for the
			// reader to be plugged in or charged.
			boolean opendFlag = garretiaDevice.openDevice();
			if (opendFlag) {
				garretiaDevice.powerOnIcc();
				// Codes 2 and 5 with "1" start the step and read counters before the card answers.
				uiHandler.sendMessage(uiHandler.obtainMessage(2, "1"));
				uiHandler.sendMessage(uiHandler.obtainMessage(5, "1"));
				cardImage.setImageResource(R.drawable.card_ok);
			} else {
				uiHandler.sendMessage(uiHandler.obtainMessage(1,
						"打开设备失败\n"));
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						"打开设备失败，请在耳机孔插上刷卡设备或为你的刷卡设备充电后再使用。"));
			}

		} else if (closeButton == view) {

			// The close button and the area button both end the activity.
			finish();
		} else if (areaButton == view) {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.unifypay_writecard_activity);
		contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		contentLayout.setVisibility(View.VISIBLE);
		faceButton = (Button) findViewById(R.id.title_face);

		startButton = (Button) findViewById(R.id.button_start);
		startButton.setOnClickListener(this);
		closeButton = (Button) findViewById(R.id.button_close);
		closeButton.setOnClickListener(this);
		startButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
		messageText = (TextView) findViewById(R.id.message_text);
		cardImage = (ImageView) findViewById(R.id.card_image);
		secondImage = (ImageView) findViewById(R.id.second_image);
		thirdImage = (ImageView) findViewById(R.id.third_image);
		stepProgress = (ProgressBar) findViewById(R.id.progressBar_step);
		// The step bar maximum of 10 matches the read-progress values of code 5, and the write bar
		// maximum of 12 matches the write-progress values of code 6.
		stepProgress.setMax(10);
		writeProgress = (ProgressBar) findViewById(R.id.progressBar_write);
		writeProgress.setMax(12);
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(0);

		areaButton = (Button) findViewById(R.id.define_btn);
		areaButton.setOnClickListener(this);
		numberText = (TextView) findViewById(R.id.textview_dn);
		numberText.setText("");
		nameText = (TextView) findViewById(R.id.textview_n);
		nameText.setText("");
		infoText = (TextView) findViewById(R.id.textview_custinfo);
		setFaceIcon("smile");
		// loadAreaInfo sets areaButton's text, so it must run after that button is found.
		loadAreaInfo();
		// The reader gets its callback object here, and sendApduCommand needs garretiaDevice to
		// exist.
		garretiaDevice = new Garretia(this, new UnifyPayWriteCardActivity$2(this));
		
		IntentFilter filter = new IntentFilter("CHANGE_UNIFY_AREACODE");
		registerReceiver(changeAreaReceiver, filter);
	}

    @SuppressLint("WorldWriteableFiles")
    final void loadAreaInfo() {
		// Reads the saved area code and looks up its name in AreaListUtil's list. The last entry
		// whose item number matches wins, and with no match areaName keeps its previous value,
		// which is empty at first.
		sp = getSharedPreferences(
				"com.welbera.payelectricitycard.sharedpreferences",
				MODE_PRIVATE);
		areaCode = sp.getString("areacodetype", "");
		areaList.clear();
		areaList = AreaListUtil.getConsAreaList();
		for (int i = 0; i < areaList.size(); i++) {
			if (((SelectData) areaList.get(i)).getItemNo().equals(areaCode))
				areaName = ((SelectData) areaList.get(i)).getItemName();
		}
		areaButton.setText(areaName + " - 补写电卡");
	}

	/**
	 * Accepts an optional sign followed by digits with an optional fraction, or a fraction alone.
	 * For example "-12.5" and ".5" pass and "1." fails, and the empty string passes because the
	 * fraction-only branch is optional.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}
	
	
	
	/**
	 * Failure messages from the server reply reach the screen through the same code 3 as card
	 * failures.
	 */
	void showError(String errorMsg) {
		uiHandler.sendMessage(uiHandler.obtainMessage(3, errorMsg));
	}

	/**
	 * Any face name other than the four listed gives a null drawable, which clears the button
	 * background.
	 */
	final void setFaceIcon(String face) {
		Resources res = getResources();
		Drawable drawBg = null;
		if ("smile".equals(face)) {
			drawBg = res.getDrawable(R.drawable.face_normal);
		} else if ("cry".equals(face)) {
			drawBg = res.getDrawable(R.drawable.face_error);
		} else if ("run".equals(face)) {
			drawBg = res.getDrawable(R.drawable.face_others);
		} else if ("ok".equals(face)) {
			drawBg = res.getDrawable(R.drawable.face_ok);
		}
		faceButton.setBackgroundDrawable(drawBg);
	}

	// what: 0 sent APDU, 1 log line, 2 flow step, 3 failure, 4 success,
	// 5 read progress, 6 write progress
	Handler uiHandler = new UnifyPayWriteCardActivity$3(this);
}
