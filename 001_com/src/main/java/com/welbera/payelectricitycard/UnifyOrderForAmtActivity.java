/*
 * Shows the owed electricity amount for an unfinished order, which arrives in the launching
 * Intent's "order" extra, and lets the user settle it by agency payment or by placing a mobile-pay
 * order. Stored login and default-account data from SharedPreferences start a chain of POST
 * requests. Each reply comes back through OnResultStr, where taskCode picks the handler. The
 * owed-amount reply fills the result panel, caches the values that onClick later sends, and starts
 * the order-state check. Two broadcast receivers reload the account list or the user data when
 * either changes, UI messages go through uiHandler, and failed requests land in OnResultErr.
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welbera.payelectricitycard.adapter.MenuAdapter;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.ble.HttpUtil;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UnfinishOrder;
import com.welbera.payelectricitycard.entity.UnifyBuyAmtConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyAmtQueryResponse;
import com.welbera.payelectricitycard.util.BindConsJsonParse;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.payelectricitycard.util.UnionPayUtils;

import com.aldano.parentcytransport.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：统一欠费查询、支付电费
 */
public class UnifyOrderForAmtActivity extends BaseCardActivity implements View.OnClickListener
{
    //滑动菜单
    private Button btnMenu;
    /**
     * Right-side slide-out menu built in onCreate; it holds the bound-account list and the search
     * box, and btnMenu toggles it open or closed.
     */
    SlidingMenu slidingMenu;
    Button btnBack;
    Button btnAgencyPay;
    TextView tvTitle;
    TextView tvSubtitle;
    Context mContext;
    ListView listView;
    MenuAdapter menuAdapter;
    SharedPreferences.Editor editor;

    /**
     * Panels are swapped by visibility: the query panel shows while a lookup runs and the result
     * panel after a successful owed-amount reply; layoutWaiting stays hidden in every path in this
     * class.
     */
    RelativeLayout layoutQuery, layoutResult;
    RelativeLayout layoutWaiting;
    private Button btnUmsPay;
    SharedPreferences sp;
    private Button btnTopBack;
    private ImageView ivResultFace;

    /**
     * Login phone, default account number and area code, read by loadUserInfo; consNo and areaCode
     * are the keys sent by queryOweAmount, and areaCode also selects the merchant in
     * resolveMerchant.
     */
    private String phoneNum = "";
    String consNo = "";
    String areaCode = "";
    /**
     * Replaced by BindConsJsonParse on every bind-list reply and handed to a fresh MenuAdapter.
     */
    ArrayList bindConsList = new ArrayList();
    RelativeLayout layoutPayFlow;

    private TextView tvConsName;
    private TextView tvAddress;
    private TextView tvOweAmount;
    private TextView tvPayableAmount;
    private TextView tvBillMonth;
    private TextView tvOrderDate;
    private TextView tvPayAmount;
    private EditText searchInput;//搜索输入框
    private Button btnAddBindCons;
    private ImageView ivStatusIcon;
    private TextView tvStatusText;
    /**
     * 未完成的订单
     */
    private UnfinishOrder unfinishOrder;
    /**
     * Values copied from the owed-amount reply and later assembled into the agency-payment and
     * mobile-pay requests in onClick; liqDate is filled instead by the order-state or wxpay status
     * reply.
     */
    private String payOrderSeq = "";
    private String consNumber = "";
    private String orgNumber = "";
    private String batchNumber = "";
    private String liqDate = "";
    //出账年月
    private String rcvblYearMonth = "";
    //欠费金额
    private String oweAmountText = "";
    /**
     * Filled from the reply's write status and sent as the records count; recordsText is rebuilt
     * only when that status is not "0".
     */
    private String itemCount = "";
    private String recordsText = "";
    /**
     * Area entries from AreaListUtil, scanned by resolveMerchant for the merchant and terminal
     * ids.
     */
    private ArrayList areaList = new ArrayList();

    /**
     * Posts msg as message code 3 on the given activity's uiHandler, the same path showMessage
     * uses.
     */
    static void postError(UnifyOrderForAmtActivity activity, String msg)
    {
        Handler handler = activity.uiHandler;
        handler.sendMessage(handler.obtainMessage(3, msg));
    }

    @Override
    protected void onDestroy()
    {
        // Matches the two registerReceiver calls in onCreate; both are unregistered before
        // super.onDestroy so the system no longer holds the activity through them.
        if(null != bindConsReceiver)
        {
            unregisterReceiver(bindConsReceiver); 
        }
        if(null != defUserReceiver)
        {
            unregisterReceiver(defUserReceiver);
        }
        super.onDestroy();
    }
    
    // 自定义广播接收者
    BroadcastReceiver bindConsReceiver = new BroadcastReceiver()
    {
        // Fires for any broadcast with action CHANGE_BINDCONS_LIST and refetches the bound list,
        // whose reply in turn reruns the owed-amount query.
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // 接收到绑定户号列表变更广播
            if (action.equals("CHANGE_BINDCONS_LIST"))
            {
                loadBindConsList();
            }
        }
    };

    // 自定义广播接收者
    BroadcastReceiver defUserReceiver = new BroadcastReceiver()
    {
        // On CHANGE_BINDCONS_DEFU it rereads the stored login and default account, so a new
        // default reruns the whole bind-list and owed-amount chain.
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // 接收默认绑定用户变更广播
            if (action.equals("CHANGE_BINDCONS_DEFU"))
            {
            	loadUserInfo();
            }
        }
    };

    /**
     * If either the phone or the default account is empty, no request is sent: only an empty
     * code-3 message and the "nobind" face are posted. Otherwise the chain starts with
     * loadBindConsList. An empty area code does not stop the chain.
     */
    @SuppressLint("WorldWriteableFiles")
	final void loadUserInfo()
    {
        sp = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",Context.MODE_PRIVATE);
        phoneNum = sp.getString("phonenum", "");
        consNo = sp.getString("defconsno", "");
        areaCode = sp.getString("defareacode", "");  
        
        if("".equals(phoneNum) || "".equals(consNo))
		{
			uiHandler.sendMessage(uiHandler.obtainMessage(3, ""));
			setResultIcon("nobind");
		}
        else
        {
        	loadBindConsList();
        }
    }

    /**
     * Requests the bound accounts for phoneNum as task 4; that reply's handler then calls
     * queryOweAmount.
     */
    final void loadBindConsList()
    {
        LinkedHashMap param = new LinkedHashMap();
        String url = RegexUtil.concat(RegexUtil.putWithEmptyBuilder(param, "loginName", phoneNum), app.loginWebservicesUrl, "getBindConsInfo.do");
        requestPost(url, param, 4);
    }

    /**
     * Sends the given account as the new default under task 29; if the request fails, OnResultErr
     * shows a message.
     */
    final void setDefaultBindCons(String consNo)
    {

        LinkedHashMap param = RegexUtil.mapOf("consNo",consNo);
        String url = RegexUtil.concat(RegexUtil.putWithEmptyBuilder(param, "loginName", phoneNum), app.loginWebservicesUrl, "setDefBindConsInfo.do");
        requestPost(url, param, 29);
    }
	
    
    /**
     * Switches to the query panel before sending, so earlier results are hidden while the request
     * runs. It then asks for the owed amount of consNo in areaCode for month rcvblYearMonth as
     * task 0.
     */
    final void queryOweAmount()
    {
    	layoutQuery.setVisibility(View.VISIBLE);
        layoutResult.setVisibility(View.INVISIBLE);
        layoutWaiting.setVisibility(View.INVISIBLE);
    	
        LinkedHashMap param = new LinkedHashMap();
        
        param.put("areaCode", areaCode);
        param.put("queryNo", consNo);
        
        String url = RegexUtil.concat(RegexUtil.putWithEmptyBuilder(param, "rcvblYM", rcvblYearMonth), app.newPayUnifyWebservicesUrl, "getOweAmt.do");
        requestPost(url, param, 0);      
    	
    }
    
    /**
     * taskCode selects which request answered: 0 owed-amount query, 2 agency payment, 3 mobile-pay
     * order, 25 order state, 4 bind list, 29 set default account.
     */
    @Override
    public void OnResultStr(String result, int taskCode)
    {
    	super.OnResultStr(result, taskCode);
        if (taskCode == 0)
        {	
        	// Outer envelope fields: code, msg, and data, which is a JSON string that is parsed
        	// again below. A body that is not JSON stops here with a code-3 message.
        	JSONObject jsonObj = null;
        	String code = "";
        	String data = "";
        	String msg = "";
        	UnifyBuyAmtQueryResponse buyAmtQueryResponse = null;
        	
			try 
			{
				jsonObj = new JSONObject(result);
				code = jsonObj.optString("code");
				data = jsonObj.optString("data");
				msg = jsonObj.optString("msg");
			} 
			catch (JSONException e) 
			{
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "欠费查询失败"));
				e.printStackTrace();
				return;
			}
        	
			// The icon changes as soon as the body parses, before the code check, so an error
			// reply also shows it.
			ivStatusIcon.setImageResource(R.drawable.icon_hand);
			if(code.equals("0000"))
            {
            	buyAmtQueryResponse = UnionPayJsonParse.parseBuyAmtQueryResponse(data);
            	// Success needs two checks: an outer code of "0000" and a parsed getOrderNo() of
            	// "0000". If either fails, only a message is shown and the query panel stays up.
            	if("0000".equals(buyAmtQueryResponse.getOrderNo()))
            	{
            		// Both branches fill the same fields. This one (write status not "0") rebuilds
            		// recordsText and shows the owed amount in red. The "0" branch shows the
            		// payable amount in green and keeps the earlier recordsText.
            		if(!"0".equals(buyAmtQueryResponse.getWriteStatus()))
            		{
            			oweAmountText = buyAmtQueryResponse.getOrgNo();
            			batchNumber = buyAmtQueryResponse.getPayAmount();
            			orgNumber = buyAmtQueryResponse.getPayStatus();
            			itemCount = buyAmtQueryResponse.getWriteStatus();
            			consNumber = buyAmtQueryResponse.getQueryTime();
            			payOrderSeq = buyAmtQueryResponse.getPayOrderSeq();
            			recordsText = UnionPayUtils.formatRecords("" + buyAmtQueryResponse.getRecordInfo());
            			
                    	tvConsName.setText(UnionPayUtils.formatAmountWithPad(buyAmtQueryResponse.getQueryTime(),"F",""));
                    	tvAddress.setText(UnionPayUtils.formatAmountWithPad(buyAmtQueryResponse.getCustName()," ",""));

                    	// oweAmountValue holds the number parsed from formatMoney's output;
                    	// onClick treats zero as no debt and skips the owed-amount check.
                    	oweAmountValue = Double.parseDouble(UnionPayUtils.formatMoney(buyAmtQueryResponse.getOrgNo()));
                    	tvOweAmount.setText(Html.fromHtml(RegexUtil.newBuilder("<font color=\"#ff0000\">").append(UnionPayUtils.formatMoney(buyAmtQueryResponse.getOrgNo())).append("</font> 元").toString()));
	                    tvPayableAmount.setText(UnionPayUtils.formatMoney(buyAmtQueryResponse.getCardNo())+" 元"); 
	                    tvBillMonth.setText(rcvblYearMonth);
	                    tvOrderDate.setText(buyAmtQueryResponse.getElecAddr());
	                    // The tag keeps the order's raw money string, while the text shows it
	                    // divided by 100 in double arithmetic: "5050" shows "50.5 元" and "5000"
	                    // shows "50.0 元".
	                    tvPayAmount.setTag(unfinishOrder.getOrderPayMoney());
	                    tvPayAmount.setText(Double.parseDouble(unfinishOrder.getOrderPayMoney())/100+" 元"); 
	                    
                    	layoutQuery.setVisibility(View.INVISIBLE);
	    				layoutResult.setVisibility(View.VISIBLE);
	    		        layoutWaiting.setVisibility(View.INVISIBLE);
	    		        btnAgencyPay.setVisibility(View.INVISIBLE);
	    		        layoutPayFlow.setVisibility(View.INVISIBLE);
	    		        btnBack.setVisibility(View.INVISIBLE);
	    		        tvStatusText.setText("欠费查询");
                        // Merchant and terminal ids must be resolved here, before any mobile-pay
                        // request is built in onClick.
                        resolveMerchant();
                    	// A "wxpay" order is checked on a new thread through
                    	// UnifyOrderForAmtActivityClosure7; any other channel goes to
                    	// queryUmsPayData with the order number and channel.
                    	if(unfinishOrder.getPayChannel().equals("wxpay"))
                    	{
                    		new Thread(new UnifyOrderForAmtActivityClosure7(this)).start();                    		
                    	}
                    	else
                    	{
                        	queryUmsPayData(unfinishOrder.getPayOrderNo(), unfinishOrder.getPayChannel());                    		
                    	}
            		}
            		else
            		{
            			oweAmountText = buyAmtQueryResponse.getOrgNo();
            			batchNumber = buyAmtQueryResponse.getPayAmount();
            			orgNumber = buyAmtQueryResponse.getPayStatus();
            			itemCount = buyAmtQueryResponse.getWriteStatus();
            			consNumber = buyAmtQueryResponse.getQueryTime();
            			payOrderSeq = buyAmtQueryResponse.getPayOrderSeq();

	                    tvConsName.setText(UnionPayUtils.formatAmountWithPad(buyAmtQueryResponse.getQueryTime(),"F",""));
	                    tvAddress.setText(UnionPayUtils.formatAmountWithPad(buyAmtQueryResponse.getCustName()," ",""));
                        
	                    oweAmountValue = Double.parseDouble(UnionPayUtils.formatMoney(buyAmtQueryResponse.getOrgNo()));
	                    tvOweAmount.setText(UnionPayUtils.formatMoney(buyAmtQueryResponse.getOrgNo())+" 元"); 
	                    tvPayableAmount.setText(Html.fromHtml(RegexUtil.newBuilder("<font color=\"#007B28\">").append(UnionPayUtils.formatMoney(buyAmtQueryResponse.getCardNo())).append("</font> 元").toString())); 
	                    tvBillMonth.setText(rcvblYearMonth);
	                    tvOrderDate.setText(buyAmtQueryResponse.getElecAddr());	 
	                   
	                    tvPayAmount.setTag(unfinishOrder.getOrderPayMoney());
	                    tvPayAmount.setText(Double.parseDouble(unfinishOrder.getOrderPayMoney())/100+" 元"); 
	                    
	                    layoutQuery.setVisibility(View.INVISIBLE);
	    				layoutResult.setVisibility(View.VISIBLE);
	    		        layoutWaiting.setVisibility(View.INVISIBLE);
	    		        btnAgencyPay.setVisibility(View.INVISIBLE);
	    		        layoutPayFlow.setVisibility(View.INVISIBLE);
	    		        btnBack.setVisibility(View.INVISIBLE);
	    		        tvStatusText.setText("欠费查询");
                        resolveMerchant();
                    	if(unfinishOrder.getPayChannel().equals("wxpay"))
                    	{
                    		new Thread(new UnifyOrderForAmtActivityClosure7(this)).start();                    		
                    	}
                    	else
                    	{
                        	queryUmsPayData(unfinishOrder.getPayOrderNo(), unfinishOrder.getPayChannel());                    		
                    	}
            		}
            	}
            	else
            	{
            		showMessage(buyAmtQueryResponse.getErrorMsg());
            	}
        	    
            }
            else
            {
            	showMessage(msg);
            }
        }
        else if(taskCode == 2)
        {
        	// Agency-payment reply: an outer code of "0000" and a confirm-response getPayAmount()
        	// of "0000" mean success and show the smile face; otherwise getPayOrderNo() is shown
        	// as the message and the cry face is set.
        	JSONObject jsonObj = null;
        	String code = "";
        	String data = "";
        	String msg = "";
        	
        	try 
			{
        		jsonObj = new JSONObject(result);
				code = jsonObj.optString("code");
				data = jsonObj.optString("data");
				msg = jsonObj.optString("msg");				
			}catch (JSONException e) 
			{
				uiHandler.sendMessage(uiHandler.obtainMessage(3, "代收缴费失败"));
				e.printStackTrace();
			}
			if(code.equals("0000"))
            {
				ivStatusIcon.setImageResource(R.drawable.statusicon_2);
				UnifyBuyAmtConfirmResponse buyAmtConfirmResponse = UnionPayJsonParse.parseBuyAmtConfirmResponse(data);
            	if("0000".equals(buyAmtConfirmResponse.getPayAmount()))
            	{
            		// Sent as message code 2, the only place this class uses that code.
            		uiHandler.sendMessage(uiHandler.obtainMessage(2, "缴费成功"));
            		tvStatusText.setText("缴费成功");
            		setResultIcon("smile");
            		
            	}
            	else
            	{
            		showMessage(buyAmtConfirmResponse.getPayOrderNo());
            		tvStatusText.setText("缴费失败");
            		setResultIcon("cry");
            	}
            }
            else
            {
            	showMessage(msg);   
            }
        }
        else if(taskCode == 25)
        {
        	
        	JSONObject jsonObj = null;
        	String code = "";
        	String data = "";        	
        	String msg = "";
        	// getString throws when code or msg is missing, so a reply lacking either shows a
        	// message and stops.
        	try {
				jsonObj = new JSONObject(result);
				code = jsonObj.getString("code");				
				msg = jsonObj.getString("msg");
			}catch (JSONException e) {
				showMessage(RegexUtil.joinStrings("",""));
				e.printStackTrace();
				return;
			}
					        	
        	if(code.equals("0000"))
            {
				try {
					// Both values come from the nested data object; liqDate is later sent as
					// bankAcctDate in the agency-payment records.
					data = jsonObj.getJSONObject("data").getString("state");
					liqDate = jsonObj.getJSONObject("data").getString("liqDate");
				}catch (JSONException e) {
					e.printStackTrace();
					showMessage("" + data);
					return;
				}
				// State "8" makes btnAgencyPay visible again after the owed-amount reply hid it.
				// State "6" tells the user the order is still being paid and should be handled
				// from their orders. Any other state shows msg.
				if(data.equals("8"))
				{
					btnAgencyPay.setVisibility(View.VISIBLE);
				}
				else if(data.equals("6"))
				{
					uiHandler.sendMessage(uiHandler.obtainMessage(3, "该订单正在支付中，请在我的订单中处理该订单"));
				}
				else
				{
					showMessage(msg);
					System.out.println("========state:" + data + ": + msg:"+ msg);
				}
            }
            else
            {
            	// An outer failure posts a code-3 message and sets the cry face.
            	uiHandler.sendMessage(uiHandler.obtainMessage(3, "订单查询失败"));
        		setResultIcon("cry");
            }
        	
        }
        else if(taskCode == 4)		//获取绑定列表
        {
        	JSONObject jsonObj = null;
        	// A non-"0000" code only shows msg in a toast, and queryOweAmount still runs. A body
        	// that is not JSON skips the query, but the list below is parsed and shown either way.
        	try 
			{
				jsonObj = new JSONObject(result);
				if(!jsonObj.getString("code").equals("0000"))
				{
					Toast toast = Toast.makeText(UnifyOrderForAmtActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();					
				}
				
				queryOweAmount();
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
        	
			bindConsList = BindConsJsonParse.parseConsDataList(result);		        	

			// A new MenuAdapter is built on every reply, so the menu always reflects the latest
			// parse; taps go to itemClickListener.
			listView = (ListView)findViewById(R.id.left_listview);
			menuAdapter = new MenuAdapter(UnifyOrderForAmtActivity.this, bindConsList);
			listView.setAdapter(menuAdapter);	
			listView.setOnItemClickListener(itemClickListener);
			
        }
        else if(taskCode == 3)	//手机支付下单
        {
        	try 
			{
				JSONObject jsonObj = new JSONObject(result);
				// On success the data string is passed as the "xml" extra with UMSPAY_TYPE "0" to
				// UnifyPayElecWebActivity. Otherwise msg is shown, or a fixed failure text if the
				// body does not parse.
				if(jsonObj.getString("code").equals("0000"))
				{
					Intent intent = new Intent(mContext, UnifyPayElecWebActivity.class);
					intent.putExtra("xml", jsonObj.getString("data"));
					intent.putExtra("UMSPAY_TYPE", "0");
					startActivity(intent);
				}
				else
				{
					showMessage(jsonObj.getString("msg"));
				}
			} 
			catch (JSONException e) 
			{
				showMessage("下单失败");
				e.printStackTrace();
			}
        }
        else if(taskCode == 29)	//设置默认绑定户号
        {
        	JSONObject jsonObj = null;
        	try 
			{
				jsonObj = new JSONObject(result);
				if(jsonObj.getString("code").equals("0000"))
				{
					
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}        	    	
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in the foreground.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.view_unifyorderforamt);
        mContext = UnifyOrderForAmtActivity.this;
        
        // The unfinished order is read by the owed-amount reply, by agency payment and by
        // queryWxPayStatus, so it must be supplied by the caller.
        unfinishOrder = (UnfinishOrder)(getIntent().getSerializableExtra("order"));
        
        layoutQuery = (RelativeLayout)findViewById(R.id.layout_elecquery);
        layoutQuery.setVisibility(View.VISIBLE);
        layoutResult = (RelativeLayout)findViewById(R.id.layout_elecpayagant);  
        layoutResult.setVisibility(View.INVISIBLE);
        layoutWaiting = (RelativeLayout)findViewById(R.id.layout_wait);
        layoutWaiting.setVisibility(View.INVISIBLE);
        btnAgencyPay = (Button)findViewById(R.id.btnAgencyPay);
        btnAgencyPay.setOnClickListener(this);
        btnUmsPay = (Button)findViewById(R.id.btnUMSPay);
        btnUmsPay.setOnClickListener(this);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnMenu = (Button)findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(this);

        // Agency pay starts visible; a successful owed-amount reply hides it until an order state
        // of "8" shows it again.
        btnAgencyPay.setVisibility(View.VISIBLE);
        layoutPayFlow = (RelativeLayout)findViewById(R.id.layout_payflow);
        layoutPayFlow.setVisibility(View.INVISIBLE);
        btnBack.setVisibility(View.INVISIBLE);
        
        tvPayAmount = (TextView)findViewById(R.id.tvPayAmount);    
        // The tag starts as int 0. It later holds the order's money string and then, after a
        // mobile-pay click, the amount in fen as an int; agency pay logs whichever value is
        // current via toString.
        tvPayAmount.setTag(0);
        tvPayAmount.setText("0");
        tvPayAmount.setEnabled(false);

        btnTopBack = (Button)findViewById(R.id.btn_TopBack);
        btnTopBack.setOnClickListener(this);
        ivResultFace = (ImageView)findViewById(R.id.imgResultFace);
        ivStatusIcon = (ImageView) findViewById(R.id.statusIcon);
        tvStatusText = (TextView) findViewById(R.id.statusText);
        ivStatusIcon.setImageResource(R.drawable.icon_order);
        tvStatusText.setText("欠费查询");        

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("");
        tvSubtitle = (TextView)findViewById(R.id.tvSubTitle);
        tvSubtitle.setText("");
        tvConsName = (TextView)findViewById(R.id.tvConsName);
        tvConsName.setText("");
        tvAddress = (TextView)findViewById(R.id.tvAddress);
        tvAddress.setText("");
        tvOweAmount = (TextView)findViewById(R.id.tvOweAmount);
        tvOweAmount.setText("");
        tvPayableAmount = (TextView)findViewById(R.id.tvPayableAmount);
        tvPayableAmount.setText("");
        tvBillMonth = (TextView)findViewById(R.id.tvBillMonth);
        tvBillMonth.setText("");
        tvOrderDate = (TextView)findViewById(R.id.tvOrderDate);
        tvOrderDate.setText("");
        

		// Bill month sent with every owed-amount query and shown in tvBillMonth; it is set once
		// per activity creation.
		rcvblYearMonth = UnionPayUtils.currentYearMonth();

        // Starts the request chain here, before the receivers, the menu and areaList below are set
        // up.
        loadUserInfo();
        
        //注册广播接收者
        IntentFilter filter = new IntentFilter("CHANGE_BINDCONS_LIST");
        registerReceiver(bindConsReceiver, filter);
        
        IntentFilter filter2 = new IntentFilter("CHANGE_BINDCONS_DEFU");
        registerReceiver(defUserReceiver, filter2);
        
        TextView title = (TextView)findViewById(R.id.tv_top_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout MenuLayout = (LinearLayout)inflater.inflate(R.layout.menuleft, null);
        btnAddBindCons = (Button)MenuLayout.findViewById(R.id.btnaddbindcons);
        btnAddBindCons.setOnClickListener(this);
        
        searchInput = (EditText)MenuLayout.findViewById(R.id.txtSearchInput);
        searchInput.addTextChangedListener(new UnifyOrderForAmtActivityClosure3(this));
        
        // The menu slides in from the right with a fixed 600-pixel behind width, opens by a swipe
        // anywhere on the content, and wraps the activity's content view.
        slidingMenu = new SlidingMenu(this,null,0);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setBehindWidth(600);//设置菜单宽度 
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        
        
        slidingMenu.setMenu(MenuLayout);
        
        // This rereads the same stored area code that loadUserInfo just loaded.
        this.areaList = AreaListUtil.getConsAreaList();        
        sp = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",Context.MODE_PRIVATE);
        areaCode = sp.getString("defareacode", "");   
        
   	 ivScreenHint = (ImageView) findViewById(R.id.imgScreenHint);

         //屏幕高度不超过850时隐藏提示图片
         try {
                 final Display display = getWindowManager().getDefaultDisplay();
                 @SuppressWarnings("deprecation")
				final int screenWidth = display.getWidth();
                 @SuppressWarnings("deprecation")
				final int screenHeight = display.getHeight();
                 DisplayMetrics metric = new DisplayMetrics();
                 getWindowManager().getDefaultDisplay().getMetrics(metric);
                 int density = metric.heightPixels;
                 // Compares the display's reported height in pixels: 800 hides the hint and 1280
                 // shows it; any exception hides it too.
                 if (screenHeight <= 850) {
                         ivScreenHint.setVisibility(View.GONE);
                 } else {
                         ivScreenHint.setVisibility(View.VISIBLE);
                 }
		 } catch (Exception e) {
                 e.printStackTrace();
                 ivScreenHint.setVisibility(View.GONE);
		 }
    }
	private ImageView ivScreenHint;
    
    /**
     * 根据地区代码找到商户号和终端号
     */
    private void resolveMerchant()
	{
    	// Linear scan where the first entry whose item number equals areaCode wins; with no match,
    	// merchantId and merTermId keep their previous values, which start empty.
    	for(int i=0; i<areaList.size(); i++)
        {
            if(((SelectData)areaList.get(i)).getItemNo().equals(areaCode))
            {
                merchantId = ((SelectData)areaList.get(i)).getItemMerId();
                merTermId = ((SelectData)areaList.get(i)).getItemMerTermId();
                Log.d("debug", RegexUtil.newBuilder("cardAreaName:").append(((SelectData)areaList.get(i)).toString()).toString());
                break;
            }
        }
	}

    /**
     * All user-facing failure text in this class goes through message code 3 on uiHandler.
     */
    private void showMessage(String msg)
    {
    	uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
    }
 
    /**
     * Unknown types leave drawable null, which clears the result face instead of keeping the old
     * one.
     */
    private void setResultIcon(String type)
    {
    	Resources res = getResources();
    	Drawable drawable = null;
    	if("smile".equals(type))
    	{
    		drawable = res.getDrawable(R.drawable.statusicon_smile);
    	}
    	else if("cry".equals(type))
    	{
    		drawable = res.getDrawable(R.drawable.statusicon_cry);
    	}
    	else if("nobind".equals(type))
    	{
    		drawable = res.getDrawable(R.drawable.statusicon_please);
    	}
    	
    	ivResultFace.setImageDrawable(drawable);
    }
    
	private String merchantId = "";//商户号
	private String merTermId = "";//终端号
	//最低缴费金额（分）
	private int minPayFen = 5000;
	/**
	 * Stays 0.0 until an owed-amount reply parses; while zero, the mobile-pay click enforces only
	 * the minimum amount.
	 */
	private double oweAmountValue = 0.0;
	/**
	 * Shared by every MenuAdapter list built on bind-list replies.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new UnifyOrderForAmtActivityClosure4(this);

	ArrayList pendingList = new ArrayList();

    @Override 
    public void onClick(View v)
    {
        if(btnAgencyPay == v)
        {
            // Logs the current tag, then builds the agency-payment request from the unfinished
            // order and the values cached by the owed-amount and order-state replies, sent as task
            // 2.
            UnionPayUtils.logPayAmount(tvPayAmount.getTag().toString());
            
            LinkedHashMap params = new LinkedHashMap();        
            String[] arrOrderNo = unfinishOrder.getPayOrderNo().split("-");             
        	// With exactly one dash, the part after it is used: "A-123" gives "123". Otherwise the
        	// text from index 11 onward is used, which needs at least 11 characters or substring
        	// throws.
        	params.put("tranTraceNo", arrOrderNo.length == 2 ? arrOrderNo[1] : unfinishOrder.getPayOrderNo().substring(11));
            // orderNo is assembled by the nested RegexUtil calls from areaCode, consNumber,
            // orgNumber and batchNumber and ends with the unfinished order number; those calls
            // also receive params with the keys shown.
            params.put("orderNo", RegexUtil.appendPutAndNewBuilder(RegexUtil.appendPutAndNewBuilder(RegexUtil.appendPutAndNewBuilder(RegexUtil.putAndNewBuilder(params, "areaCode", areaCode, ""), consNumber, params, "consNo", ""), orgNumber, params, "orgNo", ""), batchNumber, params, "batchNo", "").append(unfinishOrder.getPayOrderNo()).toString());
            
            // rcvAmt is the order's raw money string, not the displayed yuan text.
            params.put("rcvAmt", ""+unfinishOrder.getOrderPayMoney());
            params.put("records", RegexUtil.appendPutAndNewBuilder(RegexUtil.putAndNewBuilder(params, "bankAcctDate", liqDate, ""), itemCount, params, "count", "").append(recordsText).toString());
            
            String url = RegexUtil.concat(new StringBuilder(), app.newPayUnifyWebservicesUrl, "getAgencyAmt.do");                 
            requestPost(url, params, 2); 
               
        	
        }
        else if(btnUmsPay == v)
        {
    		ivStatusIcon.setImageResource(R.drawable.icon_hand);
    		tvStatusText.setText("手机支付");   
        	// The yuan amount is read back from the displayed text by stripping the " 元" suffix;
        	// if nothing remains, a toast asks for an amount and the method stops.
        	String payAmount = tvPayAmount.getText().toString().replace(" 元", "");
        	Toast toast;
        	if(payAmount.equals(null) || payAmount.equals(""))
        	{
        		toast = Toast.makeText(UnifyOrderForAmtActivity.this, "请输入缴费金额", Toast.LENGTH_SHORT);		
        		toast.show();
        		return;
        	}
        	// The amount field holds yuan. Multiplying by 100 and rounding to the nearest int gives
        	// fen: "50.5" gives 5050. The tag keeps the fen value for later use.
        	tvPayAmount.setTag((int)Math.round(Double.parseDouble(payAmount)*100));
        	// payAmount now holds the fen value as a string, for example "5050" for "50.5".
        	payAmount = RegexUtil.concatInt( new StringBuilder() , (int)Math.round(Double.parseDouble(payAmount)*100), "");        	
        	        	
        	//欠费金额必须小于或等于缴费金额
        	if(oweAmountValue == 0)
        	{
        		// With no debt recorded, only the 5000-fen minimum applies: 49.99 yuan gives 4999
        		// and is refused, while 50 gives 5000 and is sent as task 3.
        		if(Integer.parseInt(payAmount) >= minPayFen)
	        	{
	        		//应用网关手机支付
	                LinkedHashMap params = new LinkedHashMap();
	                // payOrderNo is consNumber, a dash and payOrderSeq, all from the owed-amount
	                // reply; merId and merTermId come from resolveMerchant and stay empty if no
	                // area matched.
	                params.put("payOrderNo", consNumber+"-"+payOrderSeq);
	                payAmount = "" + Integer.parseInt(payAmount);
	                params.put("payAmt", payAmount);
	                params.put("merId", merchantId);  
	                String url = RegexUtil.concat(new StringBuilder(), app.umsPayWebservicesUrl, "getUmsPayData.do");
	                params.put("merTermId", merTermId);  
	                requestPost(url, params, 3);
	        	}
        		else
	        	{
        			toast = Toast.makeText(UnifyOrderForAmtActivity.this, "最低缴费50元，输入金额不能小于50元", Toast.LENGTH_LONG);		
	        		toast.show();
	        		return;
	        	}
        	}
        	else
        	{
        		// With a debt, the fen amount must be at least oweAmountText parsed as an integer
        		// and then meet the same 5000-fen minimum; parseInt throws if oweAmountText is not
        		// a plain integer.
        		if(Integer.parseInt(payAmount) >= Integer.parseInt(oweAmountText))
            	{
            		if(Integer.parseInt(payAmount) >= minPayFen)
		        	{
		        		//应用网关手机支付
		                LinkedHashMap params = new LinkedHashMap();
		                // Same request as the no-debt branch, with payOrderNo assembled through
		                // RegexUtil.appendAndPut.
		                RegexUtil.appendAndPut( new StringBuilder().append(consNumber).append("-"), payOrderSeq, params, "payOrderNo"); 	
		                params.put("payAmt", payAmount);
		                params.put("merId", merchantId);  
		                String url = RegexUtil.concat(new StringBuilder(), app.umsPayWebservicesUrl, "getUmsPayData.do");
		                params.put("merTermId", merTermId);  
		                requestPost(url, params, 3);
		        	}
		        	else
		        	{
		        		toast = Toast.makeText(UnifyOrderForAmtActivity.this, "最低缴费50元，输入金额不能小于50元", Toast.LENGTH_LONG);		
		        		toast.show();
		        		return;
		        	}			
            		
            	}
            	else
            	{
            		Toast.makeText(UnifyOrderForAmtActivity.this, "缴费金额必须大于等于欠费金额", Toast.LENGTH_SHORT).show();
            		return;
            	}
        	}
        	
        	
        }
        else if(btnBack == v)
        {
        	this.onBackPressed();
        }
        else if(btnTopBack == v)
        {
            this.onBackPressed();
        }
        else if(btnMenu == v)
        {
            // The null check guards against a click arriving before onCreate has built the menu.
            if(this.slidingMenu != null)
            {
            	slidingMenu.toggle();
            }
        }
        else if(btnAddBindCons == v)
        {
            startActivity(new Intent(mContext, BindConsAddActivity.class));
        }             
    }

	/**
	 * Receives every UI message this class posts: code 3 from showMessage, postError and the
	 * failure paths, and code 2 on agency-payment success. Field initializers run before onCreate,
	 * so it exists before any request is sent.
	 */
	Handler uiHandler = new UnifyOrderForAmtActivityClosure8(this);
	
	/**
	 * Waits for HttpUtil.postForm on the calling thread and hands any UI follow-up to
	 * runOnUiThread, so the view updates run on the UI thread whichever thread calls this.
	 */
	final void queryWxPayStatus()
	{
		List nvps = new ArrayList();     
    	NameValuePair areaCodePair = new NameValuePair("areaCode", areaCode);
		
    	String payOrderNo = unfinishOrder.getPayOrderNo();
    	NameValuePair payOrderNoPair = new NameValuePair("payOrderNo", payOrderNo);
    	
    	try{
    		// billNo is the second dash-separated part when there is one: "A-B" and "A-B-C" both
    		// give "B". With no dash, the whole number is used; payOrderNo always sends the full
    		// number.
    		String[] arrOrderNo = payOrderNo.split("-");
    		payOrderNo = (arrOrderNo.length >= 2 ? arrOrderNo[1] : payOrderNo);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	NameValuePair billNoPair = new NameValuePair("billNo", payOrderNo);
        nvps.add(areaCodePair);  
        nvps.add(payOrderNoPair);
        nvps.add(billNoPair);
    	
    	String result = HttpUtil.postForm(BaseApplication.SERVER_URL + "lanya/mdb/queryWXpayStatus.do", nvps);
    	
    	JSONObject jsonObj = null;
    	final String code;
		try {
			// Code "8" runs UnifyOrderForAmtActivityClosure5 on the UI thread and any other code
			// runs Closure6. A reply missing code or liqDate is only logged and nothing is posted.
			jsonObj = new JSONObject(result);
			code = jsonObj.getString("code");
			liqDate = jsonObj.getString("liqDate");
			runOnUiThread(code.equals("8") ? new UnifyOrderForAmtActivityClosure5(this) : new UnifyOrderForAmtActivityClosure6(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void OnResultErr(int path) {
		// Task 4 gets a centered toast and task 3 gets nothing. Every other path posts a code-3
		// message whose text depends on the path, with a generic server-failure text for any path
		// not listed.
		if (path == 4)
		{
			Toast toast = Toast.makeText(this, "获取绑定列表失败", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (path != 3)
		{
			String info = "请求服务器失败，请稍后再试 ";
			if( path == 2)
			{
				info = "销账失败，请稍后重试 ";
			}
			else if( path == 0)
			{
				info = "欠费信息查询失败，请稍后再试 ";					
			}
			else if( path == 25)
			{
				info = "订单查询失败，请稍后再试 ";
			}
			else if( path == 29)
			{
				info = "设置默认绑定用户失败";
			}
			uiHandler.sendMessage(uiHandler.obtainMessage(3, info));
		}

	}		

}
