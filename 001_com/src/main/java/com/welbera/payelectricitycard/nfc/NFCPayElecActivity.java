/*
 * Runs an NFC prepaid electricity-card purchase from card tap to card write-back. A tap arrives in
 * onNewIntent, which reads the card through CardManager and posts the card files to getQuery.do.
 * Each request carries a channel constant, and OnResultStr and OnResultErr branch on it. The steps
 * run in order: query, place the order (getUmsPayData.do), hand off to a web cashier, check the
 * payment on return through onResume, confirm with getBuy2.do, then write the returned keys and
 * files back to the same tag. Card data, server fields and buyFlag are instance fields shared
 * across these callbacks, so each step depends on the one before it.
 */
package com.welbera.payelectricitycard.nfc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.util.Utils;
import com.rqst.nfc.card.CardManager;
import com.welbera.payelectricitycard.AreaListUtil;
import com.welbera.payelectricitycard.HelpCardActivity;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.UnifyPayElecWebActivity;
import com.welbera.payelectricitycard.UnifyPayElecWebForMTActivity;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.Umspay;
import com.welbera.payelectricitycard.entity.UnifyBuyElecConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyElecQueryResponse;
import com.welbera.payelectricitycard.util.UmsPayXmlParse;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.payelectricitycard.util.UnionPayUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(10)
public class NFCPayElecActivity extends BaseCardActivity implements View.OnClickListener{
	
    private Resources resources;
    Context mContext;
	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;
	/**
	 * Set by loadAreaSettings from the "areacodetype" preference and sent with the query, order
	 * and confirm requests.
	 */
	private String areaCode = "";
	private String areaName = "";
	/**
	 * merId and merTermId come from the first area entry whose item number equals areaCode. They
	 * stay "" if no entry matches.
	 */
	private String merId = "";
	private String merTermId = "";
	
	private SharedPreferences sp;

	private ArrayList areaList= new ArrayList<>();
	
	/**
	 * Card identity values taken from the latest successful read in onNewIntent and echoed back in
	 * the order and confirm requests.
	 */
	private String cardSerialNo = "";
	private String readCardInfo = "";
	private String cardRandomNo = "";
	private String key1 = "";
	private String key2 = "";
	private String key3 = "";
	/**
	 * File5 as read from the card, kept only for the all-zero test in the query result handling.
	 */
	private String cardFile5 = "";
	/**
	 * orderNo and consNo are filled from the query response. Joined as consNo + "-" + orderNo,
	 * they form both the pay order number and the key for the post-payment check.
	 */
	String orderNo = "";
	private String batchNo = "";
	String consNo = "";
	private String meterId = "";
	private String liqDate = "";

	private String userName = "";
	private String orgNo = "";

	/**
	 * Keys and card files returned by the confirm response, which are passed to
	 * CardManager.writeCard under SKEY1..SKEY3 and FILE1..FILE5.
	 */
	private String cardFile1 = "";
	private String cardFile2 = "";
	private String cardFile31 = "";
	private String cardFile32 = "";
	private String cardFile41 = "";
	private String cardFile42 = "";
	private String cardFile5Key = "";

	private RelativeLayout payPanel;
	RelativeLayout resultPanel;
	
	
	RelativeLayout infoPanel;
	
	//status
	private Button statusButton;
	private TextView statusText;
	ImageView statusIcon;

	private ImageView stepIcon;
	private ProgressBar cardProgress;
	private ProgressBar networkProgress;
	private ProgressBar stepProgress;
	private NumberFormat percentFormat;
	private Button backButton;
	private Button refreshButton;
	private Button helpButton;
	
	private TextView messageText;
	
	//控制选择面板
	Button payButton;
	private Button confirmButton;
	private Button queryButton;
	Button cancelButton;
	
	//base info
	RelativeLayout tipPanel;
	TextView detailLabelA;
	TextView detailLabelB;
	TextView tipText;
	private TextView consNoView;
	private TextView userNameView;
	private TextView lastAmountView;
	private TextView prevReadingView;
	private TextView buyCountView;
	private TextView limitView;
	
	
	EditText amountEdit;
	
	String address;
	String receiptNo;
	
	ProgressDialog progressDialog;
	/**
	 * Tag from the most recent onNewIntent. It is reused at the end of the flow, so the write
	 * targets whichever tag was tapped last.
	 */
	private Parcelable nfcTag;
	private Dialog retryDialog;
	/**
	 * Amount in cents as a decimal string, for example "1234" for an entry of 12.34. It starts as
	 * "0" until confirm is pressed.
	 */
	private String payAmount = "0";
	
	/**
	 * Fixed terminal serial sent as "sn" with every order request.
	 */
	private String terminalSn ="nfc123456789";
	
	double pendingAmount = 0;
	double settledAmount = 0;
	String lastOrderNo="";
	String lastBatchNo="";
	
	/**
	 * Limits in cents, because they are compared against payAmount and divided by 100 only for the
	 * toast text.
	 */
	double minLimit = 0;
	double maxLimit = 0;
	/**
	 * Text that showTip puts into tipText when the tip is shown.
	 */
	String tipMessage="";
	
	BroadcastReceiver statusReceiver = new NFCPayElecActivityClosure(this);
	
	Handler payHandler = new NFCPayElecActivityClosure2(this);
	
	Handler handler = new NFCPayElecActivityClosure5(this);

	/**
	 * On a "0002" order reply, the order is re-sent while retryCount < maxRetry. With the values 1
	 * and 2 that gives one re-send, and the second "0002" is reported to the user.
	 */
	private int retryCount=1;
	private int maxRetry =2;
	
	/**
	 * True once a cashier screen has been launched, so the next onResume checks the payment. It is
	 * cleared when the check reports state "8", and then the confirm request is sent.
	 */
	private boolean buyFlag = false;
	
	// Shows or hides the tip text together with its panel
	static void showTip(NFCPayElecActivity activity, boolean show) {
		int visibility;
		if (show) {
			visibility = View.VISIBLE;
			activity.tipText.setVisibility(visibility);
			activity.tipText.setText(activity.tipMessage);
		} else {
			visibility = View.GONE;
			activity.tipText.setVisibility(visibility);
		}
		activity.tipPanel.setVisibility(visibility);
	}
	
	/**
	 * Static entry point that forwards to the private showMessage.
	 */
	static void showMessageFor(NFCPayElecActivity activity, String val) {
		activity.showMessage(val);
	}
	
	/**
	 * Re-enables foreground dispatch, so taps while this screen is visible come back to this
	 * activity through onNewIntent instead of going to other NFC apps. It then refreshes the title
	 * and status text, and resumes the payment check if a cashier screen was opened.
	 */
	protected void onResume(){
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, this.nfcPendingIntent, CardManager.FILTERS,
					CardManager.TECHLISTS);
		}

		// Picks one of three labels: no adapter, adapter enabled, or adapter disabled. The label
		// is appended after the app name and "  --  " to form the title.
		String status = resources.getString(nfcAdapter == null ? R.string.nfc_unavailable
				: (nfcAdapter.isEnabled() ? R.string.nfc_enabled
						: R.string.nfc_disabled));
		StringBuilder title = new StringBuilder(resources.getString(R.string.app_name_unify_pay_elec));
		title.append("  --  ");
		title.append(status);
		setTitle(title);
		statusText.setText(status);
		System.out.println("=================onResume====================buyFlag:"
						+ this.buyFlag);
		// Only runs after a cashier screen was started from OnResultStr. Without buyFlag, an
		// ordinary resume would query a payment that was never made.
		if (this.buyFlag) {
			System.out.println("===================isTestMode:" + BaseApplication.testMode);

			infoPanel.setVisibility(View.INVISIBLE);
			
			if (BaseApplication.testMode) {
				// The key passed here is consNo + "-" + orderNo, the same string sent as
				// payOrderNo in requestUmsPay. For example "123" and "456" give "123-456".
				this.queryUmsPayData(this.consNo + "-" + this.orderNo, "");
			} else {
				try {
					if (Utils.b != null) {
						String payResult = Utils.b;
						UmsPayXmlParse umsP = new UmsPayXmlParse();
						try {
							Umspay o = umsP.parseUmspay(payResult);
							if ("0000".equals(o.getUmsMerId())) {
								showMessage("支付成功：" + o.getUmsMerId() + ">" + o.getUmsSign() + "\n");
								o.getUmsOrderNo();
								stepProgress.setProgress(2);
								this.queryUmsPayData(
										this.consNo + "-" + this.orderNo, "");
							} else {
								showMessage("订单查询中，请稍后...");
								this.queryUmsPayData(
										this.consNo + "-" + this.orderNo, "");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showMessage("支付失败，购电失败。");
							setStatusFace("cry");
						}
						Utils.b = null;
					} else {
						// back from the web cashier, which leaves no result: the order is queried
						this.queryUmsPayData(this.consNo + "-" + this.orderNo, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("===card===Utils.getPayResult  error======");
				}
			}
		}
		super.onResume();
	};
	
	/**
	 * Builds the retry-or-abandon dialog for a failed network step. type is the failed channel,
	 * handed to both button listeners so they know which request to repeat or drop.
	 */
	private Dialog createRetryDialog(final int type) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("当前网络状态不稳定，请选择重试还是放弃本次操作")
				.setPositiveButton("重试", new NFCPayElecActivityClosure7(this, type))
				.setNegativeButton("放弃", new NFCPayElecActivityClosure6(this, type)).create();
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		
		if(confirmButton==v){
			// Blank input or text that Double cannot parse gives the same toast, and the method
			// returns without building an order.
			String inputAmount = ""+amountEdit.getText().toString().trim();
			if(inputAmount.equals("")){
				 Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
				 return;
			}
			double inputDouble;
			try{
				inputDouble = Double.parseDouble(inputAmount);
			}catch(NumberFormatException e){
				Toast.makeText(this, "请输入缴费金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// Converts the entry to whole cents. The small epsilon protects against binary
			// rounding, for example 0.29*100 is 28.999999999999996, which would truncate to 28;
			// adding 0.000001 gives 29.
			int integerAmount = (int) (inputDouble*100+0.000001);
			payAmount = (new StringBuilder()).append(integerAmount).toString();
			
			// The check compares cents with cents. With minLimit 1000 and maxLimit 100000, an
			// entry of 5 (500) is rejected and the toast shows the bounds as 10.0 and 1000.0.
			if(BaseApplication.moneyLimit){
				boolean b = false;
				String amount = payAmount;
				try{
					double payPrice = Double.parseDouble(amount);
					System.out.println("compareMoneyLimit:"+payPrice+":"+minLimit+":"+maxLimit);
					if(payPrice>=minLimit&&payPrice<=maxLimit){
						b=true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if(!b){		
					StringBuilder sb = new StringBuilder("所选金额必须在");
					sb.append(minLimit/100.0).append("元和").append(maxLimit/100.0).append("元之间");
					Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// The panel and button changes below run even when requestUmsPay returns early because
			// no phone number is stored.
			requestUmsPay();

			payPanel.setVisibility(View.VISIBLE);
			resultPanel.setVisibility(View.INVISIBLE);
			payButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
		}else if(cancelButton==v || backButton==v){
			onBackPressed();
		}else if(helpButton==v){
			startActivity(new Intent(this, HelpCardActivity.class));
		}
		
	}
	
	@Override
	public void OnResultStr(String result, int channel) {
		// Server replies are routed by channel. Most failure branches fall through to the shared
		// tail that shows cancelButton; success branches return earlier, so the cancel button
		// stays hidden while the flow continues.
		super.OnResultStr(result, channel);
		String showtext ="";
		if(channel==CHANNEL_QUERY){
			UnifyBuyElecQueryResponse response = UnionPayJsonParse.parseBuyElecQueryResponse(result);
			// The field read by getBalance acts as the outer result code here, and getPayDate
			// gives the inner status.
			if("0000".equals(response.getBalance())){
				// a card file5 made only of zeros is not accepted for purchase
				boolean moneyOverFullLimit = Pattern.matches("[0]*", cardFile5);
				String statusCode = response.getPayDate();
				if("1".equals(statusCode)&&!moneyOverFullLimit){
					//正常
					orderNo = response.getTranTraceNo();
					
					consNoView.setText(UnionPayUtils.formatValue(response.getMeterNo(), "F", ""));
					userName = response.getTradeNo();
					userNameView.setText(UnionPayUtils.formatValue(userName, " ", ""));
					lastAmountView.setText(response.getOrderNo()+" 元");
					prevReadingView.setText(UnionPayUtils.formatValue(response.getPayTime(), "F", ""));
					buyCountView.setText(response.getPayAmount()+" 次");
					limitView.setText(response.getConsNo()+" 元");
					
					orgNo = response.getUserName();
					batchNo = response.getAddress();
					consNo = response.getMeterNo();
					meterId = response.getPayTime();
					address = response.getStatus();
					receiptNo = response.getCode();
					
					new StringBuilder("客户编号：").append(UnionPayUtils.formatValue(response.getMeterNo(), "F", ""))
							.append("\n客户名称：").append(UnionPayUtils.formatValue(response.getTradeNo(), " ", ""))
							.append("\n").toString();
					
					statusIcon.setImageResource(R.drawable.pay_init);
					
					// Hands off to a separate thread and returns before the shared tail, so
					// cancelButton stays hidden on this path.
					new NFCPayElecActivityClosure4(this, this).start();
					return;
				}
				else if(!"0".equals(statusCode)){
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					showtext = response.getMessage()+"";
				}else{
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					if("".equals(response.getMessage())){
						showtext = "购电查询服务器返回异常";
					}else{
						showtext = response.getMessage();
					}
				}
				
			}else if("1209".equals(response.getBalance())){
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				showtext = response.getMessage();
			}else{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				showtext = ""+response.getMessage();
			}
			
			showMessage(showtext);
		}else if(channel==CHANNEL_PREPAYPAY){
			String errdesc="";
			JSONObject re = null;
			String code = "";
			try {
				re = new JSONObject(result);
				code = re.getString("code");
				errdesc = re.getString("msg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// On "0000" the order data is passed as "xml" to the cashier screen. stepProgress
			// moves to 1 and buyFlag is set so the return trip is checked.
			if (code.equals("0000")){
				String data;
				try {
					data = re.getString("data");
					
					Utils.setPackageName(this.getPackageName());
					
		            stepProgress.setProgress(1);
		            
					final BaseApplication app = (BaseApplication) getApplication();
					buyFlag=true;
		            if(BaseApplication.testMode){
						Intent intent = new Intent(this, UnifyPayElecWebActivity.class);
						intent.putExtra("xml", data);
						intent.putExtra("UMSPAY_TYPE", "0");
						this.startActivity(intent);
					}else{
						Intent intent = new Intent(this, UnifyPayElecWebActivity.class);
						intent.putExtra("UMSPAY_TYPE", "0");
						intent.putExtra("xml", data);
						this.startActivity(intent);
					}																	
					
				} catch (JSONException e) {
					showMessage("下单失败");
					e.printStackTrace();
				}
				return;
			}else if (code.equals("0002")){
				if(retryCount<maxRetry){
					requestUmsPay();
					retryCount++;
					System.out.println("re request getUmsPaydata:" + errdesc);
					return;
				}else{
					showtext = ""+errdesc;
					showMessage(showtext);
				}
			}else{
				cancelButton.setVisibility(View.VISIBLE);
				showtext = ""+errdesc;
				showMessage(showtext);
				return;
			}		
		}else if(channel==CHANNEL_PREPAYQUERYQ){
			JSONObject re = null;
			String code = "";
			try {
				re = new JSONObject(result);
				code = re.getString("code");
				re.getString("msg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A "0000" reply launches the second cashier screen with the data object as JSON text
			// and sets buyFlag for the later check.
			if (code.equals("0000")){
				try {
					JSONObject data = re.getJSONObject("data");	
					System.out.println("data:"+data);
					if(!data.equals(null)){
						
						buyFlag=true;
						Intent intent = new Intent(this, UnifyPayElecWebForMTActivity.class);
						intent.putExtra("data", data.toString());
						this.startActivity(intent);							
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}else{
				showtext = "下单失败";
				showMessage(showtext);
			}																												
		}else if(channel==CHANNEL_PREPAYQUERYQCHECK){
			String state = "";
			JSONObject re = null;
			String code = "";
			String errdesc = "";

			try {
				re = new JSONObject(result);
				code = re.getString("code");
				errdesc = re.getString("msg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Only a "0000" reply is examined further. If reading data fails, state stays "" and
			// the message branch is used.
			if (!code.equals("0000")){
				showMessage(errdesc);
			}else{
				try {
					JSONObject data = re.getJSONObject("data");
					state = data.getString("state");
					liqDate = data.getString("liqDate");
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				// Only state "8" moves on. It ends the pending-payment check, completes the step
				// bar at 3 of 3, and posts the confirm request with the stored card and order
				// values plus liqDate as bankAcctDate.
				if(state.equals("8")){
					//清楚当次支付，停止支付库存查询
					buyFlag = false;
					stepProgress.setProgress(3);						
					stepIcon.setImageResource(R.drawable.pay_ok);
					
					LinkedHashMap rvo = new LinkedHashMap<>();
					
					rvo.put("areaCode", areaCode);
					rvo.put("traceNo", "" + orderNo);
					rvo.put("batchNo", "" + batchNo);
					rvo.put("consNo", "" + consNo);
					rvo.put("rcvAmt", "" + payAmount);
					rvo.put("readCardInfo", "" + readCardInfo);
					rvo.put("cardSerialNo", "" + cardSerialNo);
					rvo.put("cardRandomNo", "" + cardRandomNo);
					rvo.put("meterID", "" + meterId);
					
					rvo.put("bankAcctDate", liqDate);
					
					requestPost(app.newPayUnifyWebservicesUrl + "getBuy2.do", rvo, CHANNEL_PREPAY2);
					return;
				} else {
					if(state.equals("6")){
						showMessage(""+errdesc);
					}else{
						showMessage(""+errdesc);
					}
				}																							
			}	
		}else if(channel == CHANNEL_PREPAY2){
			String data="";
			JSONObject responseObject = null;
			String code="";
			String errdesc="";
			try {
				responseObject = new JSONObject(result);						
				// optString returns "" for missing keys, so only a reply that is not JSON at all
				// reaches the catch. That forces code to "", which later takes the failure branch.
				code = responseObject.optString("code");
				data = responseObject.optString("data");
				errdesc = responseObject.optString("msg");
			} catch (JSONException e) {
                code = "";
                this.showMessage("销账失败");
                e.printStackTrace();
			}

			if(code.equals("0000")){
				UnifyBuyElecConfirmResponse response = UnionPayJsonParse.parseConfirmResponse(data);
				String payType = response.getOrderNo();
				// The confirm data carries its own result code, read through getOrderNo. Only
				// "0000" there leads to the card write.
				if("0000".equals(payType)){
					key1 = response.getCardNo();
					key2 = response.getWriteStatus();
					key3 = response.getPayTime();
					cardFile1 = response.getPayAmount();
					cardFile2 = response.getPayStatus();
					cardFile31 = response.getQueryTime();
					cardFile32 = response.getCustName();
					cardFile41 = response.getCustNo();
					cardFile42 = response.getElecAddr();
					cardFile5Key = response.getOrgNo();
					
					StringBuilder found = new StringBuilder();
					
					found.append("加密数1：").append(key1).append("\n");
					found.append("加密数2：").append(key2).append("\n");
					found.append("加密数3：").append(key3).append("\n");
					found.toString();
					
					showMessage("销账返回");
					
					LinkedHashMap dataMap = new LinkedHashMap<>();
					dataMap.put("SKEY1", key1);
					dataMap.put("SKEY2", key2);
					dataMap.put("SKEY3", key3);
					dataMap.put("FILE1", cardFile1);
					dataMap.put("FILE2", cardFile2);
					dataMap.put("FILE31", cardFile31);
					dataMap.put("FILE32", cardFile32);
					dataMap.put("FILE41", cardFile41);
					dataMap.put("FILE42", cardFile42);
					dataMap.put("FILE5", cardFile5Key);
					
					// Writes to nfcTag, the tag from the most recent onNewIntent. The card
					// therefore has to stay the same one read at the start. The status face and
					// message follow the boolean result.
					if (CardManager.writeCard(nfcTag, dataMap, payHandler)) {
						setStatusFace("ok");
						String errdesc2 = this.getResources().getString(R.string.nfc_write_card_ok);						
						showMessage(errdesc2);
					} else {
						setStatusFace("cry");
						String errdesc2 = this.getResources().getString(R.string.nfc_write_card_error);
						showMessage(errdesc2);
					}
					return;
					
				}else{
					showtext = response.getMessage()+"";
					showMessage(showtext);
				}

	        }else if(code.equals("0011")){
	            this.setStatusFace("ok");
	            this.showMessage(errdesc);
	        }else{
	            this.setStatusFace("cry");
				cancelButton.setVisibility(View.VISIBLE);
		    	if(!errdesc.equals("")){
					showMessage(errdesc);
	    		}else{
	    			showMessage("销账失败");
	    		}
		    	return;
			}
		}else{
			return;
		}
		
		cancelButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void OnResultErr(int channel) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		String showtext = "";
		if(channel==CHANNEL_QUERY){
			showtext = "购电查询失败，请稍后再试";
		}else if(channel==CHANNEL_PREPAYQUERYQCHECK){
			retryDialog = createRetryDialog(CHANNEL_PREPAYQUERYQCHECK);
			retryDialog.setCanceledOnTouchOutside(true);
			retryDialog.show();
			return;
		}else if(channel == CHANNEL_PREPAY2){
			showtext = "销账异常，请去我的订单中完成该订单";
		}else if(channel==CHANNEL_PREPAYPAY){
			retryDialog = createRetryDialog(CHANNEL_PREPAYPAY);
			retryDialog.setCanceledOnTouchOutside(true);
			retryDialog.show();
			return;
		}else{
			return;
		}
		showMessage(showtext);
	}

	@Override
	protected void onDestroy() {
		System.out.println("==============onDestroy==========");
		// Pairs with the registerReceiver call in onCreate, since the field is set when the
		// activity is constructed.
		if (this.statusReceiver != null) {
			unregisterReceiver(statusReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_nfc_pay_elec);
		mContext = this;
		resources = getResources();
		
		//控制选择面板
		payPanel = (RelativeLayout)findViewById(R.id.nfc_pay_panel);
		resultPanel = (RelativeLayout)findViewById(R.id.nfc_result_panel);		
		payPanel.setVisibility(View.VISIBLE);
		resultPanel.setVisibility(View.INVISIBLE);	
		
		payButton = (Button)findViewById(R.id.payButton);
		payButton.setOnClickListener(this);		
		confirmButton = (Button)findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(this);		
		queryButton = (Button)findViewById(R.id.queryButton);
		queryButton.setOnClickListener(this);		
		cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		
		helpButton = (Button)findViewById(R.id.help_button);
		helpButton.setOnClickListener(this);
		
		infoPanel = (RelativeLayout)findViewById(R.id.nfc_info_panel);
		
		payButton.setVisibility(View.INVISIBLE);
		infoPanel.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		
		//status
		statusButton = (Button)findViewById(R.id.face_ico);
		this.setStatusFace("smile");
		
		refreshButton = (Button)findViewById(R.id.refresh_button);
		refreshButton.setTag(Integer.valueOf(5));
		refreshButton.setOnClickListener(this);
		
		amountEdit = (EditText)findViewById(R.id.amount);
		amountEdit.addTextChangedListener(new NFCPayElecActivityClosure3(this));
		
		statusText = (TextView)findViewById(R.id.nfc_status);
		
		ImageView statusImage = (ImageView)findViewById(R.id.statusImage);
		statusIcon = (ImageView)findViewById(R.id.status_ico);
		stepIcon = (ImageView)findViewById(R.id.step_ico);		
		ImageView serverIcon = (ImageView)findViewById(R.id.server_ico);
		
		cardProgress = (ProgressBar)findViewById(R.id.card_prg);
		// Step bar runs from 0 to 3: 1 after the order is placed, 2 after a reported payment
		// success, 3 after the state "8" check.
		cardProgress.setMax(50);
		networkProgress = (ProgressBar)findViewById(R.id.network_prg);
		networkProgress.setMax(100);
		stepProgress = (ProgressBar)findViewById(R.id.step_prg);
		stepProgress.setMax(3);

		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(0);
		
		backButton = (Button)findViewById(R.id.company_button);
		backButton.setOnClickListener(this);
		
		//message
		messageText = (TextView)findViewById(R.id.message);

		consNoView = (TextView)findViewById(R.id.consNo);
		consNoView.setText("");
		userNameView = (TextView)findViewById(R.id.userName);
		userNameView.setText("");
		lastAmountView = (TextView)findViewById(R.id.lastAmount);
		lastAmountView.setText("");
		prevReadingView = (TextView)findViewById(R.id.prevReading);
		prevReadingView.setText("");
		buyCountView = (TextView)findViewById(R.id.buyCount);
		buyCountView.setText("");
		limitView = (TextView)findViewById(R.id.limit);
		limitView.setText("");
		

		detailLabelA = (TextView)findViewById(R.id.amountLabel);
		detailLabelB = (TextView)findViewById(R.id.moneyLabel);
		tipText = (TextView)findViewById(R.id.tip_text);
		tipPanel = (RelativeLayout)findViewById(R.id.nfc_tip_text_panel);
		
		// Must run after backButton is bound above, because loadAreaSettings writes the area name
		// into its label.
		loadAreaSettings();

		// Area changes are announced with this action and handled by statusReceiver, which
		// onDestroy unregisters.
		IntentFilter statusIntentFilter = new IntentFilter("CHANGE_UNIFY_AREACODE");
		registerReceiver(statusReceiver, statusIntentFilter);		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter == null) {
			Toast.makeText(this, "NFC is not available", Toast.LENGTH_LONG).show();
		}
		// SINGLE_TOP delivers later taps to this instance through onNewIntent. FLAG_MUTABLE lets
		// the NFC system add the tag extra to the intent.
		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NFCPayElecActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		// Handles a launch caused by a tag tap. A launch without a tag goes through readCard like
		// any tap, and nothing more happens if it yields no usable map.
		onNewIntent(getIntent());
	}	
	
	
	final void loadAreaSettings() {
		// Mode 0 is MODE_PRIVATE. The same preferences supply "phonenum" for the order and query
		// requests.
		this.sp = this.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 0);
		this.areaCode = sp.getString("areacodetype", "");
		this.areaList.clear();
		this.areaList = AreaListUtil.getConsAreaList();
		
		// Linear search that stops at the first item whose number equals areaCode. If none
		// matches, areaName, merId and merTermId keep their previous values.
		for (int iterator = 0; iterator < this.areaList.size(); ++iterator) {
			SelectData item = (SelectData) this.areaList.get(iterator);
			if (!item.getItemNo().equals(this.areaCode)) {
				continue;
			}
			this.areaName = item.getItemName();
			this.merId = item.getItemMerId();
			this.merTermId = item.getItemMerTermId();
			Log.d("debug",
					(new StringBuilder())
							.append("cardAreaName:")
							.append(item
									.toString()).toString());
			break;
		}
		backButton.setText(this.areaName + " - 智能卡购电");
	}
	
	

	/**
	 * Builds the order request from the values stored by the card read and query steps. Sending it
	 * before a successful query leaves those fields as "".
	 */
	final void requestUmsPay() {
		LinkedHashMap rvo = new LinkedHashMap<>();
		StringBuilder sb = new StringBuilder();
		sb.append(consNo).append("-");
		sb.append(orderNo);
		rvo.put("payOrderNo", sb.toString());
		rvo.put("payAmt", payAmount);
		rvo.put("merId", merId);
		rvo.put("merTermId", merTermId);
		rvo.put("consNo", consNo);
		rvo.put("userName", userName);
		rvo.put("areaCode", areaCode);
		rvo.put("orgNo", orgNo);
		rvo.put("meterID", meterId);
		rvo.put("cardSerialNo", cardSerialNo);
		rvo.put("userType", "1");
		rvo.put("readCardInfo",
				(new StringBuilder()).append(this.readCardInfo).toString());
		sb = new StringBuilder();
		// The terminal type is the device maker and model joined by "_".
		sb.append(Build.MANUFACTURER).append("_");
		sb.append(Build.MODEL);
		rvo.put("merTermType", sb.toString());
		String phoneno = this.sp.getString("phonenum", "");
		// Without a stored phone number, only a toast is shown and no request is sent.
		if (phoneno.equals("")) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		rvo.put("loginName", phoneno);
		
		rvo.put("sn", this.terminalSn);
		rvo.put("batchNo", this.batchNo);

		rvo.put("payChannel", "1");
		sb = new StringBuilder();
		sb.append(app.umsPayWebservicesUrl);
		sb.append("getUmsPayData.do");
		// The reply comes back on CHANNEL_PREPAYPAY, where "0002" re-enters this method.
		requestPost(sb.toString(), rvo, CHANNEL_PREPAYPAY);
	}
	
	private void showMessage(String val) {
		messageText.setText((new StringBuilder()).append(val).toString());
	}
	
	/**
	 * 设置表情图标
	 * 
	 * @param state
	 */
	private void setStatusFace(String state) {
		Resources resource = this.getResources();
		Drawable drawable = null;
		// "smile" and "run" share the same drawable. Any other state sets a null background, which
		// clears the icon.
		if ("smile".equals(state)) // 待机
		{
			drawable = resource.getDrawable(R.drawable.face_run);
		} else if ("cry".equals(state)) // 故障
		{
			drawable = resource.getDrawable(R.drawable.face_error);
		} else if ("ok".equals(state)) { // 准备就绪
			drawable = resource.getDrawable(R.drawable.face_ok);
		} else if ("run".equals(state)) { // 运行中
			drawable = resource.getDrawable(R.drawable.face_run);
		}
		this.statusButton.setBackgroundDrawable(drawable);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch must be turned off before the activity leaves the foreground. It
		// pairs with the enable call in onResume.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The tag is stored before reading so that a later confirm can write to it.
		nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		
		LinkedHashMap data = CardManager.readCard(nfcTag, payHandler);
		if(data==null){
			return;
		}
		
		// All three of these keys are required. A partial read leaves the previous card values in
		// place and sends nothing.
		if(!data.containsKey("readCardInfo")||!data.containsKey("cardSerialNo")||!data.containsKey("cardRandomNo")){
			return;
		}
		this.cardSerialNo = (String) data.get("cardSerialNo");
		this.cardRandomNo = (String) data.get("cardRandomNo");
		this.readCardInfo = (String) data.get("readCardInfo");
				
		this.cardFile5 = (String) data.get("file5");
		
		this.setStatusFace("run");
		progressDialog = ProgressDialog.show(mContext, "加载中...", "请稍后...", true, true);
		LinkedHashMap rvo = new LinkedHashMap<>();
		rvo.put("areaCode", NFCPayElecActivity.this.areaCode);
        // Each file is prefixed with "" so a missing entry is sent as the text "null" instead of
        // failing.
        rvo.put("file1", "" + (String)data.get("file1"));
        rvo.put("file2", "" + (String)data.get("file2"));
        rvo.put("file3", "" + (String)data.get("file3"));
        rvo.put("file4", "" + (String)data.get("file4"));
        rvo.put("file5", "" + (String)data.get("file5"));
		rvo.put("loginName", sp.getString("phonenum", ""));
		// The reply comes back on CHANNEL_QUERY. The dialog shown above is dismissed there on
		// failure paths.
		requestPost(app.newPayUnifyWebservicesUrl + "getQuery.do", rvo, CHANNEL_QUERY);
		
		Intent BindConsintent = new Intent();
		BindConsintent.setAction(
				"CHANGE_BINDCONS_LIST");
		sendBroadcast(BindConsintent);
		
	}

	/**
	 * Distinct tags that pair each request with its handling branch in OnResultStr and
	 * OnResultErr.
	 */
	private static final int CHANNEL_QUERY = 0;
	private static final int CHANNEL_PREPAY2 = 2;
	private static final int CHANNEL_PREPAYPAY = 3;
	private static final int CHANNEL_PREPAYQUERYQCHECK = 25;
	private static final int CHANNEL_PREPAYQUERYQ = 7;
	
}
