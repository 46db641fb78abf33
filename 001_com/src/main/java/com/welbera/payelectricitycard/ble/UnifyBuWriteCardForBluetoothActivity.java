/*
 * Drives a card rewrite through a Bluetooth card reader. The user picks a device in
 * EnumPortActivity and reads the card, and the listener classes in this package copy the read
 * fields into this activity's package-visible fields. The read data is first used to look for an
 * open order, then sent to getWrite.do, and the keys and file contents returned are written back
 * to the card. Server replies reach OnResultStr tagged with the flag given to requestPost, and
 * failures reach OnResultErr. The title's area name is reloaded from shared preferences in
 * onCreate and on each CHANGE_UNIFY_AREACODE broadcast.
 */
package com.welbera.payelectricitycard.ble;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;
import com.welbera.payelectricitycard.AreaListUtil;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UnfinishOrder;
import com.welbera.payelectricitycard.entity.UnifyAddWriteCardResponse;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifyBuWriteCardForBluetoothActivity  extends BaseCardActivity implements View.OnClickListener{
	
	final static String TAG = "UnifyBuWriteCardForBluetoothActivity";
	/**
	 * Created in onClick just before readCard, and dismissed by the read-result listener or by
	 * OnResultErr for code 0.
	 */
	ProgressDialog readProgressDialog; //读卡进度对话框
	/**
	 * Created once the server's write data arrives in OnResultStr, and dismissed by the
	 * write-status callbacks in the listener class.
	 */
	ProgressDialog writeProgressDialog; //写卡进度对话框
	/**
	 * Built in onCreate around transportListener, and disconnected and closed in onDestroy.
	 */
	BleCardReader cardReader; //BLE读卡器类
	
	Context mContext; 
	
	Button readCardButton,  //读卡按钮
			backButton, //返回按钮
			writeButton; //写卡按钮
	private Button titleButton,enumPortButton; //标题栏按钮，选择端口按钮
	
	TextView infoText; //信息文本框
	private TextView statusText; // 状态信息
	private RelativeLayout statusLayout;
	ImageView  //读卡步骤图片
		step1Image, 
		step3Image;
	private ImageView step2Image;
	ProgressBar readProgressBar, //读卡进度条
	writeProgressBar; //写卡进度条
	private NumberFormat percentFormat; //百分比格式
	private SharedPreferences preferences; //偏好设置
	/**
	 * Read from the areacodetype preference by refreshAreaCode and sent as areaCode in the
	 * getWrite.do request.
	 */
	private String areaCodeType = ""; // 当前选中的工单类型
	private String areaName = ""; // 当前选中的地区名称
	/**
	 * Replaced on each refresh by the list from AreaListUtil; its entries are cast to SelectData
	 * when matched.
	 */
	private ArrayList areaList = new ArrayList();// 当前工单类型集合
	
	/**
	 * Filled by the read-result listener after a card read, with cardSerialNo cut to at most its
	 * last 16 characters. All three are sent in the getWrite.do request.
	 */
	String 
		cardSerialNo = "", // 物理默认卡号
		readCardInfo = "", //读卡信息
		cardRandomNo = ""; //随机数
	
	/**
	 * Taken from the server's write response and written to the card as SKEY1, SKEY2 and SKEY3.
	 */
	private String 
		secretKey1 = "", //加密字段1
		secretKey2 = "", //加密字段2
		secretKey3 = ""; //加密字段3
	
	/**
	 * Raw file contents from the last card read, forwarded unchanged as file1 to file5 in the
	 * getWrite.do request.
	 */
	String  
		file1Data = "",  //文件1数据
		file2Data = "",  //文件2数据
		file3Data = "",  //文件3数据
		file4Data = "",  //文件4数据
		file5Data = ""; //文件5数据
	
	/**
	 * Contents returned by the server for the card write. Files 3 and 4 each arrive in two parts,
	 * so seven values map onto five card files.
	 */
	private String 
		receivedFile1 = "",
		receivedFile2 = "",
		receivedFile31 = "",
		receivedFile32 = "",
		receivedFile41 = "",
		receivedFile42 = "",
		receivedFile5 = "";
	
	/**
	 * While true, onClick shows a toast instead of starting a read.
	 */
	boolean portUnavailable = false; //端口不可用标识
	boolean writeEnabled = true; //写卡状态
	boolean readEnabled = true;//读卡状态
	
	String pendingMessage = "";  // 流程状态

	/**
	 * Loaded from the phonenum preference in onCreate and sent as loginName in the order query.
	 */
	private String phoneNumber = "";// 登陆手机号
	/**
	 * Set from the chooser activity's result. onClick will not read without it, and the read
	 * listener saves its address in preferences.
	 */
	BluetoothDevice selectedDevice; //已配对的设备
	String savedDeviceAddress; //已保存的蓝牙设备地址
	UnfinishOrder unfinishedOrder; //未完成订单
	
	ProgressDialog pendingDialog; // 处理进度提示框
	//刷新工单类型广播
	BroadcastReceiver areaCodeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only this action refreshes the title, and it is the same action the filter in
			// onCreate registers.
			if (intent.getAction().equals("CHANGE_UNIFY_AREACODE")) {
				refreshAreaCode();

			}

		}

	};
	private int pendingRequestCode = 11; //挂起的请求代码
	 
	String powerOnState = "POWER1"; // 带电状态
	private String noPowerState = "NOPOWER";// 不带电状态
	
	/**
	 * Bound to the main looper, so the messages 0, 2 and 3 sent from this package are handled on
	 * the UI thread.
	 */
	Handler messageHandler = new BleMessageHandler(this, Looper.getMainLooper());
	
	//处理服务端返回结果
	@Override
	public void OnResultStr(String str, int flag) {
		super.OnResultStr(str, flag);
		String msg = "";
		// Flag 0 is the getWrite.do reply carrying the write data, and flag 1 is the
		// getUmsOrder.do reply. These match the flags passed to requestPost.
		if (flag == 0) {

			String code = "";
			String data = "";
			// A parse failure leaves code empty, which sends control to the else branch below.
			try {
				JSONObject jsonObject = new JSONObject(str);
				code = jsonObject.optString("code");// 获取返回的信息码
				data = jsonObject.optString("data");
				msg = jsonObject.optString("msg");

			} catch (JSONException e) {

				showStatus("补写卡失败");
				e.printStackTrace();
			} // 获取返回码

			// Only code 0000 leads to parsing data. Any other code shows the server's msg and
			// makes the back button visible.
			if (code.equals("0000")) {

				UnifyAddWriteCardResponse response = UnionPayJsonParse
						.parseAddWriteCardResponse(data);

				// A second 0000 check is made on the parsed response's getCardNo value. For any
				// other value, getCardType supplies the error text, or a generic server message is
				// shown when it is null.
				if ("0000".equals(response.getCardNo())) {

					// The response getters are used as named. Their values become the three keys
					// and the seven file parts put in the write map below.
					secretKey1 = response.getPayTime();			
					secretKey2 = response.getRemark();
					secretKey3 = response.getOrderNo();					
					receivedFile1 = response.getWriteStatus();
					receivedFile2 = response.getWriteTime();
					receivedFile31 = response.getCustName();
					receivedFile32 = response.getCustNo();
					receivedFile41 = response.getElecAddr();
					receivedFile42 = response.getOrgNo();
					receivedFile5 = response.getPayAmount();
					 

					 String buWriteCardInfo = "加密数1：" + secretKey1 + "\n"
							+ "加密数2：" + secretKey2 + "\n" + "加密数3："
							+ secretKey3 + "\n"; 					

					// The map keeps its keys in the order they are put, from SKEY1 through FILE5.
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put("SKEY1", secretKey1);
					map.put("SKEY2", secretKey2);
					map.put("SKEY3", secretKey3);
					map.put("FILE1", receivedFile1);
					map.put("FILE2", receivedFile2);
					map.put("FILE31", receivedFile31);
					map.put("FILE32", receivedFile32);
					map.put("FILE41", receivedFile41);
					map.put("FILE42", receivedFile42);
					map.put("FILE5", receivedFile5);
					// Step 2 is marked done before the write starts. Step 3 and the write bar are
					// set by the write-status callback.
					step2Image.setImageResource(R.drawable.point_step2_complete);
					writeProgressDialog = ProgressDialog.show(mContext, "写卡中...", "请稍后...", true, true);
					writeProgressDialog.show();
					//在服务端加密信息回写卡片
					cardReader.writeCard(map);
				} else {

					if (response.getCardType() == null) {
						showStatus("服务器异常，请稍后再试");
					} else {
						showStatus(response.getCardType());
					}
					messageHandler.sendEmptyMessage(3); 
				}

			} else {
				showStatus(msg);
				backButton.setVisibility(Button.VISIBLE);
			}

		} else if (flag == 1) {
			// 查询是否有未完成订单的返回
			boolean resultBoolean = parseUnfinishedOrder(str);

			if (resultBoolean) {
				// parseUnfinishedOrder sets unfinishedOrder before returning true, so this check
				// passes in that case. The dialog's single button is handled by
				// OpenOrderClickListener.
				if (unfinishedOrder != null) {

					AlertDialog builder = new AlertDialog.Builder(this).setTitle("温馨提示")
							.setMessage("该电卡有未办结的订单，是否现在处理?")
							.setPositiveButton(getString(R.string.dialog_close_button),
									new OpenOrderClickListener(this))
							.create();
					builder.show();
				}

			} else { // 获取写卡加密串，请求服务器，参数在Map中


				// With no open order, the read data goes to getWrite.do with flag 0, and the reply
				// returns to the flag 0 branch above. The "" + prefix turns a null field into the
				// text null rather than a null value.
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("queryType", "02");
				map.put("areaCode", areaCodeType);
				map.put("readCardInfo", "" + readCardInfo);
				map.put("cardSerialNo", "" + cardSerialNo);
				map.put("cardRandomNo", "" + cardRandomNo);
				map.put("file1", "" + file1Data);
				map.put("file2", "" + file2Data);
				map.put("file3", "" + file3Data);
				map.put("file4", "" + file4Data);
				map.put("file5", "" + file5Data);
				requestPost(app.newPayUnifyWebservicesUrl + "getWrite.do", map, 0);
			}
		}
	}	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unify_buwrite_card_bluetooth);
		mContext = this;
		// By the time onCreate runs, transportListener already holds its initializer's value,
		// because field initializers run when the activity is constructed.
		cardReader = new BleCardReader(this, transportListener);
		
		
		infoText = (TextView) findViewById(R.id.info_text);
		statusLayout = (RelativeLayout) findViewById(R.id.status_layout);
		statusLayout.setVisibility(View.VISIBLE);
		writeButton = (Button) findViewById(R.id.write_card_button);
		readCardButton = (Button) findViewById(R.id.read_card_button);
		readCardButton.setOnClickListener(this);
		enumPortButton = (Button) findViewById(R.id.enum_port_button);
		enumPortButton.setOnClickListener(this); //枚举端口
				
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		step1Image = (ImageView) findViewById(R.id.step1_image);
		step2Image = (ImageView) findViewById(R.id.step2_image);
		step3Image = (ImageView) findViewById(R.id.step3_image);
		readProgressBar = (ProgressBar) findViewById(R.id.read_progress_bar);
		writeProgressBar = (ProgressBar) findViewById(R.id.write_progress_bar);
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(0);

		titleButton = (Button) findViewById(R.id.header_title_button);
		titleButton.setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.set_status_ctxt);
		writeButton.setBackgroundResource(R.drawable.write_card_btn_normal);

		// refreshAreaCode writes to titleButton, so it has to run after the views are bound.
		refreshAreaCode();
		IntentFilter areacode_filter = new IntentFilter("CHANGE_UNIFY_AREACODE");
		// Unregistered in onDestroy.
		registerReceiver(areaCodeReceiver, areacode_filter);
		preferences = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", MODE_PRIVATE);
		phoneNumber = preferences.getString("phonenum", "");
	}

	/**
	 * Gives other classes in the package access to the private device chooser.
	 */
	static void openDeviceChooser(UnifyBuWriteCardForBluetoothActivity activity, ArrayList list) {
		activity.showDeviceChooser(list);
	}

	//选择连接的蓝牙设备
		private void showDeviceChooser(ArrayList<BluetoothDevice> list){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, 2131623936));
				builder.setTitle("请选择蓝牙设备");
				// Item i names list entry i, so a picked index matches the device at the same
				// index in the list that DeviceChooseListener receives.
				String[] pairedDevs = new String[list.size()];
				for(int i=0;i<list.size();i++){
					String devName = list.get(i).getName();
					
					// A nameless device is labelled by its address with the colons removed, the
					// same form later saved under bledevice.
					if(devName==null){
						devName=list.get(i).getAddress().replace(":", "");
					}
					pairedDevs[i] = devName;
				}
				
				builder.setItems(pairedDevs, new DeviceChooseListener(this, list));
				builder.show();
			
		}
		
	/**
	 * The CardTransportListener handed to BleCardReader in onCreate.
	 */
	private CardTransportListener transportListener = new BleConnectionListener(this);

	/**
	 * Returns value unchanged; the activity argument is not read.
	 */
	static boolean access$3600(UnifyBuWriteCardForBluetoothActivity activity, boolean value) {
		return value;
	}
	
	/**
	 * Reloads the area code and compares it with each SelectData item number to pick the title
	 * name. When several items match, the last one wins. When none match, the previous areaName
	 * stays, so the title still ends with " - 补写电卡".
	 */
	@SuppressLint("WorldWriteableFiles") final void refreshAreaCode() {
		preferences = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",
						MODE_PRIVATE);
		areaCodeType = preferences.getString("areacodetype", "");

		areaList.clear();
		areaList = AreaListUtil.getConsAreaList();
		for (int i = 0; i < areaList.size(); i++) {
			
			if(((SelectData) areaList.get(i)).getItemNo().equals(areaCodeType)){
				areaName =  ((SelectData) areaList.get(i)).getItemName();
			}		
		}
		titleButton.setText(areaName + " - 补写电卡");
	}

	/**
	 * The "" + prefix shows a null message as the text null.
	 */
	final void showStatus(String msg){
		statusText.setText("" + msg);
	}
	
	/**
	 * Sends the user number taken from file 1 and the login phone to getUmsOrder.do with flag 1,
	 * so the reply is handled by the flag 1 branch of OnResultStr.
	 */
	final void queryUmsOrder(String consNo){
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("consNo", consNo);
		map.put("loginName", phoneNumber);
		
		requestPost(app.umsPayWebservicesUrl + "getUmsOrder.do", map, 1);
	}

	/**
	 * Returns value unchanged; the activity argument is not read.
	 */
	static String access$5300(UnifyBuWriteCardForBluetoothActivity activity, String value) {
		return value;
	}
	
	//处理错误返回码
	@Override
	public void OnResultErr(int code) {
		String errmsg = null;
		// Codes 0, 1 and 4 show a message, and code 0 also closes the read dialog when one exists.
		// Any other code returns without touching the status line.
		switch (code) {
		case 1:
			errmsg = "获取订单失败，请重试";
			break;
		case 4:
			errmsg = "购电请求服务器返回异常，请稍后重试";
			break;
		case 0: 
			if (readProgressDialog != null) {
				readProgressDialog.dismiss();
			}
			errmsg = "补写卡失败，请重试";
			break;
		default:
			return;
		}

		showStatus(errmsg);
	}
	
	/**
	 * Walks the data array in order and stops at the first order whose isEnd is 0, storing it in
	 * unfinishedOrder and returning true. It returns false when code is not 0000 or no entry is
	 * open. It also returns false when a field read with getString is missing, because the
	 * JSONException is caught. Fields read with optString may be absent and become empty.
	 */
	public boolean parseUnfinishedOrder(String jsonStr) {

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String code = jsonObject.getString("code");
			if (code.equals("0000")) {
				JSONArray array = (JSONArray) jsonObject.get("data");
				for (int i = 0; i < array.length(); i++) {
					UnfinishOrder order = new UnfinishOrder();

					JSONObject subObject = (JSONObject) array.get(i);

					order.setAreaCode(subObject.getString("areaCode"));//地区编码

					order.setBankAcctDate(subObject.getString("bankAcctDate"));//银行交易日期

					order.setCardSerialNo(subObject.getString("cardSerialNo"));//电卡序列号

					order.setOrderCons(subObject.getString("consNo"));//客户编号

					order.setEffectiveTime(subObject.getString("effectiveTime"));//有效期

					order.setIsCharge(subObject.getString("isCharge"));//是否成功

					order.setIsEnd(subObject.getString("isEnd"));//是否结束，即处理与否

					order.setIsPay(subObject.getString("isPay"));//是否支付
 
					order.setIsTimeOut(subObject.getString("isTimeOut"));//是否超时

					order.setOrderLiqDate(subObject.getString("liqDate"));//门结账日期

					order.setLoginName(subObject.getString("loginName"));//操作员

					order.setMerId(subObject.getString("merId"));//商户号

					order.setMerOrderId(subObject.getString("merOrderId"));//订单编号

					order.setMerSign(subObject.optString("merSign"));

					order.setMerTermId(subObject.optString("merTermId"));//终端号

					order.setMerTermType("" + subObject.optString("merTermType"));//终端类型

					order.setMeterId("" + subObject.optString("meterID"));//表号

					order.setOrderDate(subObject.optString("orderDate"));//订单日期

					order.setOrderDesc(subObject.optString("orderDesc"));//订单描述

					order.setOrderTime(subObject.optString("ordertime"));//订单时间

					order.setOrgNo("" + subObject.optString("orgNo"));//电力系统代码

					order.setOrderPayMoney(subObject.optString("payAmt"));//缴费金额

					String payOrderNo = subObject.optString("payOrderNo");

					order.setPayOrderNo(payOrderNo);//支付流水号

					order.setOrderId(payOrderNo);//订单编号,同payOrderNo

					order.setTransId(subObject.optString("transId"));//订单类型

					order.setTransType(subObject.optString("transType"));//交易类型

					order.setUserName(subObject.optString("userName"));//客户名称

					order.setUserType(subObject.optString("userType"));//用户类型

					if (order.getIsEnd().equals("0")) {
						unfinishedOrder = order;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 10 is the EnumPortActivity started from onClick. Only an OK result carries the
		// chosen device, after which message 0 is sent.
		if(requestCode==10 && resultCode ==  RESULT_OK){
			 selectedDevice = (BluetoothDevice) data.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);

			messageHandler.sendEmptyMessage(0);
		}else{
			int lastRequestCode = pendingRequestCode;
		}
	}

	@Override
	public void onClick(View v) {
		
		// 重新读卡按钮事件处理
		if(readCardButton==v){
			statusText.setText("");
			
			if(selectedDevice!=null){
				
				// 读卡步骤的提示
				 writeButton.setBackgroundResource(R.drawable.write_card_btn_normal);
				 step1Image.setImageResource(R.drawable.point_step1_normal);
				 step2Image.setImageResource(R.drawable.point_step2_normal);
				 step3Image.setImageResource(R.drawable.point_step3_normal);
				 // Both bars and all step images return to their start state, so a repeated read
				 // shows fresh progress.
				 readProgressBar.setProgress(0);
				 writeProgressBar.setProgress(0);
	
				 if (!portUnavailable) {
				 
				//显示读卡进度提示框
					readProgressDialog = ProgressDialog.show(mContext, "读卡中...",
							"请稍后...", true, true);

					readProgressDialog.show();
					// 用BleCardReader.readCard方法开始读卡
					cardReader.readCard(selectedDevice);

				 	
				}else{
					Log.i(TAG, "User didn't select a port...So the port won't be opened...");
					Toast.makeText(this, "找不到设备", Toast.LENGTH_SHORT)
							.show();
				}
				
				
			}else{
				Log.i(TAG, "User didn't select a port...So the port won't be opened...");
				Toast.makeText(this, "未连接设备", Toast.LENGTH_SHORT)
						.show();
			}
			
		}else if(backButton==v){
			 
			// The back and title buttons both just close the activity.
			finish();
		}else if(titleButton==v){
			 finish();

		}else if(enumPortButton==v){		
			
			
			Intent enumPort=new Intent();
			enumPort.setClass(mContext, EnumPortActivity.class);
			// Request code 10 is the one onActivityResult checks for the device.
			startActivityForResult(enumPort,10);
			 
		}
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		// Cleanup runs before super.onDestroy.
		if (areaCodeReceiver != null)
			unregisterReceiver(areaCodeReceiver);
		// disconnect runs only once a device has been chosen, while close runs whenever the reader
		// exists.
		if(selectedDevice!=null){
			cardReader.disconnect();
		}
		if(cardReader!=null){
			cardReader.close();
		}
		
		
		super.onDestroy();
	}
	


	@Override
	protected void onResume() {
		
		
		super.onResume();
	}
 
	
	


}
