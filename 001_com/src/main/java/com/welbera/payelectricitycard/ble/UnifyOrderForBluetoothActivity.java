/*
 * Runs a Bluetooth card-reader flow for an electricity card. The user picks a reader, the card
 * files in file1 to file5 are posted to a query service, and a paid but unfinished order is
 * settled and written back to the card. Server replies arrive in OnResultStr, keyed by request
 * code: 0 is the card query, 25 the order state, and 2 the settlement, whose reply holds the keys
 * and file data passed to cardReader.writeCard. Shared fields such as batchNo, consNo, meterId and
 * liqDate carry values between these steps, so each step relies on earlier replies having set
 * them. The area code and the merchant and terminal IDs come from shared preferences and are
 * reloaded when a CHANGE_UNIFY_AREACODE broadcast arrives.
 */
package com.welbera.payelectricitycard.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;
import com.welbera.payelectricitycard.AreaListUtil;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UnfinishOrder;
import com.welbera.payelectricitycard.entity.UnifyBuyElecConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyElecQueryResponse;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.payelectricitycard.util.UnionPayUtils;

import com.aldano.parentcytransport.NameValuePair;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UnifyOrderForBluetoothActivity extends BaseCardActivity implements View.OnClickListener {
	final static String TAG = UnifyOrderForBluetoothActivity.class.getSimpleName();
	private TextView customerNoView;
	private TextView customerNameView;
	private TextView amountDueView;
	private TextView arrearsView;
	private TextView balanceView;
	private TextView countView;
	/**
	 * Area code read from preferences by loadAreaInfo. areaName, merchantId and terminalId come
	 * from the matching area entry and keep their previous values when none matches.
	 */
	private String areaCode = "";
	private String areaName = "";
	private String merchantId = "";
	private String terminalId = "";
	private SharedPreferences preferences;
	/**
	 * Holds the SelectData area entries from AreaListUtil, not Bluetooth devices. loadAreaInfo
	 * replaces it on each call.
	 */
	private ArrayList deviceList = new ArrayList();
	/**
	 * Order passed in the "order" extra. Its pay order number and channel drive the settlement
	 * steps.
	 */
	private UnfinishOrder unfinishedOrder;
	private RelativeLayout queryPanel;
	private RelativeLayout payPanel;
	private TextView maxAmountView;
	private TextView minAmountView;
	private TextView hintView;
	private RelativeLayout hintLayout;

	BleCardReader cardReader;
	BluetoothDevice selectedDevice;
	ProgressDialog connectDialog;
	ProgressDialog writeCardDialog;
	ProgressDialog readerProgressDialog;
	String encDeviceId;
	String pendingText;
	/**
	 * onDestroy checks this to decide whether cardReader.close() runs. onCreate sets it to false.
	 */
	boolean readerOpen;
	private BluetoothAdapter bluetoothAdapter;

	RelativeLayout payStatusLayout;
	Button readButton;
	private Button payConfirmButton;
	private Button areaButton;
	Button backButton;
	Button statusButton;
	private Button selectDeviceButton;
	private Button queryButton;
	private EditText amountEdit;
	TextView titleView;
	ImageView step1Image;
	ImageView step2Image;
	private ImageView step3Image;
	ImageView step4Image;
	ProgressBar readProgress;
	ProgressBar queryProgress;
	private ProgressBar writeProgress;
	TextView percentText;
	private TextView messageView;
	private NumberFormat percentFormat;
	Context mContext;

	/**
	 * Amount in fen as a string, built by appending "00" to the yuan the user typed.
	 */
	private String payAmount = "0";
	/**
	 * Card data sent with the settlement request in requestBuy.
	 */
	String cardSerialNo = "";
	String readCardInfo = "";
	String cardRandomNo = "";
	/**
	 * Keys and file parts from the settlement reply (request code 2), written to the card as the
	 * SKEY1–3 and FILE entries.
	 */
	private String encKey1 = "";
	private String encKey2 = "";
	private String encKey3 = "";
	/**
	 * Card file contents posted by requestQuery. An all-zero file5 stops the query reply from
	 * leading to settlement.
	 */
	String file1 = "";
	String file2 = "";
	String file3 = "";
	String file4 = "";
	String file5 = "";
	private String payOrderNo = "";
	private String batchNo = "";
	private String consNo = "";
	private String meterId = "";
	/**
	 * Settlement date from the order state reply or from checkWxPayStatus, sent as bankAcctDate by
	 * requestBuy.
	 */
	private String liqDate = "";

	private String cardFile1 = "";
	private String cardFile2 = "";
	private String cardFile31 = "";
	private String cardFile32 = "";
	private String cardFile41 = "";
	private String cardFile42 = "";
	private String cardFile5 = "";

	/**
	 * Bounds in fen from the query reply. The allowed amount in yuan runs from minAmount/100 + 1
	 * up to maxAmount/100.
	 */
	private String minAmount;
	private String maxAmount;
	private int maxYuan = -1;
	private int minYuan = -1;
	/**
	 * requestBuy refuses to post while this is false.
	 */
	boolean bluetoothConnected = false;
	boolean stepEnabled1 = true;
	boolean stepEnabled2 = true;
	String extraText = "";
	/**
	 * From the "bucardflag" extra. When true, the query reply skips checking that the card matches
	 * the saved customer number.
	 */
	private boolean buyCardFlag = false;

	/**
	 * Set only after onCreate passes the Bluetooth check. onResume uses it to create the reader
	 * once, then flips it to false.
	 */
	private boolean initDone = false;

	/**
	 * Reloads area settings when a CHANGE_UNIFY_AREACODE broadcast arrives. It is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver areaChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CHANGE_UNIFY_AREACODE")) {
				loadAreaInfo();
			}
		}
	};

	/**
	 * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
	 */
	private int requestEnableCode = 11;
	String powerOnCmd = "POWER1";
	private String powerOffCmd = "NOPOWER";

	/**
	 * Runs on the main looper. onActivityResult sends it message 0 once a device has been picked.
	 */
	Handler uiHandler = new UnifyOrderForBluetoothActivityClosure2(this, Looper.getMainLooper());

	/**
	 * Shows progress as "完成N%"; for example, 40 gives "完成40%".
	 */
	static void showPercent(UnifyOrderForBluetoothActivity activity, int percent) {
		activity.percentText.setText("完成" + percent + "%");
	}

	static void openDeviceChooser(UnifyOrderForBluetoothActivity activity, ArrayList list) {
		activity.showDeviceChooser(list);
	}

	/**
	 * Like access$5700 below, it returns value unchanged and ignores the activity argument.
	 */
	static String access$5500(UnifyOrderForBluetoothActivity activity, String value) {
		return value;
	}

	static String access$5700(UnifyOrderForBluetoothActivity activity, String value) {
		return value;
	}

	static void showMessageFor(UnifyOrderForBluetoothActivity activity, String message) {
		activity.showMessage(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from sleeping while a card is read or written over Bluetooth.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.unify_order_bluetooth);
		mContext = this;

		// 我要缴费界面
		queryPanel = (RelativeLayout) findViewById(R.id.createOrderLayout);
		// 确认缴费界面
		payPanel = (RelativeLayout) findViewById(R.id.payOrderLayout);

		// Starts on the query panel, with the pay panel hidden.
		queryPanel.setVisibility(View.VISIBLE);
		payPanel.setVisibility(View.INVISIBLE);

		// 读卡
		readButton = (Button) findViewById(R.id.readButton);
		readButton.setOnClickListener(this);

		// 确认支付金额
		payConfirmButton = (Button) findViewById(R.id.payConfirmButton);
		payConfirmButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		payStatusLayout = (RelativeLayout) findViewById(R.id.payStatusLayout);

		selectDeviceButton = (Button) findViewById(R.id.selectDeviceButton);
		selectDeviceButton.setOnClickListener(this);

		readButton.setVisibility(View.VISIBLE);
		payStatusLayout.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);

		statusButton = (Button) findViewById(R.id.statusButton);
		statusButton.setBackgroundResource(R.drawable.status2);

		queryButton = (Button) findViewById(R.id.querybutton);
		queryButton.setTag(5);
		queryButton.setOnClickListener(this);

		amountEdit = (EditText) findViewById(R.id.amountEdit);
		titleView = (TextView) findViewById(R.id.titlenametv);

		step1Image = (ImageView) findViewById(R.id.step1Image);
		step2Image = (ImageView) findViewById(R.id.step2Image);
		step3Image = (ImageView) findViewById(R.id.step3Image);
		step4Image = (ImageView) findViewById(R.id.step4Image);

		readProgress = (ProgressBar) findViewById(R.id.readProgressBar);
		readProgress.setMax(50);

		queryProgress = (ProgressBar) findViewById(R.id.queryProgress);
		queryProgress.setMax(100);

		writeProgress = (ProgressBar) findViewById(R.id.writeProgress);
		// Max is 3. The write step later sets 100, which the bar clamps to full.
		writeProgress.setMax(3);

		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(0);

		areaButton = (Button) findViewById(R.id.areaButton);
		areaButton.setOnClickListener(this);

		messageView = (TextView) findViewById(R.id.messageView);
		messageView.setText("");
		percentText = (TextView) findViewById(R.id.percentText);
		percentText.setText("");

		customerNoView = (TextView) findViewById(R.id.customerNoView);
		customerNoView.setText("");

		customerNameView = (TextView) findViewById(R.id.customerNameView);
		customerNameView.setText("");

		amountDueView = (TextView) findViewById(R.id.amountDueView);
		amountDueView.setText("");

		arrearsView = (TextView) findViewById(R.id.arrearsView);
		arrearsView.setText("");

		countView = (TextView) findViewById(R.id.countView);
		countView.setText("");

		balanceView = (TextView) findViewById(R.id.balanceView);
		balanceView.setText("");

		maxAmountView = (TextView) findViewById(R.id.maxAmountView);
		minAmountView = (TextView) findViewById(R.id.minAmountView);

		hintView = (TextView) findViewById(R.id.hintView);
		hintLayout = (RelativeLayout) findViewById(R.id.hintLayout);

		// Must run after areaButton is found, because loadAreaInfo sets its text.
		loadAreaInfo();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CHANGE_UNIFY_AREACODE");
		registerReceiver(areaChangeReceiver, filter);

		Intent intent = getIntent();
		// The order to settle and the buy-card flag both come from the launching intent.
		unfinishedOrder = (UnfinishOrder) intent.getSerializableExtra("order");

		intent = getIntent();
		buyCardFlag = intent.getBooleanExtra("bucardflag", false);

		readerOpen = false;
		BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = btManager.getAdapter();
		// Devices without Bluetooth finish here before initDone is set, so onResume does nothing
		// for them.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initDone = true;
	}

	@SuppressLint("WorldWriteableFiles")
	final void loadAreaInfo() {
		preferences = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
		areaCode = preferences.getString("areacodetype", "");

		deviceList.clear();
		deviceList = AreaListUtil.getConsAreaList();

		// Takes the first entry whose area code matches. With no match the fields keep their
		// earlier values, so on the first load the button reads " - 智能卡购电".
		for (int i = 0; i < deviceList.size(); i++) {
			if (((SelectData) deviceList.get(i)).getAreaCode().equals(areaCode)) {
				areaName = ((SelectData) deviceList.get(i)).getAreaName();

				merchantId = ((SelectData) deviceList.get(i)).getMerchantId();
				terminalId = ((SelectData) deviceList.get(i)).getTerminalId();
				Log.d("debug", "cardAreaName:" + ((SelectData) deviceList.get(i)).toString());

				break;
			}
		}
		areaButton.setText(areaName + " - 智能卡购电");
	}

	private void showMessage(String message) {
		messageView.setText("" + message);
	}

	private void showDeviceChooser(ArrayList list) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle("请选择蓝牙设备");

		String[] deviceStrings = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String deviceName = ((BluetoothDevice) list.get(i)).getName();
			// Unnamed devices are listed by their address with the colons removed.
			if (deviceName == null) {
				deviceName = ((BluetoothDevice) list.get(i)).getAddress().replace(":", "");
			}
			deviceStrings[i] = deviceName;
		}
		// Closure3 gets the same list, so a tapped index maps to the device at that position.
		builder.setItems(deviceStrings, new UnifyOrderForBluetoothActivityClosure3(this, list));
		builder.show();
	}

	private CardTransportListener readerCallback = new UnifyOrderForBluetoothActivityClosure4(this);

	@Override
	public void OnResultStr(String resultStr, int requestCode) {
		super.OnResultStr(resultStr, requestCode);
		UnifyBuyElecQueryResponse response = null;
		// Request code 0 is the reply to requestQuery.
		if (requestCode == 0) {
			response = UnionPayJsonParse.parseBuyElecQuery(resultStr);
			// With a "0000" balance field, payDate "1" and a file5 that is not all zeros, the flow
			// goes on to settlement. payDate "0" shows the reply message, and any other case
			// returns with nothing shown.
			if ("0000".equals(response.getBalance())) {
				// true when file5 consists of zeros only
				boolean flag = Pattern.matches("[0]*", file5);
				if ("1".equals(response.getPayDate()) && !flag) {
					payOrderNo = response.getPayOrderNo();
					customerNoView.setText(UnionPayUtils.replace(response.getMeterNo(), "F", ""));
					customerNameView.setText(UnionPayUtils.replace(response.getTradeNo(), " ", ""));
					amountDueView.setText((response.getOrderNo() + " 元"));
					arrearsView.setText(UnionPayUtils.replace(response.getPayTime(), "F", ""));
					countView.setText((response.getPayAmount() + " 次"));
					balanceView.setText((response.getConsNo() + " 元"));

					batchNo = response.getAddress();
					consNo = response.getMeterNo();
					meterId = response.getPayTime();
					maxAmount = response.getStatus();
					minAmount = response.getCode();

					StringBuilder mValue = new StringBuilder();
					mValue.append("客户编号：").append(UnionPayUtils.replace(response.getMeterNo(), "F", "")).append("\n客户名称：")
							.append(UnionPayUtils.replace(response.getTradeNo(), " ", "")).append("\n").toString();

					// The minimum shown is one yuan above the floor: minAmount "5000" displays 51元
					// and maxAmount "100000" displays 1000元.
					minAmountView.setText(((Integer.parseInt(minAmount) / 100) + 1) + "元");
					maxAmountView.setText(Integer.parseInt(maxAmount) / 100 + "元");

					hintView.setVisibility(View.GONE);
					hintLayout.setVisibility(View.GONE);

					if (buyCardFlag) {
						// 不检查电卡与未办结订单的匹配情况
						showMessage("订单查询");
					}
					else{
						// Compares the card's customer number with the one saved under
						// "defconsno". A mismatch stops before any order check.
						String strdefcons = preferences.getString("defconsno", "");
						if (!(consNo.equals(strdefcons))) {
							showMessage("您所使用的电卡与未办结订单电卡不一致，请插入对应的电卡进行处理。");
							return;
						}
						showMessage("订单查询");
						// WeChat orders are checked by checkWxPayStatus, which posts with
						// HttpUtil.postForm, so it runs off the main thread and returns results
						// through runOnUiThread.
						if (unfinishedOrder.getPayChannel().equals("wxpay")) {
							new Thread(new UnifyOrderForBluetoothActivityClosure7(this)).start();
							return;
						}
					}
					// Reached for buy-card runs and for channels other than wxpay.
					queryUmsPayData(unfinishedOrder.getPayOrderNo(),unfinishedOrder.getPayChannel());
					return;
				}
				if (!"0".equals(response.getPayDate())) {
					return;
				}
			}
			// Shown for a balance field other than "0000" or for payDate "0". The back button lets
			// the user leave.
			showMessage(response.getMessage());
			backButton.setVisibility(View.VISIBLE);
		} else if (requestCode == 2) {
			JSONObject json = null;
			String err_code = "";
			String rtMsg = "";
			try {
				json = new JSONObject(resultStr);
				err_code = json.optString("code");
				String data = json.optString("data");
				rtMsg = json.optString("msg");
				if (!err_code.equals("0000")) {
					showMessage(rtMsg);
					backButton.setVisibility(View.VISIBLE);
					readButton.setVisibility(View.INVISIBLE);
					return;
				}

				UnifyBuyElecConfirmResponse confirmResponse = UnionPayJsonParse.parseBuyElecConfirm(data);
				if(!"0000".equals(confirmResponse.getOrderNo())){
					String errorMeg = confirmResponse.getErrorMsg();
					showMessage(errorMeg);
					backButton.setVisibility(View.VISIBLE);
					readButton.setVisibility(View.INVISIBLE);
					return;
				}

				encKey1 = confirmResponse.getCardNo();
				encKey2 = confirmResponse.getWriteStatus();
				encKey3 = confirmResponse.getPayTime();
				cardFile1 = confirmResponse.getPayAmount();
				cardFile2 = confirmResponse.getPayStatus();
				cardFile31 = confirmResponse.getQueryTime();
				cardFile32 = confirmResponse.getCustName();
				cardFile41 = confirmResponse.getCustNo();
				cardFile42 = confirmResponse.getElecAddr();
				cardFile5 = confirmResponse.getOrgNo();

				StringBuilder mValue = new StringBuilder();
				mValue.append("加密数1：").append(encKey1).append("\n加密数2：").append(encKey2).append("\n加密数3：").append(encKey3).append("\n").toString();

				// The LinkedHashMap keeps insertion order: the three keys, then FILE1 to FILE5,
				// passed to writeCard.
				LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
				values.put("SKEY1", encKey1);
				values.put("SKEY2", encKey2);
				values.put("SKEY3", encKey3);
				values.put("FILE1", cardFile1);
				values.put("FILE2", cardFile2);
				values.put("FILE31", cardFile31);
				values.put("FILE32", cardFile32);
				values.put("FILE41", cardFile41);
				values.put("FILE42", cardFile42);
				values.put("FILE5", cardFile5);

				writeCardDialog = ProgressDialog.show(mContext, "写卡中...", "请稍后...", true, true);
				writeCardDialog.show();
				step3Image.setImageResource(R.drawable.w);
				writeProgress.setProgress(100);
				statusButton.setBackgroundResource(R.drawable.status5);
				showMessage("正在写卡");
				cardReader.writeCard(values);
			} catch (JSONException e) {
				showMessage("销账失败");
				e.printStackTrace();
				backButton.setVisibility(View.VISIBLE);
				readButton.setVisibility(View.INVISIBLE);
			}
		} else if (requestCode == 25) {
			JSONObject json = null;
			String err_code = "";
			String rtMsg = "";
			try {
				json = new JSONObject(resultStr);
				err_code = json.getString("code");
				rtMsg = json.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply clears the message line and leaves the buttons as they are.
				showMessage("");
				return;
			}
			if (err_code.equals("0000")) {
				String state = "";
				try {
					json = json.getJSONObject("data");
					state = json.getString("state");
					liqDate = json.getString("liqDate");
				} catch (JSONException e) {
					e.printStackTrace();
					showMessage(rtMsg);
					return;
				}
				if (state.equals("8")) {
					showMessage("正在销账");
					requestBuy();
					return;
				} else if (state.equals("6")) {
					String errorMsg = "该订单正在支付中，请在我的订单中处理该订单";
					showMessage(errorMsg);
				} else {
					showMessage(rtMsg);
				}
			} else {
				showMessage(rtMsg);
			}
			readButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the five card files with the area code and the saved phone number as loginName. The
	 * reply comes back as request code 0.
	 */
	final void requestQuery() {
		LinkedHashMap<String, String> mapData = new LinkedHashMap<String, String>();
		mapData.put("areaCode", areaCode);
		mapData.put("file1", "" + file1);
		mapData.put("file2", "" + file2);
		mapData.put("file3", "" + file3);
		mapData.put("file4", "" + file4);
		mapData.put("file5", "" + file5);
		mapData.put("loginName", preferences.getString("phonenum", ""));
		String url = app.newPayUnifyWebservicesUrl + "getQuery.do";
		requestPost(url, mapData, 0);
	}

	final void requestBuy() {
		// Without a live Bluetooth link the settlement is not requested, and the back button is
		// offered instead.
		if (!bluetoothConnected) {
			Toast.makeText(mContext, "蓝牙已断开，请重试", Toast.LENGTH_LONG).show();
			backButton.setVisibility(View.VISIBLE);
			return;
		}

		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("areaCode", areaCode);
		// Expects the order number to hold a "-". The second part of the split becomes traceNo;
		// for example, "A-123" gives "123".
		String[] orderParts = unfinishedOrder.getPayOrderNo().split("-");
		values.put("traceNo", "" + orderParts[1]);
		values.put("batchNo", "" + batchNo);
		values.put("consNo", "" + consNo);
		values.put("rcvAmt", "" + unfinishedOrder.getOrderPayMoney());
		values.put("readCardInfo", "" + readCardInfo);
		values.put("cardSerialNo", "" + cardSerialNo);
		values.put("cardRandomNo", "" + cardRandomNo);
		values.put("meterID", "" + meterId);
		// liqDate must already be set by the order state reply or by checkWxPayStatus.
		values.put("bankAcctDate", liqDate);
		String url = app.newPayUnifyWebservicesUrl + "getBuy2.do";
		requestPost(url, values, 2);
	}

	@Override
	public void onClick(View view) {
		if (readButton == view) {
			// Stops here if the Bluetooth and location permission check fails.
			if (!checkBleAndGpsPermission()) {
				return;
			}
			if (selectedDevice != null) {
				connectDialog = ProgressDialog.show(mContext, "读卡中...", "请稍后...", true, true);
				connectDialog.show();
				statusButton.setBackgroundResource(R.drawable.status2);
				showMessage("正在连接设备");
				cardReader.connect(selectedDevice);
				readButton.setEnabled(false);
			} else {
				Log.i(TAG, "User didn't select a port...So the port won't be opened...");
				Toast.makeText(this, "未连接设备", Toast.LENGTH_SHORT).show();
			}
		} else if (payConfirmButton == view) {
			try {
				// Appends "00" to turn yuan into fen, so "50" becomes "5000". On a parse error,
				// payAmount keeps its previous value.
				payAmount = Integer.parseInt(amountEdit.getText().toString()) + "00";
			} catch (Exception e) {
				Toast.makeText(mContext, "请输入正确金额", Toast.LENGTH_SHORT).show();
			}

			boolean f = false;
			try {
				int amount = Integer.parseInt(payAmount) / 100;
				maxYuan = Integer.parseInt(maxAmount) / 100;
				minYuan = Integer.parseInt(minAmount) / 100;
				// The valid range is minYuan + 1 to maxYuan inclusive. For example, minAmount
				// "5000" and maxAmount "100000" accept 51 to 1000. Any parse failure, including a
				// null bound, makes f false.
				f = amount >= minYuan + 1 && amount <= maxYuan;
			} catch (Exception e1) {
				e1.printStackTrace();
				f = false;
			}
			if (f) {
				LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
				// The order number sent joins consNo and payOrderNo with "-", and the request uses
				// code 3.
				values.put("payOrderNo", consNo + "-" + payOrderNo);
				values.put("payAmt", payAmount);
				values.put("merId", merchantId);
				values.put("merTermId", terminalId);
				String url = app.umsPayWebservicesUrl + "getUmsPayData.do";
				requestPost(url, values, 3);
				queryPanel.setVisibility(View.VISIBLE);
				payPanel.setVisibility(View.INVISIBLE);
				readButton.setVisibility(View.INVISIBLE);
				payStatusLayout.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.INVISIBLE);
			} else {
				Toast toast = Toast.makeText(mContext, new StringBuilder((new StringBuilder("所选金额必须在")).append(minYuan + 1).append("元和")).append(maxYuan).append("元之间").toString(), Toast.LENGTH_SHORT);
				toast.show();
			}
		} else if (backButton == view) {
			finish();
		} else if (areaButton == view) {
			// The area button also closes this screen.
			finish();
		} else if (selectDeviceButton == view) {
			messageView.setText("");
			Intent intent = new Intent();
			// EnumPortActivity returns the chosen device under request code 10.
			intent.setClass(mContext, EnumPortActivity.class);
			startActivityForResult(intent, 10);
		}

	}

	@Override
	public void OnResultErr(int requestCode) {
		String msg = "";
		switch (requestCode) {
			case 0:
				msg = "购电查询失败，请稍后再试";
				break;

			case 2:
				msg = "销账失败";
				break;

			case 25:
				msg = "订单查询失败";
				break;

			// Code 3 and any other unlisted code return without changing the message.
			default:
				return;
		}
		showMessage(msg);
	}

	/**
	 * Runs on a background thread. billNo is the part after the first "-" of the order number, or
	 * the whole number if it has none; for example, "A-123" gives "123".
	 */
	final void checkWxPayStatus() {
		String path = BaseApplication.SERVER_URL + "lanya/mdb/queryWXpayStatus.do";
		List<NameValuePair> postParams = new ArrayList();
		NameValuePair nvps1 = new NameValuePair("areaCode", areaCode);
		String payOrderNo = unfinishedOrder.getPayOrderNo();
		NameValuePair nvps2 = new NameValuePair("payOrderNo", payOrderNo);
		try {
			String[] tempArray = payOrderNo.split("-");
			payOrderNo = tempArray.length < 2 ? payOrderNo : tempArray[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		NameValuePair nvps3 = new NameValuePair("billNo", payOrderNo);
		postParams.add(nvps1);
		postParams.add(nvps2);
		postParams.add(nvps3);
		String result = HttpUtil.postForm(path, postParams);
		JSONObject calUselecCOAResp = null;
		try {
			calUselecCOAResp = new JSONObject(result);
			String err_code = calUselecCOAResp.getString("code");
			// getString throws when liqDate is missing, so such a reply lands in the catch and no
			// UI step runs.
			liqDate = calUselecCOAResp.getString("liqDate");
			// Code "8" runs Closure5 on the UI thread; any other code runs Closure6.
			if (err_code.equals("8")) {
				runOnUiThread(new UnifyOrderForBluetoothActivityClosure5(this));
			} else {
				runOnUiThread(new UnifyOrderForBluetoothActivityClosure6(this));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// The picked device is stored, and message 0 is posted to uiHandler.
			selectedDevice = data.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
			uiHandler.sendEmptyMessage(0);
		} else if (requestCode == requestEnableCode) {
			// After the enable prompt, the adapter is read again. If Bluetooth is still off the
			// screen closes; otherwise the reader is created.
			BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = btManager.getAdapter();
			if (null == bluetoothAdapter || !bluetoothAdapter.isEnabled()) {
				Toast.makeText(mContext, "蓝牙未打开...", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			cardReader = new BleCardReader(this, readerCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!initDone) {
			return;
		}
		// With Bluetooth off, the reader is created in onActivityResult after the prompt.
		// Otherwise it is created here.
		if (!bluetoothAdapter.isEnabled()) {
			// 提示用户启动蓝牙
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, requestEnableCode);
		} else {
			cardReader = new BleCardReader(this, readerCallback);
		}
		// Flips initDone to false so later resumes skip creating the reader.
		initDone = !initDone;
	}

	@Override
	protected void onDestroy() {
		// Disconnects only if a device was picked; the reader is closed only when readerOpen is
		// true.
		if (selectedDevice != null) {
			cardReader.disconnect();
		}
		if (readerOpen) {
			cardReader.close();
		}
		if (areaChangeReceiver != null) {
			unregisterReceiver(areaChangeReceiver);
		}
		super.onDestroy();
	}
}
