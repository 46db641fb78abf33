/*
 * Runs the payment screen where an order is paid either by typing a bank card number plus phone or
 * by logging in and swiping a card. Order details come from Session.orderInfo. Cross-screen state
 * (current activity, card numbers, login flag) goes through AppContext statics. onClick validates
 * input and hands off to PanSubmitTask or LoginTask. Saved cards persist in the "localcard"
 * preferences as two comma-joined strings, loaded into static lists in onCreate and cleared in
 * onDestroy. Helper listener classes reach the private views only through the static accessor
 * methods at the bottom.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.lanvilio.umspay.other.AccountItemClickListener;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.Base64Util;
import com.lanvilio.umspay.other.CardInfo2;
import com.lanvilio.umspay.other.CardListAdapter;
import com.lanvilio.umspay.other.CardNumFocusListener;
import com.lanvilio.umspay.other.CardNumberWatcher2;
import com.lanvilio.umspay.other.ClearButtonFocusListener2;
import com.lanvilio.umspay.other.ClearTextWatcher;
import com.lanvilio.umspay.other.FocusVisibilityListener;
import com.lanvilio.umspay.other.HideInfoTask;
import com.lanvilio.umspay.other.LoginTask;
import com.lanvilio.umspay.other.PanSubmitTask;
import com.lanvilio.umspay.other.PayTypeItemClickListener;
import com.lanvilio.umspay.other.PhoneTextWatcher;
import com.lanvilio.umspay.other.RefreshListener;
import com.lanvilio.umspay.other.ResponseXmlHandler;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.other.SpacedNumberWatcher;
import com.lanvilio.umspay.swipe.SwipeCardActivity;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Utils;

import static com.lanvilio.umspay.util.Utils.rPackage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;

public class MainActivity extends Activity implements View.OnClickListener, RefreshListener{
		
	private TextView merchantText;
	private TextView moneyText;
	private TextView merNumberText;
	private TextView timeText;
	private TextView descText;
	private ImageView showHideInfoIcon;
	private LinearLayout hideInfoLayout;
	private LinearLayout swipeLoginLayout;
	private LinearLayout swipeNoLoginLayout;
	private LinearLayout nameInfoLayout;
	private LinearLayout rememberPasswordLayout;
	private RelativeLayout inputCardLayout;
	
	private EditText cardNumInput;
	private EditText phoneInput;
	private EditText loginAccountInput;
	private Button loginPasswordButton;
	private TextView loginAccountText;
	private EditText swipeCardNumberInput;
	private ImageButton changeAccountButton;
	private ImageButton supportBankButton;
	private ImageButton clickSwipeButton;
	private ImageView inputClearIcon;
	private ImageView inputClearPhoneIcon;
	private TextView forgetPasswordText;
	private TextView registText;
	private ImageButton userXxButton;
	private EditText swipeNameInput;
	private EditText idNoInput;
	

	
	/**
	 * Labels shown in the pay-type popup; index order is what PayTypeItemClickListener sees as the
	 * clicked position.
	 */
	private String[] payTypes={"银行卡号支付","刷卡支付"};
	
	
	private Button payTypeButton;
	
	private ListView localCardList;
	
	private RelativeLayout topLayout;
	private Button backButton;
	private Button homeButton;
	private Button nextStepButton;
	
	/**
	 * Full number to submit in card-input mode; when still null at next step, it is filled from
	 * the typed text or from maskedCardNumber.
	 */
	public String cardNumber;
	public String maskedCardNumber;
	
	/**
	 * True once updateCardView has run (swipe/login layouts), false after showInputCardMode;
	 * selects which validation branch next_step runs.
	 */
	private boolean isSwipeMode=false;
	private String loginLabel="登录";
	private String nextStepLabel="下一步";
	private String userName;
	private String password;
	/**
	 * Shared across instances: card numbers and their display texts, filled from preferences in
	 * onCreate, written back by saveLocalCards, emptied in onDestroy.
	 */
	public static ArrayList cardNumbers=new ArrayList();
	public static ArrayList cardTexts=new ArrayList();
	public static CardListAdapter cardAdapter;
	private CheckBox rememberCheckBox;
	/**
	 * A null address is rejected before the regex runs.
	 */
	public static boolean isEmail(String email) {  
		if (null==email) {
			return false;
		}
	  return RegexUtil.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", email);
	 }  
	/**
	 * Accepts exactly 11 characters: "1", one character from the bracket class, then nine digits,
	 * e.g. "13812345678".
	 */
	public static boolean isPhoneNumber(String num) {  
		if (null==num) {
			return false;
		}
	  return RegexUtil.matches("^(1[3,4,5,8])\\d{9}$", num);
	 } 
	 
	/**
	 * Every character must lie in U+4E00..U+9FA5; an empty string returns true because the loop
	 * never runs (next_step checks for "" first), and null throws from toCharArray.
	 */
	public static boolean isChineseName(String name){  
	       char[]ch=name.toCharArray();  
	        for(char c:ch){  
	           if(!String.valueOf(c).matches("[\u4e00-\u9fa5]")){  
	                    return false;  
	               }  
	        }  
	       return true;  
	        }  
	 /** 
	  * 根据位数校验身份证 
	  */  
	 public static boolean isIdCard(String idno){  
	     // Checks only the 18-character shape (area digits, year, month, day, then four digits or
	     // three digits plus X/x); no checksum is computed.
	     return RegexUtil.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$", idno);
	 }
	 /**
	  * Each text is Base64 encoded with NO_WRAP so no line break lands inside an entry, and
	  * followed by a comma, so ["ab","cd"] becomes "YWI=,Y2Q=,"; an empty list yields "".
	  */
	 public static String encodeCardTexts(){
			if (null==cardTexts) {
				return null;
			}
			
			StringBuffer buff=new StringBuffer();
			for (String cardTextE : (ArrayList<String>)cardTexts) {
				buff.append(Base64Util.encodeToString(cardTextE.getBytes(),android.util.Base64.NO_WRAP)+",");
			}
			
			return buff.toString();
		}
	/**
	 * Appends to the static cardTexts rather than replacing it; an empty or null string adds
	 * nothing and returns null.
	 */
	private ArrayList decodeCardTexts(String cardTextes){
		
		if ("".equals(cardTextes)||null==cardTextes) {
			return null;
		}
		
		// split drops trailing empty strings, so the trailing comma from encodeCardTexts does not
		// create an extra empty entry.
		String[] strArray=cardTextes.split(",");
				
		for (String sr : strArray) {
			String afterDecode=new String(Base64Util.decode(sr,android.util.Base64.DEFAULT));
			cardTexts.add(afterDecode);
		}
		return cardTexts;
	}
	/**
	 * Produces "a,b," for ["a","b"]; parseCardNumbers reverses this because split discards the
	 * final empty field.
	 */
	public static String joinCardNumbers(){
		
		if (null==cardNumbers) {
			return null;
		}
		
		StringBuffer buff=new StringBuffer();
		for (String cardNumberE : (ArrayList<String>)cardNumbers) {
			buff.append(cardNumberE+",");
		}
		
		return buff.toString();
	}
	/**
	 * Like decodeCardTexts, appends to the static list, and "" or null leaves it untouched and
	 * returns null.
	 */
	private ArrayList parseCardNumbers(String cardnumbers){
		
		if ("".equals(cardnumbers)||null==cardnumbers) {
			return null;
		}
		
		String[] strArray=cardnumbers.split(",");
				
		for (String sr : strArray) {
			cardNumbers.add(sr);
		}
		return cardNumbers;
	}
	public static void saveLocalCards() {
		// Uses AppContext.appContext, so it only works after some activity has set that field as
		// onCreate does.
		SharedPreferences sharedPreferences=AppContext.appContext.getSharedPreferences("localcard", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The "cardnumber" key holds the Base64 texts and "cardtext" holds the plain numbers;
		// onCreate reads them the same crossed way, so both sides must change together.
		editor.putString("cardnumber",encodeCardTexts());
		editor.putString("cardtext",joinCardNumbers());
		editor.commit();
	}
	SharedPreferences localPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(Utils.getConstantInt(rPackage, "layout", "umspay_bankpay"));
		AppContext.currentActivity=MainActivity.this;
		AppContext.appContext=MainActivity.this;
		AppContext.payMode="two";
		AppContext.activityStack.add(this);
		localPrefs=getSharedPreferences("localcard", Context.MODE_PRIVATE);
		// Restores saved cards into the static lists; a missing key gives null, which both parsers
		// treat as nothing saved.
		parseCardNumbers(localPrefs.getString("cardtext", null));
		decodeCardTexts(localPrefs.getString("cardnumber", null));
		topLayout=(RelativeLayout) this.findViewById(Utils.getConstantInt(rPackage, "id", "re_main_log"));
		backButton=(Button) topLayout.findViewById(Utils.getConstantInt(rPackage, "id", "btn_back"));
		homeButton=(Button) topLayout.findViewById(Utils.getConstantInt(rPackage, "id", "btn_home"));
		nextStepButton=(Button) this.findViewById(Utils.getConstantInt(rPackage, "id", "next_step"));
		payTypeButton=(Button) this.findViewById(Utils.getConstantInt(rPackage, "id", "sp_select_paytype"));
		payTypeButton.setPadding(23, 0, 0, 0);
		
		// Static adapter replaced on every create, so other classes using MainActivity.cardAdapter
		// see the newest instance.
		cardAdapter=new CardListAdapter(this);
		
		
		backButton.setVisibility(View.VISIBLE);
		homeButton.setVisibility(View.VISIBLE);
		
		// Saved login from the "uu_and_mm" preferences; the change_account action blanks both
		// entries.
		SharedPreferences sharedPreferences=getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE); 		
		userName = sharedPreferences.getString("uu", "");
		password = sharedPreferences.getString("mm", "");
		
		// Stored password is Base64 of an AES ciphertext; it is decoded and decrypted with a fixed
		// key, and an empty stored value is left as "". Only UnsupportedEncodingException is
		// caught, leaving the password in its encoded form.
		if (!(null==password)) {
			if (!password.equals("")) {
				try {
					password=new String(Utils.aesDecrypt(Base64Util.decode(password, android.util.Base64.DEFAULT), "012345678901234567891234".getBytes()), "UTF-8");
				
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		initViews();
		
		bindListeners();
	}
	
	/**
	 * Fills the order summary from Session.orderInfo, so that must be set before this screen
	 * opens; the remember-password box starts checked.
	 */
	protected void initViews() {
		merchantText=(TextView) this.findViewById(Utils.getConstantInt(rPackage, "id", "tv_merchant"));
		moneyText=(TextView) this.findViewById(Utils.getConstantInt(rPackage, "id", "tv_money"));
		merNumberText=(TextView) this.findViewById(Utils.getConstantInt(rPackage, "id", "tv_mernumber"));
		timeText=(TextView) this.findViewById(Utils.getConstantInt(rPackage, "id", "tv_time"));
		descText=(TextView) this.findViewById(Utils.getConstantInt(rPackage, "id", "tv_desc"));
		showHideInfoIcon=(ImageView) this.findViewById(Utils.getConstantInt(rPackage, "id", "show_hide_info"));
		hideInfoLayout=(LinearLayout) this.findViewById(Utils.getConstantInt(rPackage, "id", "hide_info"));
		inputCardLayout=(RelativeLayout) this.findViewById(Utils.getConstantInt(rPackage, "id", "input_card_layout"));
		swipeLoginLayout=(LinearLayout) this.findViewById(Utils.getConstantInt(rPackage, "id", "swip_card_login_layout"));
		swipeNoLoginLayout=(LinearLayout) this.findViewById(Utils.getConstantInt(rPackage, "id", "swip_card_nologin_layout"));
		nameInfoLayout=(LinearLayout) this.findViewById(Utils.getConstantInt(rPackage, "id", "name_info"));
		swipeNameInput=(EditText) this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_name"));
		idNoInput=(EditText) this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_idno"));
		rememberPasswordLayout=(LinearLayout) this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_remenber_password"));
		rememberCheckBox=(CheckBox) this.findViewById(Utils.getConstantInt(rPackage, "id", "remberpw_checkbox"));
		userXxButton=(ImageButton) this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_user_xx"));
		merchantText.setText(Session.orderInfo.getMerchantName());
		moneyText.setText(AppState.formatAmount(Session.orderInfo.getMerchantOrderAmt()));
		merNumberText.setText(Session.orderInfo.getMerchantOrderId());
		timeText.setText(Utils.formatDateTime(Session.orderInfo.getMerchantOrderTime()));
		descText.setText(Session.orderInfo.getMerchantOrderDesc());
		rememberCheckBox.setChecked(true);
		localCardList=(ListView)this.findViewById(Utils.getConstantInt(rPackage, "id", "local_cardnumber"));
		
		localCardList.setAdapter(cardAdapter);
		
		cardNumInput=(EditText) this.findViewById(Utils.getConstantInt(rPackage, "id", "input_card_num"));
		phoneInput=(EditText) this.findViewById(Utils.getConstantInt(rPackage, "id", "input_phone_num"));
		loginAccountInput=(EditText) this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_login_account"));
		loginPasswordButton=(Button) this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_login_password"));
		loginAccountText=(TextView) this.findViewById(Utils.getConstantInt(rPackage, "id", "login_account"));
		swipeCardNumberInput=(EditText) this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_get_card_number"));
		changeAccountButton=(ImageButton) this.findViewById(Utils.getConstantInt(rPackage, "id", "change_account"));
		supportBankButton=(ImageButton) this.findViewById(Utils.getConstantInt(rPackage, "id", "input_support_bank"));
		clickSwipeButton=(ImageButton) this.findViewById(Utils.getConstantInt(rPackage, "id", "click_swipe"));
		inputClearIcon=(ImageView)this.findViewById(Utils.getConstantInt(rPackage, "id", "input_clear"));
		inputClearPhoneIcon=(ImageView)this.findViewById(Utils.getConstantInt(rPackage, "id", "input_clear_phone"));
		forgetPasswordText=(TextView) this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_forget_password"));
		registText=(TextView) this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_regist"));
		cardNumInput.addTextChangedListener(new CardNumberWatcher2(MainActivity.this));
		
		
		// The screen always starts in card-number input mode.
		showInputCardMode();
	}
	/**
	 * All click handling routes through onClick, which tells views apart by resolved id; the
	 * account clear button starts hidden and is shown or hidden by the focus and text listeners
	 * given this activity.
	 */
	protected void bindListeners() {

		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		payTypeButton.setOnClickListener(this);
		showHideInfoIcon.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		registText.setOnClickListener(this);
		rememberPasswordLayout.setOnClickListener(this);
		userXxButton.setOnClickListener(this);
		
		
		cardNumInput.setOnFocusChangeListener(new CardNumFocusListener(MainActivity.this));
		changeAccountButton.setOnClickListener(this);
		inputClearIcon.setOnClickListener(this);
		inputClearPhoneIcon.setOnClickListener(this);
		loginPasswordButton.setOnClickListener(this);
		supportBankButton.setOnClickListener(this);
		clickSwipeButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(new PhoneTextWatcher(MainActivity.this));
		phoneInput.setOnFocusChangeListener(new FocusVisibilityListener(MainActivity.this));
		localCardList.setOnItemClickListener(new AccountItemClickListener(MainActivity.this));
		swipeCardNumberInput.addTextChangedListener(new SpacedNumberWatcher(MainActivity.this));
		loginAccountInput.addTextChangedListener(new ClearTextWatcher(MainActivity.this));
		userXxButton.setVisibility(View.GONE);
		loginAccountInput.setOnFocusChangeListener(new ClearButtonFocusListener2(MainActivity.this));
		
	}
	/**
	 * Set when the login layout is shown while logged out, so onResume redraws the swipe view
	 * after the user returns (for example from login or registration).
	 */
	boolean pendingRefresh=false;
	@Override
	public void onRefresh() {
		updateCardView();
	}
	@Override
	public void onBackPressed() {
		AppContext.showDialog(Utils.getConstantInt(rPackage, "layout", "umspay_dialog_red"), 
				"确定放弃本次支付并返回商户吗?", true, "exituser");
	}

	@Override
	public void onClick(View view) {

		// The first five checks are independent ifs; from sp_select_paytype on it is one else-if
		// chain, which works because each view has a single id.
		if (view.getId()==Utils.getConstantInt(rPackage, "id", "btn_back")) {
			this.onBackPressed();
		}
		if (view.getId()==Utils.getConstantInt(rPackage, "id", "btn_home")) {
			startActivity(AppContext.loggedIn?new Intent(MainActivity.this,UmsUser.class):new Intent(MainActivity.this,UmsUserMode.class));
		}
		if (view.getId()==Utils.getConstantInt(rPackage, "id", "show_hide_info")) {
			hideInfoLayout.setVisibility(View.VISIBLE);
			showHideInfoIcon.setVisibility(View.GONE);
			// A new Timer runs HideInfoTask after 3000 ms on the timer's own thread, not the UI
			// thread.
			new Timer().schedule(new HideInfoTask(MainActivity.this), 3000);
		}
		// Clicking the whole row toggles the checkbox so the label area also works as a hit
		// target.
		if (view.getId()==Utils.getConstantInt(rPackage, "id", "swipe_remenber_password")) {
			if (rememberCheckBox.isChecked()) {
				rememberCheckBox.setChecked(false);
			}else {
				rememberCheckBox.setChecked(true);
			}
		}
		if (view.getId()==Utils.getConstantInt(rPackage, "id", "sp_select_paytype")) {
			payTypeButton.setBackgroundResource(Utils.getConstantInt(rPackage, "drawable", "umspay_paytype_bg"));
			payTypeButton.setPadding(23,0,0,0);
			
			ListView menuListView=new ListView(this);
			menuListView.setBackgroundResource(Utils.getConstantInt(rPackage, "drawable", "umspay_select_paytype_bg"));
			ArrayAdapter<String> menuAdapter=new ArrayAdapter<String>(this,Utils.getConstantInt(rPackage, "layout", "umspay_paytype_item"),Utils.getConstantInt(rPackage, "id", "paytype_text"),payTypes);
			menuListView.setAdapter(menuAdapter);
			menuListView.setDivider(new ColorDrawable(this.getResources().getColor(Utils.getConstantInt(rPackage, "color", "umspay_text_color"))));
			menuListView.setDividerHeight(1);
			// Popup width matches the pay-type button so the list drops down flush beneath it; the
			// click listener gets the popup and the activity.
			final PopupWindow popupWindow=new PopupWindow(menuListView,payTypeButton.getWidth(),LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.showAsDropDown(payTypeButton);
			
			menuListView.setOnItemClickListener(new PayTypeItemClickListener(MainActivity.this,popupWindow));
			
		}
		
		else if (view.getId()==Utils.getConstantInt(rPackage, "id", "next_step")) {
			// Resets payMode to "two" on every submit, matching what onCreate set.
			AppContext.payMode="two";
			
			// The button text decides the flow: when it reads the login label (set by
			// updateCardView while logged out), next step performs a login instead of a payment.
			if (nextStepButton.getText().toString().trim().equals(loginLabel)) {
				String msg=null;
				String accountText=loginAccountInput.getText().toString().trim();
				// The password lives in a Button whose text is filled by the keyboard dialog
				// opened from swipe_login_password.
				String passwordText=loginPasswordButton.getText().toString().trim();
				if ("".equals(accountText)) {
					msg="请输入用户名";
				}
				else if ("".equals(passwordText)) {
					msg="请输入您的密码";
				}else if (passwordText.length()>=6){
					userName=accountText;
					password=passwordText;
					// The typed password is run through Utils.decryptToString with
					// AppState.passKey and that result is sent as the password; the plain text
					// goes along as the last argument.
					String encryptPassword=Utils.decryptToString(password.getBytes(), AppState.passKey.getBytes());
					LoginTask loginTask=new LoginTask(userName, encryptPassword, rememberCheckBox.isChecked(), passwordText);
					
					// This activity is set as callback before execute.
					loginTask.callback=this;	
					loginTask.execute();
					return;
				}else {
					msg="密码长度有误";
				}
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (!isSwipeMode) {
				
				// Spaces inserted by the card-number watcher are stripped: "6222 0212 3456 7890"
				// becomes "6222021234567890" (16 digits).
				String stringCardNumber = cardNumInput.getText().toString().trim();//银行卡号
				stringCardNumber=stringCardNumber.replace(" ", "");
				String message=null;
				if (cardNumber==null && "".equals(stringCardNumber)) {
					message="请输入您的银行卡号";
				}else {
					// A card not yet chosen clears Session.cachedCards; a text with '*' after its
					// first two characters takes maskedCardNumber as the number, otherwise the
					// typed digits are used.
					if (cardNumber==null) {
						Session.cachedCards=null;
						if (stringCardNumber.indexOf("*")>1) {
							cardNumber = maskedCardNumber;
							
							}else {
								cardNumber = stringCardNumber;
							}
					}
					
					// The 15-19 digit length check is skipped whenever maskedCardNumber is set,
					// since masked text is not a real number.
					if (maskedCardNumber==null && !(stringCardNumber.length()>=15&&stringCardNumber.length()<=19)) {
						message="银行卡号格式有误";
					}else {
						String phoneNumber = phoneInput.getText().toString().trim();//银行预留手机号
						if ("".equals(phoneNumber)) {
							message="请输入您的预留手机号码";
						}
						else {
							if (isPhoneNumber(phoneNumber)) {									
								
									
									
									String tempCardNumber=cardNumber;
									AppContext.cardNumber=tempCardNumber;
									AppContext.mobileNumber=phoneNumber;	
									
									// Card-input submit carries no config data and a false swipe
									// flag; name and id are blank.
									PanSubmitTask task=new PanSubmitTask(tempCardNumber, "", false, "", "");
									task.execute();
									
								
								return;
							}else {
								message="请输入有效的手机号码";
							}
							
						}
					}
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				return;
			}
			else {
				String nameText = swipeNameInput.getText().toString();
				String idNoText = idNoInput.getText().toString();
				// Name and id are required only while the name block is visible, which onResume
				// and updateCardView control from the login user name.
				if (nameInfoLayout.isShown()) {
					String message = null;
					if ("".equals(nameText)) {
						message = "请输入您的真实姓名";
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
						return;
					} else {
						
						if (!isChineseName(nameText)) {
							message = "您输入的真实姓名格式有误";
							Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					if ("".equals(idNoText)) {
						message = "请输入您的身份证号码";
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
						return;
					} else {
						if(!isIdCard(idNoText)){
							message = "您所输入的身份证号码格式有误";
							Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				String stringSwipeCardNumber = swipeCardNumberInput.getText().toString().trim();
				if ("".equals(stringSwipeCardNumber)) {
					String message="点击\"点击刷卡\"按钮，再刷卡";
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					return;
				}else {
					// The visible swipe field is kept in cardNumber, but what is submitted comes
					// from AppContext.primaryCard or secondaryCard.
					cardNumber=stringSwipeCardNumber;
					
					AppContext.cardNumber=AppContext.primaryCard;
					
					// With fewer than 10 card entries the primary card is submitted; from 10 on, a
					// primary card not already saved shows the limit dialog tagged "gotouser" and
					// stops, otherwise the secondary card is submitted.
					if (ResponseXmlHandler.cardDetails.size()<10) {
						PanSubmitTask psTask=new PanSubmitTask(AppContext.primaryCard, AppContext.configData, true,nameText,idNoText);
						psTask.execute();
						if (nameInfoLayout.isShown()) {
							swipeNameInput.setText("");
							idNoInput.setText("");
						}
					}else {
						if(!AppContext.isBankCardSaved(AppContext.primaryCard)){
							AppContext.showDialog(Utils.getConstantInt(rPackage, "layout", "umspay_dialog"),
									"为确保支付安全，系统已默认帮您绑卡，目前累计绑卡数量已达上限。"
									+ "欲使用该卡，请进入管理中心解绑其他银行卡。", true, "gotouser");

							return;
						}
						PanSubmitTask psTask=new PanSubmitTask(AppContext.secondaryCard, AppContext.configData, true,nameText,idNoText);
						psTask.execute();
						if (nameInfoLayout.isShown()) {
							swipeNameInput.setText("");
							idNoInput.setText("");
						}
					}
					// Cleared after either submit so the next payment needs a fresh swipe.
					swipeCardNumberInput.setText("");
				}
			}
			
		}
		
		else if (view.getId()==Utils.getConstantInt(rPackage, "id", "swipe_regist")) {
			Intent intent=new Intent(MainActivity.this,UmsRegActivity.class);
			startActivity(intent);
		}
		else if (view.getId()==Utils.getConstantInt(rPackage, "id", "swipe_forget_password")) {
			Intent intent=new Intent(MainActivity.this,UmsForGetPs.class);
			startActivity(intent);
			
		}
		else if(view.getId()==Utils.getConstantInt(rPackage, "id", "change_account")){
			
			// Switching account wipes the swipe fields, AppContext login and card state, the
			// ResponseXmlHandler lists and the saved credentials; updateCardView then shows the
			// login layout because loggedIn is now false.
			if (nameInfoLayout.isShown()) {
				swipeNameInput.setText("");
				idNoInput.setText("");
			}
			swipeCardNumberInput.setText("");
			AppContext.swipeCardNumber=null;
			AppContext.secondaryCard=null;
			AppContext.primaryCard=null;
			AppContext.loggedIn=false;
			AppContext.accountBound=false;
			ResponseXmlHandler.cardDetails.clear();
			ResponseXmlHandler.orderInfos.clear();
			ResponseXmlHandler.orderList.clear();
			SharedPreferences sharedPreferences=getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("uu", "");
			editor.putString("mm", "");
			editor.commit();
			updateCardView();
			return;
		}
		else if (view.getId()==Utils.getConstantInt(rPackage, "id", "input_clear")) {
			cardNumInput.setText("");
		}
		else if (view.getId()==Utils.getConstantInt(rPackage, "id", "swipe_login_password")) {
			// Password entry goes through a custom keyboard dialog (max length 20, hint "6-20位密码")
			// that writes into the swipe_login_password button.
			Utils.showDialog(AppContext.currentActivity, 
					this.findViewById(Utils.getConstantInt(rPackage, "id", "swipe_login_password" )), 
					Utils.getConstantInt(rPackage, "id", "swipe_login_password"), 
					20, true, null, null, "6-20位密码", 
					Utils.getConstantInt(rPackage, "style", "umspay_upomp_bypay_MyDialog"), 
					Utils.getConstantInt(rPackage, "layout", "umspay_keyboard_dialog"));
		}
		else if (view.getId()==Utils.getConstantInt(rPackage, "id", "input_support_bank")) {
			Intent intent=new Intent(MainActivity.this,SustainBankList.class);
			startActivity(intent);
		}
		else if (view.getId()==Utils.getConstantInt(rPackage, "id", "click_swipe")) {
			startSwipeCard();
		}
		else if (view.getId()==Utils.getConstantInt(rPackage, "id", "input_clear_phone")) {
			
			phoneInput.setText("");
		}
		else if (view.getId()==Utils.getConstantInt(rPackage, "id", "swipe_user_xx")) {
			loginAccountInput.setText("");
		}
	}
	@Override
	protected void onResume() {
		// Re-registers this screen in AppContext so code reaching the current activity targets it
		// again after returning to the foreground.
		Session.cachedCards=null;
		AppContext.currentActivity=MainActivity.this;
		AppContext.appContext=MainActivity.this;
		// Shows the number held in AppContext.swipeCardNumber; a null value leaves the field
		// empty.
		swipeCardNumberInput.setText(AppContext.swipeCardNumber);
		// Only redraws if the login layout was left showing while in swipe mode.
		if (isSwipeMode && pendingRefresh) {
			updateCardView();
		}
		CardInfo2 currentCard=Session.loginData;
		if (currentCard!=null) {
			// The name block is hidden when the logged-in user already has a non-empty name, and
			// shown otherwise.
			if (!"".equals(currentCard.getUserName()) && Session.loginData.getUserName()!=null) {
				nameInfoLayout.setVisibility(View.GONE);
			}else {
				nameInfoLayout.setVisibility(View.VISIBLE);
			}
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Empties the static saved-card lists so the next onCreate, which appends, does not
		// duplicate entries.
		cardTexts.clear();
		cardNumbers.clear();
		super.onDestroy();
	}
	private void showInputCardMode() {
		isSwipeMode=false;
		nextStepButton.setText(nextStepLabel);
		swipeLoginLayout.setVisibility(View.GONE);
		swipeNoLoginLayout.setVisibility(View.INVISIBLE);
		inputCardLayout.setVisibility(View.VISIBLE);
	}
	public static void showInputCardMode(MainActivity mm) {
		mm.showInputCardMode();
	}
	
	/**
	 * Always switches to swipe mode. Logged in, it masks an email or phone login as first three +
	 * "****" + last four ("13812345678" gives "138****5678") and launches the swipe screen at
	 * once. Logged out, it shows the login form, blanks both fields and sets pendingRefresh.
	 */
	private void updateCardView(){
		isSwipeMode=true;
		if (AppContext.loggedIn) {
			nextStepButton.setText(nextStepLabel);
			String account=Session.loginData.getLoginName();
			if (isEmail(account)||isPhoneNumber(account)) {
				account=account.substring(0, 3)+"****"+account.substring(account.length()-4);
				loginAccountText.setText(account);
			} else {
				loginAccountText.setText(account);
			}
			
			swipeLoginLayout.setVisibility(View.VISIBLE);
			swipeNoLoginLayout.setVisibility(View.INVISIBLE);
			inputCardLayout.setVisibility(View.GONE);
			pendingRefresh=false;
			if ("".equals(Session.loginData.getUserName())||null==Session.loginData.getUserName()) {
				nameInfoLayout.setVisibility(View.VISIBLE);
			}else {
				nameInfoLayout.setVisibility(View.GONE);
			}
			startSwipeCard();
		}else {
			pendingRefresh=true;
			nextStepButton.setText(loginLabel);
			swipeLoginLayout.setVisibility(View.GONE);
			swipeNoLoginLayout.setVisibility(View.VISIBLE);
			inputCardLayout.setVisibility(View.GONE);
			loginAccountInput.setText("");
			loginPasswordButton.setText("");
		}
		
	}
	public static void refreshSwipeMode(MainActivity mm) {
		mm.updateCardView();

	}
	/**
	 * Clears the old swiped number before opening SwipeCardActivity so a stale value is not
	 * submitted.
	 */
	private void startSwipeCard(){
		swipeCardNumberInput.setText("");
		Intent swipeIntent = new Intent(MainActivity.this,SwipeCardActivity.class);
		startActivity(swipeIntent);
	}
	private void showLocalCardList(){
		// The list appears only when the adapter exists and has at least one row; an empty list
		// stays hidden.
		if (cardAdapter!=null && cardAdapter.getCount()>0) {
			localCardList.setVisibility(View.VISIBLE);
		}
	}
	private void hideLocalCardList(){
		localCardList.setVisibility(View.GONE);
	}
	/**
	 * The static accessors below give the helper listener classes, which only hold a MainActivity,
	 * access to its private views and fields.
	 */
	public static Button getPayTypeButton(MainActivity mm) {
		return mm.payTypeButton;
	}
	public static void showCardList(MainActivity mm){
		mm.showLocalCardList();
	}
	public static void hideCardList(MainActivity mm){
		mm.hideLocalCardList();
	}
	public static String[] getPayTypes(MainActivity mm) {
		return mm.payTypes;
	}
	public static EditText getCardNumInput(MainActivity mm) {
		return mm.cardNumInput;
	}
	public static EditText getLoginAccountInput(MainActivity mm) {
		return mm.loginAccountInput;
	}
	public static EditText getPhoneInput(MainActivity mm) {
		return mm.phoneInput;
	}
	public static ImageButton getUserXxButton(MainActivity mm) {
		return mm.userXxButton;
	}
	public static ImageView getInputClearPhoneIcon(MainActivity mm) {
		return mm.inputClearPhoneIcon;
	}
	public static ImageView getInputClearIcon(MainActivity mm) {
		return mm.inputClearIcon;
	}
	public static EditText getSwipeCardNumberInput(MainActivity mm) {
		return mm.swipeCardNumberInput;
	}
	public static LinearLayout getHideInfoLayout(MainActivity mm) {
		return mm.hideInfoLayout;
	}
	public static ImageView getShowHideInfoIcon(MainActivity mm) {
		return mm.showHideInfoIcon;
	}
	
}
