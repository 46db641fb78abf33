/*
 * Runs an electricity-card purchase as a chain of card commands and server requests, where each
 * reply starts the next one. Tapping the open button powers the reader. handleCardResponse then
 * reads the card files and posts them to getQuery.do, and OnResultStr shows the customer details
 * from that reply. The pay button asks getUmsPayData.do for order data and starts the payment
 * activity; onResume picks up the outcome and calls getBuyLiqDate.do, whose reply leads to
 * getBuy.do, whose reply supplies the keys and blocks for the authentication and write commands.
 * The string fields carry state between these steps, and all screen updates go through uiHandler
 * message codes.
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

import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.util.Utils;
import com.welbera.garretia.Garretia;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UmsResult;
import com.welbera.payelectricitycard.entity.Umspay;
import com.welbera.payelectricitycard.entity.UnifyBuyElecConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyElecQueryResponse;
import com.welbera.payelectricitycard.hxbjums.ApduUnifyCommandType;
import com.welbera.payelectricitycard.hxbjums.IcCardResultData;
import com.welbera.payelectricitycard.util.UmsPayXmlParse;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.payelectricitycard.util.UnionPayUtils;
import com.welbera.payelectricitycard.widget.Alert;
import com.welbera.util.Util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that reads an electricity card over the Garretia reader, queries and pays for a purchase on
 * the server, then writes the returned data back to the card. Each card reply and each server
 * reply starts the next step, so the order of the steps below is the purchase flow itself.
 */
public class UnifyPayElecMainActivity extends BaseCardActivity implements View.OnClickListener {

	// 相关的控件
	private Garretia garretiaDevice;
	/**
	 * Set to ic_step_open when the reader opens; stepIconTwo changes after a successful customer
	 * query and stepIconThree after the write data arrive.
	 */
	ImageView stepIconOne;
	ImageView stepIconTwo;
	ImageView stepIconThree;
	ImageView stepIconFour;
	/**
	 * Read progress has a maximum of 10, write progress 11 and pay progress 4, which are the last
	 * values their steps send.
	 */
	ProgressBar readProgress;
	ProgressBar writeProgress;
	TextView statusView;
	private Button faceButton;
	private Button amountButton;
	Button openButton;
	private Button secondaryButton;
	RelativeLayout resultPanel;
	Button exitButton;
	RelativeLayout firstPanel;
	RelativeLayout secondPanel;
	private ProgressBar payProgress;
	NumberFormat percentFormat;

	private Button backButton;

	TextView resultLabel;
	TextView detailLabel;
	private TextView customerNoText;
	private TextView customerNameText;
	private TextView amountText;
	private TextView meterNoText;
	private TextView countText;
	private TextView balanceText;
	TextView messageView;
	private SharedPreferences sharedPrefs;
	/**
	 * Read from the preferences key areacodetype and sent as areaCode with both the query request
	 * and the buy request.
	 */
	private String areaCode = "";
	/**
	 * Name of the matching area, shown in the back button title; it keeps its previous value when
	 * no list entry matches the code.
	 */
	private String areaName = "";
	private ArrayList areaList = new ArrayList();

	// 金额数据
	private List amountOptions;

	// 应用变量
	String cardSerialNo = "";// 电卡卡号
	/**
	 * Hex text of the step 1 card reply, later sent to getBuy.do as readCardInfo.
	 */
	private String cardInfo = "";// 读到的数据
	/**
	 * Hex text of the step 3 reply; it is appended to the internal authentication command and sent
	 * to getBuy.do as cardRandomNo.
	 */
	private String cardRandomNo = "";// 随机数
	/**
	 * Cleared in step 1 before the first select, so case 2 can resend the select at most once per
	 * read.
	 */
	private boolean dirSelectRetried = false;// 目录打开是否已重试
	/**
	 * Compared in step 10 with the first 16 characters of the card reply; it is filled from the
	 * getBuy.do reply in OnResultStr type 2.
	 */
	private String encryptKey1 = "";// 加密串1
	/**
	 * encryptKey2 and encryptKey3 are appended to the two external authentication commands that
	 * steps 10 and 11 send.
	 */
	private String encryptKey2 = "";// 加密串2
	private String encryptKey3 = "";// 加密串3
	/**
	 * ef1Data to ef5Data are posted to getQuery.do as file1 to file5 in step 8.
	 */
	private String ef1Data = "";// ef1读到的值
	private String ef2Data = "";// ef2读到的值
	private String ef3Data = "";// ef3读到的值
	private String ef4Data = "";// ef4读到的值
	private String ef5Data = "";// ef5读到的值
	/**
	 * Comes from the query reply and is reused in getBuy.do, in getBuyLiqDate.do as buyTraceNo,
	 * and in the pay order key.
	 */
	private String traceNo = "";// 流水号
	private String batchNo = "";// 批次号
	/**
	 * Taken from the query reply's getMeterNo. It prefixes the pay order key and is sent as userId
	 * to getBuyLiqDate.do.
	 */
	private String consNo = "";// 户号
	/**
	 * Taken from the query reply's getPayTime and sent to getBuy.do as meterID.
	 */
	private String meterId = "";// 表计号
	/**
	 * Set from the type 1 reply and sent to getBuy.do as bankAcctDate.
	 */
	private String liqDate = "";// 清算日期
	/**
	 * orderNo and orderDate come from the third and second |-separated fields of the type 3 data
	 * and are only logged here.
	 */
	private String orderNo = "";// 用于标识银商订单号
	private String orderDate = "";// 用于标识订单日期

	/**
	 * cipher3 through ef4WriteData2 come from the getBuy.do reply. They are sent in this field
	 * order, each one only after the card answers 9000 to the command before it.
	 */
	private String cipher3 = "";// 写入 ef1 的数据
	private String ef1WriteData = "";// 写入 ef2 的数据
	private String ef2WriteData = "";// 写入 ef3 的数据1
	private String ef3WriteData1 = "";// 写入 ef3 的数据2
	private String ef3WriteData2 = "";// 写入 ef4 的数据1
	private String ef4WriteData1 = "";// 写入 ef4 的数据2
	private String ef4WriteData2 = "";// 写入 ef5 的数据

	/**
	 * Posts code 1 with the text. sendApduCommand and the buy-failure branch post the same code
	 * directly instead of calling this.
	 */
	void appendLog(String msg) {
		this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1, msg));
	}

	/**
	 * What code 5 shows the message on the first panel with the exit button, without a face.
	 */
	private void showNotice(String msg) {
		this.uiHandler.sendMessage(this.uiHandler.obtainMessage(5, msg));
	}

	/**
	 * What code 3 shows the message on the first panel with the exit button and the cry face, so
	 * every failure ends on the same screen.
	 */
	void showErrorMessage(String msg) {
		this.uiHandler.sendMessage(this.uiHandler.obtainMessage(3, msg));
	}

	/**
	 * What code 2 shows the total progress, code 6 the read progress, as step numbers.
	 */
	final void sendStatusMessage(String step) {
		this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, step));
	}

	final void sendGetCardMessage(String step) {
		this.uiHandler.sendMessage(this.uiHandler.obtainMessage(6, step));
	}

	/**
	 * Needs backButton, which onCreate looks up before calling this; areaChangeReceiver calls it
	 * again on each broadcast. Mode 0 is Context.MODE_PRIVATE, and a missing areacodetype key
	 * yields an empty code.
	 */
	@SuppressLint("WorldWriteableFiles")
	final void loadAreaConfig() {
		this.sharedPrefs = getSharedPreferences(
				"com.welbera.payelectricitycard.sharedpreferences", 0);

		this.areaCode = this.sharedPrefs.getString("areacodetype", "");

		// Linear search where the first SelectData whose item number equals the stored code
		// supplies the name; later duplicates are ignored.
		this.areaList = AreaListUtil.getConsAreaList();
		for (int i = 0; i < this.areaList.size(); i++) {
			if (((SelectData) this.areaList.get(i)).getItemNo().equals(
					this.areaCode)) {
				this.areaName = ((SelectData) this.areaList.get(i))
						.getItemName();
				break;
			}
		}
		this.backButton.setText(this.areaName + " - 智能卡购电");
	}

	/**
	 * Accepts an optional sign followed by digits with an optional fraction, or by a fraction
	 * alone. For example "12", "-3.5" and "+.5" match, while "1.", "1e3" and " 7" do not. A null
	 * argument throws a NullPointerException.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}

	/**
	 * Any type other than the four names leaves faceIcon null, and setBackgroundDrawable(null)
	 * then removes the face button's background.
	 */
	final void setFaceIcon(String faceType) {
		Resources sourceResources = getResources();

		Drawable faceIcon = null;
		if ("smile".equals(faceType)) {
			faceIcon = sourceResources.getDrawable(R.drawable.smile);
		} else if ("cry".equals(faceType)) {
			faceIcon = sourceResources.getDrawable(R.drawable.cry);
		} else if ("ok".equals(faceType)) {
			faceIcon = sourceResources.getDrawable(R.drawable.ok);
		} else if ("run".equals(faceType)) {
			faceIcon = sourceResources.getDrawable(R.drawable.run);
		}
		this.faceButton.setBackgroundDrawable(faceIcon);
	}

	/**
	 * Converts hex command text to bytes. If conversion throws or returns null, only the format
	 * error is logged and nothing reaches the reader, so no reply arrives to drive the next step.
	 */
	final void sendApduCommand(String msg) {
		byte[] posRequestBytes = null;
		try {
			posRequestBytes = Util.StringToBytes(msg);
			if (posRequestBytes == null) {
				throw new Exception();
			}
		} catch (Exception e) {
			this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1, "信息格式错误\n"));

			return;
		}

		this.garretiaDevice.sendApdu(posRequestBytes);

		// Logs under code 0 the hex text of the bytes that were sent, after handing them to the
		// reader.
		String posResult = Util.BytesToString(posRequestBytes);
		this.uiHandler.sendMessage(this.uiHandler.obtainMessage(0, posResult));
	}

	/**
	 * Card state machine. The step number comes from the Garretia callback. Steps 1 to 8 read the
	 * card, and steps 9 to 19 authenticate and write it. Every success sets the next command type
	 * before sending, so the next reply arrives with the next step. A success returns early, while
	 * a break falls through to the shared log and "write failed" message at the end.
	 */
	final void handleCardResponse(int step, byte[] data) {
		// Read steps 1 to 8 use the wrapper's success flag, status word and data. The
		// authentication and write steps compare the hex text of the raw reply instead.
		IcCardResultData cardResult = new IcCardResultData(data);
		// Only failing branches that break fill this; it is logged just before the shared error
		// message at the end.
		StringBuilder errorMsg = new StringBuilder();

		switch (step) {
		case 1: // 电卡识别数据
			if (cardResult.isSuccess()) {
				byte[] cardInfoBytes = cardResult.getData();
				// 更新总进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "3"));
				// 更新读进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(6, "3"));
				this.cardInfo = Util.BytesToString(cardInfoBytes);
				this.appendLog("读取电卡识别数据成功\ndata:" + this.cardInfo + "\n");
				// 打开电卡目录
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.SELECT_DF01);
				// Clears the retry flag so a failed select for this card gets exactly one more try
				// in case 2.
				this.dirSelectRetried = false;
				this.sendApduCommand("00A4000002Df01");
				return;
			}
			errorMsg.append("读取电卡识别数据失败：")
					.append(cardResult.getStatusWord()).append("\n");
			break;
		case 2: // 目录打开
			if (cardResult.isSuccess()) {
				this.appendLog("目录打开状态：" + Util.BytesToString(data) + "\n");

				// 更新总进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "4"));
				// 更新读进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(6, "4"));

				// 取随机数
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.GET_CHALLENGE);
				this.sendApduCommand("0084000008");
			} else if (!this.dirSelectRetried) {
				this.dirSelectRetried = true;
				// 重新打开目录
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.SELECT_DF01);
				// A failed select is sent once more; a second failure ends with an error.
				this.sendApduCommand("00A4000002Df01");
			} else {
				errorMsg.append("目录打开失败：").append(cardResult.getStatusWord()).append("\n");
				break;
			}
			return;
		case 3: // 随机数
			if (cardResult.isSuccess()) {
				byte[] randomNo = cardResult.getData();
				// Kept for the internal authentication command that starts the write chain and for
				// the getBuy.do request.
				this.cardRandomNo = Util.BytesToString(randomNo);
				this.appendLog("读取随机数成功\ndata:" + this.cardRandomNo + "\n");
				// 更新总进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "5"));
				// 更新读进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(6, "5"));

				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.READ_EF1);
				this.sendApduCommand("00B0810000");
				return;
			}
			errorMsg.append("读取随机数失败").append(cardResult.getStatusWord())
					.append("\n");
			break;
		case 4: // EF1
			if (cardResult.isSuccess()) {
				byte[] ef1FileData = cardResult.getData();
				this.ef1Data = Util.BytesToString(ef1FileData);
				this.appendLog("读取EF1成功\ndata:" + this.ef1Data + "\n");

				// 更新总进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "6"));
				// 更新读进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(6, "6"));
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.READ_EF2);
				this.sendApduCommand("00B0820000");
				return;
			}
			errorMsg.append("读取EF1失败：").append(cardResult.getStatusWord())
					.append("\n");
			break;
		case 5: // EF2
			if (cardResult.isSuccess()) {
				byte[] ef2FileData = cardResult.getData();

				this.ef2Data = Util.BytesToString(ef2FileData);
				this.appendLog("读取EF2成功\ndata:" + this.ef2Data + "\n");
				// 更新总进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "7"));
				// 更新读进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(6, "7"));
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.READ_EF3);
				this.sendApduCommand("00B0830000");
				return;
			}
			errorMsg.append("读取EF2失败：").append(cardResult.getStatusWord())
					.append("\n");
			break;
		case 6: // EF3
			if (cardResult.isSuccess()) {
				byte[] ef3FileData = cardResult.getData();
				this.ef3Data = Util.BytesToString(ef3FileData);
				// 只保留前 256 个字符
				this.ef3Data = this.ef3Data.substring(0, 256);

				this.appendLog("读取EF3成功\ndata:" + this.ef3Data + "\n");
				// 更新总进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "8"));
				// 更新读进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(6, "8"));
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.READ_EF4);
				this.sendApduCommand("00B0840000");
				return;
			}
			errorMsg.append("读取EF3失败：").append(cardResult.getStatusWord())
					.append("\n");
			break;
		case 7: // EF4
			if (cardResult.isSuccess()) {
				byte[] ef4FileData = cardResult.getData();

				this.ef4Data = Util.BytesToString(ef4FileData);
				// 只保留前 256 个字符
				this.ef4Data = this.ef4Data.substring(0, 256);

				this.appendLog("读取EF4成功\ndata:" + this.ef4Data + "\n");
				// 更新总进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "9"));
				// 更新读进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(6, "9"));
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.READ_EF5);
				this.sendApduCommand("00B0850000");
				return;
			}
			errorMsg.append("读取EF4失败：").append(cardResult.getStatusWord())
					.append("\n");
			break;
		case 8: // EF5
			if (cardResult.isSuccess()) {
				byte[] ef5FileData = cardResult.getData();
				this.ef5Data = Util.BytesToString(ef5FileData);

				this.appendLog("读取EF5成功\ndata:" + this.ef5Data + "\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "10"));
				// 更新读进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(6, "10"));

				// 把数据传递给银商 文件
				LinkedHashMap param = new LinkedHashMap();
				param.put("areaCode", this.areaCode);
				// Concatenating with "" turns a null field into the text null instead of passing
				// null into the map.
				param.put("file1", "" + this.ef1Data);
				param.put("file2", "" + this.ef2Data);
				param.put("file3", "" + this.ef3Data);
				param.put("file4", "" + this.ef4Data);
				param.put("file5", "" + this.ef5Data);

				// Type 0 tells OnResultStr that this is the customer query reply. Card replies
				// come on the reader's thread; the request starts on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// Posted with type 0, so the reply lands in the first branch of
						// OnResultStr.
						requestPost(app.newPayUnifyWebservicesUrl + "getQuery.do",
								param, 0);
					}
				});
				return;
			}
			errorMsg.append("读取EF5失败：").append(cardResult.getStatusWord())
					.append("\n");
			break;
		case 9: // 内部认证
			// Success requires the whole reply to read 6108. Any other reply shows the error at
			// once and returns without reaching the shared tail.
			String internalAuthStatus = Util.BytesToString(data);

			this.appendLog("6108=" + internalAuthStatus + "\n");

			if ("6108".equals(internalAuthStatus)) {
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "13"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "1"));

				// 取认证返回数据
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.GET_RESPONSE);
				this.sendApduCommand("00C0000008");
			} else {
				showErrorMessage("写卡失败，请重试。");
			}
			return;
		case 10: // 电卡身份认证
			String encryptReceiveData1 = Util.BytesToString(data);
			// Only the first 16 characters are compared: a 20-character reply is cut to 16, while
			// a shorter reply is compared whole and can only match a key of the same length.
			if (encryptReceiveData1.length() >= 16) {
				encryptReceiveData1 = encryptReceiveData1.substring(0, 16);
			}

			if (this.encryptKey1.equals(encryptReceiveData1)) {
				this.appendLog("电卡身份认证成功\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "14"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "2"));

				// 返写权限外部认证
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.EXTERNAL_AUTH_1);
				// The key from the getBuy.do reply is appended to the command, and the card's
				// answer is checked in case 11.
				this.sendApduCommand("0082000308" + this.encryptKey2);
				return;
			}
			errorMsg.append("电卡身份认证失败：").append(encryptReceiveData1)
					.append("\n");
			break;
		case 11: // 返写权限认证
			String encryptReceiveData2 = Util.BytesToString(data);

			// From here to the last write, only the exact text 9000 counts as success.
			if ("9000".equals(encryptReceiveData2)) {
				this.appendLog("返写权限认证成功：" + encryptReceiveData2 + "\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "15"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "3"));

				// 购电外部认证
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.EXTERNAL_AUTH_2);
				this.sendApduCommand("0082000408" + this.encryptKey3);
				return;
			}
			// This reason has no trailing line break, unlike the others; it is still logged by the
			// shared tail.
			errorMsg.append("des2=").append(encryptReceiveData2);
			break;
		case 12: // 购电外部认证
			String encryptReceiveData3 = Util.BytesToString(data);

			if ("9000".equals(encryptReceiveData3)) {
				this.appendLog("购电外部认证成功：" + encryptReceiveData3 + "\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "16"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "4"));

				// 写入 ef1
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.WRITE_EF1);
				// cipher3 is the first block written, and each following case writes the next
				// field in declaration order.
				this.sendApduCommand("04d6810031" + this.cipher3);
				return;
			}
			errorMsg.append("des3=").append(encryptReceiveData3);
			break;
		case 13: // ef1 返写
			String encryptReceiveData4 = Util.BytesToString(data);

			if ("9000".equals(encryptReceiveData4)) {
				this.appendLog("ef1数据返写成功：" + encryptReceiveData4 + "\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "17"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "5"));

				// 写入 ef2
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.WRITE_EF2);
				this.sendApduCommand("04d682000c" + this.ef1WriteData);
				return;
			}
			errorMsg.append("ef1数据返写失败：").append(encryptReceiveData4)
					.append("\n");
			break;
		case ApduUnifyCommandType.WRITE_EF2: // ef2 返写
			String encryptReceiveData5 = Util.BytesToString(data);

			if ("9000".equals(encryptReceiveData5)) {
				this.appendLog("ef2数据返写成功：" + encryptReceiveData5 + "\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "18"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "6"));

				// 写入 ef3 的第一部分
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.WRITE_EF3_1);
				this.sendApduCommand("04d6830084" + this.ef2WriteData);
				return;
			}
			errorMsg.append("ef2数据返写失败：").append(encryptReceiveData5)
					.append("\n");
			break;
		case ApduUnifyCommandType.WRITE_EF3_1: // ef3_1 返写
			String encryptReceiveData6 = Util.BytesToString(data);

			if ("9000".equals(encryptReceiveData6)) {
				this.appendLog("ef3_1数据返写成功：" + encryptReceiveData6 + "\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "19"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "7"));

				// 写入 ef3 的第二部分
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.WRITE_EF3_2);
				this.sendApduCommand("04d6838086" + this.ef3WriteData1);
				return;
			}
			errorMsg.append("ef3_1数据返写失败：").append(encryptReceiveData6)
					.append("\n");
			break;
		case ApduUnifyCommandType.WRITE_EF3_2: // ef3_2 返写
			String encryptReceiveData7 = Util.BytesToString(data);

			if ("9000".equals(encryptReceiveData7)) {
				this.appendLog("ef3_2数据返写成功：" + encryptReceiveData7 + "\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "20"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "8"));

				// 写入 ef4 的第一部分
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.WRITE_EF4_1);
				this.sendApduCommand("04d6840084" + this.ef3WriteData2);
				return;
			}
			errorMsg.append("ef3_2数据返写失败：").append(encryptReceiveData7)
					.append("\n");
			break;
		case ApduUnifyCommandType.WRITE_EF4_1: // ef4_1 返写
			String encryptReceiveData8 = Util.BytesToString(data);

			if ("9000".equals(encryptReceiveData8)) {
				this.appendLog("ef4_1数据返写成功：" + encryptReceiveData8 + "\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "21"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "9"));

				// 写入 ef4 的第二部分
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.WRITE_EF4_2);
				this.sendApduCommand("04d6848086" + this.ef4WriteData1);
				return;
			}
			errorMsg.append("ef4_1数据返写失败：").append(encryptReceiveData8)
					.append("\n");
			break;
		case ApduUnifyCommandType.WRITE_EF4_2: // ef4_2 返写
			String encryptReceiveData9 = Util.BytesToString(data);

			if ("9000".equals(encryptReceiveData9)) {
				this.appendLog("ef4_2数据返写成功：" + encryptReceiveData9 + "\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "22"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "10"));

				// 写入 ef5
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.WRITE_EF5);
				this.sendApduCommand("04d6850035" + this.ef4WriteData2);
				return;
			}
			errorMsg.append("ef4_2数据返写失败：").append(encryptReceiveData9)
					.append("\n");
			break;
		case ApduUnifyCommandType.WRITE_EF5: // ef5 返写
			String encryptReceiveData10 = Util.BytesToString(data);

			// Success here ends the card flow: code 4 posts the final prompt and no further
			// command is sent.
			if ("9000".equals(encryptReceiveData10)) {
				this.appendLog("ef5数据返写成功：" + encryptReceiveData10
						+ "\n写卡成功！！！！\n");
				// 更新总进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(2, "23"));
				// 更新写进度
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(7, "11"));

				// 更新状态标示
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(4,
						"请将电卡插入电表上电。"));
			} else {
				// A failed last write logs and shows its own retry prompt, then returns, so the
				// shared tail does not run.
				this.appendLog("ef5数据返写失败：" + encryptReceiveData10 + "\n");
				showErrorMessage("写卡失败，请点击下方确定按钮重试。");
			}
			return;
		// A step with no case is ignored and nothing is logged.
		default:
			return;
		}

		// Reached only through a break: it logs the collected reason, then shows the common write
		// failure message.
		appendLog(errorMsg.toString());
		showErrorMessage("写卡失败，请重试。");
	}

	/**
	 * Registered in onCreate for the CHANGE_UNIFY_AREACODE action; each broadcast reloads the
	 * code, the name and the title.
	 */
	BroadcastReceiver areaChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 网点变更后重新读取网点名称
			loadAreaConfig();
		}
	};

	/**
	 * Every helper above posts to this handler. It is created during field initialisation with
	 * this activity, before onCreate runs.
	 */
	Handler uiHandler = new MainStatusHandler(this);

	// 数据传给服务器后 的 反应
	@Override
	public void OnResultStr(String result, int type) {
		// type is the value passed to requestPost, so each branch answers one call: 0 from step 8,
		// 1 from onResume, 2 from the type 1 branch and 3 from the pay button.
		super.OnResultStr(result, type);

		if (type == 0) { // 获取的数据 返回的结果
			UnifyBuyElecQueryResponse response = UnionPayJsonParse
					.parseUnifyBuyElecQuery(result);

			// The query is accepted only when getBalance equals 0000; otherwise the reply's
			// message is logged and shown as an error.
			if (!"0000".equals(response.getBalance())) {
				this.appendLog(response.getMessage());

				showErrorMessage(response.getMessage());
				return;
			}

			// With 0000, getPayDate 1 fills the details and 0 shows the message. Any other value
			// changes nothing on screen.
			if ("1".equals(response.getPayDate())) {

				// 流水号
				this.traceNo = response.getTraceNo();

				// 客户编号
				this.customerNoText.setText(UnionPayUtils.replace(
						response.getMeterNo(), "F", ""));

				// 客户名称
				this.customerNameText.setText(UnionPayUtils.replace(
						response.getTradeNo(), " ", ""));

				// amountText shows getOrderNo, meterNoText getPayTime, countText getPayAmount and
				// balanceText getConsNo, each followed by its unit.
				this.amountText.setText(response.getOrderNo() + " 元");
				this.meterNoText.setText(UnionPayUtils.replace(
						response.getPayTime(), "F", ""));

				this.countText.setText(response.getPayAmount() + " 次");

				this.balanceText.setText(response.getConsNo() + " 元");

				// 批次号
				this.batchNo = response.getAddress();
				// 户号
				this.consNo = response.getMeterNo();
				// 表号
				this.meterId = response.getPayTime();

				String showCustomName = "客户编号：" + UnionPayUtils.replace(response.getMeterNo(), "F", "") + "\n";
				showCustomName = showCustomName+ "客户名称：" + UnionPayUtils.replace(response.getTradeNo(), " ", "") + "\n";
				this.appendLog(showCustomName);

				// Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE. The first panel hides and
				// the second shows, and among the buttons only the result panel stays visible.
				this.firstPanel.setVisibility(4);
				this.secondPanel.setVisibility(0);

				this.stepIconTwo.setImageResource(R.drawable.ic_step_ok);
				this.openButton.setVisibility(4);
				this.resultPanel.setVisibility(0);
				this.exitButton.setVisibility(4);

			} else if ("0".equals(response.getPayDate())) {
				this.appendLog(response.getMessage());

				showErrorMessage(response.getMessage());
			}
		} else if (type == 1) { // 查询银行清算日期的返回值
			// On a JSON error the catch only prints it, so any field not yet set stays unset and
			// the respCode check below decides the outcome.
			UmsResult umsResult = new UmsResult();
			try {
				JSONObject json = new JSONObject(result);
				JSONObject body = new JSONObject(json.getString("body"));
				umsResult.setRespCode(body.getString("respCode"));
				umsResult.setMerOrderId(body.getString("merOrderId"));
				umsResult.setRefId(body.getString("refId"));
				umsResult.setLiqDate(body.getString("liqDate"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ("0000".equals(umsResult.getRespCode())) {
				this.liqDate = umsResult.getLiqDate();
				showNotice(">>" + this.liqDate);

				// 更新总进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "11"));

				this.payProgress.setProgress(3);

				// The posted amount is the tag's text with 00 appended, so the default tag 5
				// becomes 500.
				String rcvAmt = this.amountButton.getTag() + "00";// 金额

				// 向服务端请求写卡数据
				LinkedHashMap param = new LinkedHashMap();
				param.put("areaCode", this.areaCode);
				param.put("traceNo", "" + this.traceNo);
				param.put("batchNo", "" + this.batchNo);
				param.put("consNo", "" + this.consNo);
				param.put("rcvAmt", "" + rcvAmt);
				param.put("readCardInfo", "" + this.cardInfo);
				param.put("cardSerialNo", "" + this.cardSerialNo);
				param.put("cardRandomNo", "" + this.cardRandomNo);
				param.put("meterID", "" + this.meterId);
				param.put("bankAcctDate", this.liqDate);

				// Type 2 routes the reply to the branch that stores the keys and starts writing.
				requestPost(this.app.newPayUnifyWebservicesUrl + "getBuy.do",
						param, 2);
			} else {
				// On failure the first panel returns, with code 1 logging and code 3 showing the
				// same text alongside the cry face.
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1,
						"支付失败，购电失败"));

				this.firstPanel.setVisibility(0);
				this.secondPanel.setVisibility(4);

				setFaceIcon("cry");

				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(3,
						"支付失败，购电失败"));
			}
		} else if (type == 2) { // 用于向电卡中写入数据

			UnifyBuyElecConfirmResponse response = UnionPayJsonParse
					.parseUnifyBuyElecConfirm(result);

			// The write data is accepted only when getOrderNo equals 0000; otherwise the reply's
			// error message is shown.
			if ("0000".equals(response.getOrderNo())) {
				// 加密串1，用于电卡身份认证
				this.encryptKey1 = response.getCardNo();
				// 加密串2，用于返写权限认证
				this.encryptKey2 = response.getWriteStatus();
				// 加密串3，用于购电外部认证
				this.encryptKey3 = response.getPayTime();

				// 写到 ef1 的数据
				this.cipher3 = response.getPayAmount();

				// 写到 ef2 的数据
				this.ef1WriteData = response.getPayStatus();

				// 写到 ef3 的数据1和数据2
				this.ef2WriteData = response.getQueryTime();
				this.ef3WriteData1 = response.getCustName();

				// 写到 ef4 的数据1和数据2
				this.ef3WriteData2 = response.getCustNo();
				this.ef4WriteData1 = response.getElecAddr();

				// 写到 ef5 的数据
				this.ef4WriteData2 = response.getOrgNo();

				String encrypString = "加密数1：" + this.encryptKey1 + "\n";
				encrypString = encrypString + "加密数2：" + this.encryptKey2 + "\n";
				encrypString = encrypString + "加密数3：" + this.encryptKey3 + "\n";
				this.appendLog(encrypString);

				// 更新进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "12"));

				this.payProgress.setProgress(4);

				this.stepIconThree
						.setImageResource(R.drawable.ic_step_paid);

				// 进行写卡的第一步，用随机数做内部认证
				ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.INTERNAL_AUTH);
				// Starts the write chain with the random number read in step 3 of this same read,
				// and the card's answer is handled in case 9.
				this.sendApduCommand("0088000108" + this.cardRandomNo);
			} else {
				this.appendLog("购电失败：" + response.getErrorMsg());

				showErrorMessage(response.getErrorMsg());
			}
		} else if (type == 3) { // 银商支付数据返回后，调用支付插件
			String orderInfo = "";
			// The order string is the reply's data, as the other purchase screens read it.
			try {
				// result is replaced by its data string, so the log, the split and the payment
				// extra below all use that string, not the whole reply.
				result = new JSONObject(result).getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
				this.appendLog("支付请求报文：" + result + "\n");
				showErrorMessage("支付失败，购电失败");
				return;
			}

			// The split needs the escaped pipe because split takes a regular expression. Field
			// index 1 gives orderDate, cut to its first 8 characters, and field index 2 gives
			// orderNo.
			String[] stringArr = result.split("\\|");
			this.orderNo = stringArr[2];// 支付流水
			this.orderDate = stringArr[1];// 订单日期
			this.orderDate = this.orderDate.substring(0, 8);
			orderInfo = orderInfo + "支付请求报文：" + result + "\n";
			orderInfo = orderInfo + "支付流水：" + this.orderNo + "\n";
			orderInfo = orderInfo + "订单日期：" + this.orderDate + "\n";
			this.appendLog(orderInfo);

			// 调用银商支付
			Utils.setPackageName(getPackageName());

			// 更新支付进度
			this.payProgress.setProgress(1);

			// 银商支付插件跳转代码
			Intent intent = new Intent(this, Initialize.class);
			// The whole data string goes under the xml key with istest set to 0. The outcome is
			// read back in onResume after this activity resumes.
			intent.putExtra("xml", result);
			intent.putExtra("istest", "0");
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {

		// This runs on every resume, and only a non-null value is processed.
		String payResult = Utils.b;
		if (payResult != null) {
			// 解析
			UmsPayXmlParse parse = new UmsPayXmlParse();

			try {
				Umspay umspay = parse.parseUmspay(payResult);

				showNotice("支付通知：" + umspay.getUmsMerId());

				// getUmsMerId equal to 0000 counts as paid, and getUmsSign is only logged.
				if ("0000".equals(umspay.getUmsMerId())) {
					this.appendLog("支付成功：" + umspay.getUmsMerId() + ">"
							+ umspay.getUmsSign() + "\n");

					// 更新总进度
					this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2,
							"3"));

					this.payProgress.setProgress(2);

					// 查询支付状态
					String payStatus = "getBuyLiqDate.do";

					LinkedHashMap param = new LinkedHashMap();
					// userId and buyTraceNo reuse consNo and traceNo from the query reply, and
					// type 1 sends the reply to the settlement-date branch.
					param.put("userId", this.consNo);
					param.put("buyTraceNo", this.traceNo);

					// 调用查询支付状态接口
					this.requestPost(this.app.umsPayWebservicesUrl + payStatus,
							param, 1);
				} else {
					this.appendLog("支付出错：" + umspay.getUmsSign());

					this.uiHandler.sendMessage(this.uiHandler.obtainMessage(5,
							"支付失败，购电失败。"));

					setFaceIcon("cry");
				}
			} catch (Exception e) {
				// A parse error is only printed. The value is still cleared afterwards, so a later
				// resume does not process it again.
				e.printStackTrace();
			}

			// 清空
			Utils.b = null;
		}

		// The base onResume runs after the payment outcome is handled, not before.
		super.onResume();
	}

	@Override
	public void onClick(View target) {
		if (this.openButton == target) {

			this.resultLabel.setText("");
			this.detailLabel.setText("");

			// powerOnIcc is called only after openDevice succeeds. Card replies then come back
			// through the callback given to Garretia in onCreate.
			if (this.garretiaDevice.openDevice()) {
				this.garretiaDevice.powerOnIcc();

				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, "1"));
				// 更新读进度
				this.uiHandler.sendMessage(this.uiHandler.obtainMessage(6, "1"));

				this.stepIconOne.setImageResource(R.drawable.ic_step_open);
			} else {
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(1, "打开设备失败\n"));
				this.uiHandler
						.sendMessage(this.uiHandler.obtainMessage(3,
								"打开设备失败，请在耳机孔插上刷卡设备或为你的刷卡设备充电后再使用。"));
			}
		} else if (this.secondaryButton == target) {

			// 重置标示
			this.resultLabel.setText("");
			this.detailLabel.setText("");

			// Same amount rule as the buy request, so a tag of 10 is posted as 1000.
			String payAmtStr = this.amountButton.getTag() + "00";// 金额

			// 首先调用订单方法，当返回成功之后，调用银商支付插件
			String orderKay = "payOrderNo";

			LinkedHashMap param = new LinkedHashMap();// 存储参数

			// The order key joins consNo and traceNo with a hyphen, so 123 and 45 give 123-45.
			// Both are empty until a query has succeeded.
			String encryptOrderNo = this.consNo + "-" + this.traceNo;

			String payStatus = "getUmsPayData.do";
			param.put(orderKay, encryptOrderNo);// 流水号
			param.put("payAmt", payAmtStr);

			// Type 3 routes the reply to the branch that starts the payment activity.
			this.requestPost(this.app.umsPayWebservicesUrl + payStatus, param,
					3);

			// 隐藏相关的按钮
			this.firstPanel.setVisibility(0);
			this.secondPanel.setVisibility(4);
			this.openButton.setVisibility(4);
			this.resultPanel.setVisibility(0);
			this.exitButton.setVisibility(4);
		} else if (this.amountButton == target) {
			// Hands the options built in onCreate and this button to Alert.showAlert; both amount
			// requests later read the amount from this button's tag.
			Alert.showAlert(this, this.amountOptions, this.amountButton, "",
					"请选择购电金额");

			return;
		} else if (this.exitButton == target) {
			// The exit and back buttons both just finish the activity, with no cleanup of the
			// reader here.
			finish();

			return;
		} else if (this.backButton == target) {
			finish();

			return;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.unify_buy_elec_alpha);

		this.firstPanel = ((RelativeLayout) findViewById(R.id.widget735));
		this.secondPanel = ((RelativeLayout) findViewById(R.id.widget736));

		this.firstPanel.setVisibility(0);
		this.secondPanel.setVisibility(4);

		this.openButton = ((Button) findViewById(R.id.button_open));
		this.openButton.setOnClickListener(this);
		this.secondaryButton = ((Button) findViewById(R.id.button_secondary));
		this.secondaryButton.setOnClickListener(this);
		this.exitButton = ((Button) findViewById(R.id.button_exit));
		this.exitButton.setOnClickListener(this);
		this.resultPanel = ((RelativeLayout) findViewById(R.id.three));

		// Initial state shows only the open button, while the result panel and exit button stay
		// hidden until a flow step changes them.
		this.openButton.setVisibility(0);
		this.resultPanel.setVisibility(4);
		this.exitButton.setVisibility(4);

		this.faceButton = ((Button) findViewById(R.id.button_face));
		setFaceIcon("smile");
		this.amountButton = ((Button) findViewById(R.id.button_amount));

		// 默认值，设置， 5 元购电
		this.amountButton.setTag(Integer.valueOf(5));

		this.amountButton.setOnClickListener(this);

		this.statusView = ((TextView) findViewById(R.id.text_status));

		this.stepIconOne = ((ImageView) findViewById(R.id.icon_one));
		this.stepIconTwo = ((ImageView) findViewById(R.id.icon_two));
		this.stepIconThree = ((ImageView) findViewById(R.id.icon_three));
		this.stepIconFour = ((ImageView) findViewById(R.id.icon_four));

		this.readProgress = ((ProgressBar) findViewById(R.id.readProgress));
		this.readProgress.setMax(10);

		this.writeProgress = ((ProgressBar) findViewById(R.id.writeProgress));
		this.writeProgress.setMax(11);

		this.payProgress = ((ProgressBar) findViewById(R.id.payProgress));
		this.payProgress.setMax(4);

		this.percentFormat = NumberFormat.getPercentInstance();
		this.percentFormat.setMinimumFractionDigits(0);

		this.backButton = ((Button) findViewById(R.id.button_back));
		this.backButton.setOnClickListener(this);

		this.resultLabel = ((TextView) findViewById(R.id.label_result));
		this.resultLabel.setText("");
		this.detailLabel = ((TextView) findViewById(R.id.edit_result));
		this.detailLabel.setText("");
		this.messageView = ((TextView) findViewById(R.id.text_message));
		this.messageView.setTextSize(14.0F);
		this.messageView.setText("");

		// 显示具体的 返回信息值
		this.customerNoText = ((TextView) findViewById(R.id.label_customer_no_buy_details));
		this.customerNoText.setText("");
		this.customerNameText = ((TextView) findViewById(R.id.label_customer_name_buy_details));
		this.customerNameText.setText("");
		this.amountText = ((TextView) findViewById(R.id.label_amount_buy_details));
		this.amountText.setText("");
		this.meterNoText = ((TextView) findViewById(R.id.label_meter_no_buy_details));
		this.meterNoText.setText("");
		this.countText = ((TextView) findViewById(R.id.label_count_buy_details));
		this.countText.setText("");
		this.balanceText = ((TextView) findViewById(R.id.label_balance_buy_details));
		this.balanceText.setText("");

		// 数据初始化，5，10，15，20，50，100
		this.amountOptions = new ArrayList();

		// Each option map holds a display name, a p_code of 999999 and the whole-yuan value as
		// text. The first entry matches the default tag of 5.
		HashMap option = new HashMap();
		option.put("name", "5 元");
		option.put("p_code", "999999");
		option.put("value", "5");

		this.amountOptions.add(option);
		option = new HashMap();
		option.put("name", "10 元");
		option.put("p_code", "999999");
		option.put("value", "10");

		this.amountOptions.add(option);
		option = new HashMap();
		option.put("name", "15 元");
		option.put("p_code", "999999");
		option.put("value", "15");

		this.amountOptions.add(option);
		option = new HashMap();
		option.put("name", "20 元");
		option.put("p_code", "999999");
		option.put("value", "20");

		this.amountOptions.add(option);
		option = new HashMap();
		option.put("name", "50 元");
		option.put("p_code", "999999");
		option.put("value", "50");

		this.amountOptions.add(option);
		option = new HashMap();
		option.put("name", "100 元");
		option.put("p_code", "999999");
		option.put("value", "100");

		this.amountOptions.add(option);

		// Runs after backButton is found, because it writes the area title onto that button.
		loadAreaConfig();

		// The reader is created after the views and the area title, with a callback bound to this
		// activity that delivers the card replies.
		this.garretiaDevice = new Garretia(this, new MainCardCallback(this));

		// 注冊更新网点名称的广播
		IntentFilter intentFilter = new IntentFilter("CHANGE_UNIFY_AREACODE");
		// From this point, broadcasts with action CHANGE_UNIFY_AREACODE reach areaChangeReceiver.
		registerReceiver(this.areaChangeReceiver, intentFilter);
	}

}
