/*
 * Drives the screen where the user types the SMS code, either for registration or for fast login,
 * with the mode chosen by the "fastLogin" extra. On open, a countdown keeps the resend button
 * disabled. Pressing resend posts sendMobileCode.do and restarts the countdown. The next button
 * (registration) and the confirm button (fast login) both post checkMobileCode.do, with tags 1 and
 * 2. OnResultStr branches on that tag: tag 1 success opens RegisterPasswordActivity with the phone
 * number, and tag 2 success stores the login state, registers for XG push and opens
 * SettingsActivity.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.tencent.android.tpush.XGPushManager;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册输入验证码页面
 * 短信登录输入验证码页面
 * 
 */
@SuppressLint("HandlerLeak") public class RegisterMessageActivity extends BaseCardActivity implements OnClickListener {

	private RelativeLayout rootLayout;
	private LinearLayout formLayout;
	private TextView infoView;
	private EditText inputEditText;
	private Button cancelButton;
	private Button nextButton;
	Button reSendButton;
	private LinearLayout backLayout;
	private Button confirmButton;
	/**
	 * Seconds left before resend is allowed. The task decrements before showing the value, so the
	 * first label shows 119.
	 */
	int reSendWaitTime = 120;// 重发等待时间
	/**
	 * Replaced in onCreate by the "phoneNo" extra, which is null when the extra is absent.
	 */
	private String phoneNo = "";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Set from the "fastLogin" extra. It chooses confirm over next and picks the templetid sent on
	 * resend.
	 */
	private boolean isMobileLogin = false;

	@SuppressLint("WorldWriteableFiles")
	@Override
	public void OnResultStr(String resultStr, int resultTgf) {
		super.OnResultStr(resultStr, resultTgf);
		String loginMssage = "";
		try {
			if(resultTgf == 0 ) {
				JSONObject resultMap = new JSONObject(resultStr);
				if(resultMap.getString("code").equals("0000")){
					JSONObject codeMap = (JSONObject )resultMap.get("data");
					if ("1".equals(codeMap.getString("code"))|| "01".equals(codeMap.getString("code"))) {
						loginMssage = "验证短信发送成功";
						showToast(loginMssage);
						timerHandler.sendMessage(timerHandler.obtainMessage(TIME, "发送验证短信"));
						reSendButton.setEnabled(true);
						nextButton.setVisibility(View.VISIBLE);
						backLayout.setVisibility(View.VISIBLE);
						nextButton.setEnabled(true);
					}else if("0".equals(codeMap.getString("code"))) {
						loginMssage = "验证短信发送失败";
						showToast(loginMssage);
						
					}else {
						// Other inner codes read "message" from the outer object, not from data,
						// unlike tags 1 and 2.
						loginMssage = resultMap.getString("message");
						showToast(loginMssage);
					}
				}else{
					// Outer failures carry their text in "msg", not "message".
					loginMssage = resultMap.getString("msg");
					showToast(loginMssage);
				}
			}else if(resultTgf == 1) {
				JSONObject codeMap = new JSONObject(resultStr);
				if(codeMap.getString("code").equals("0000")){
					codeMap = (JSONObject )codeMap.get("data");
					 if("1".equals(codeMap.getString("code"))|| "01".equals(codeMap.getString("code"))){
						 // The phone number is passed on so the password screen registers the same
						 // number. finish drops this screen from the back stack.
						 Intent intent = new Intent(RegisterMessageActivity.this, RegisterPasswordActivity.class);
						 intent.putExtra("phoneNo", phoneNo);
						 startActivity(intent); 
						 finish();
					 }else {
						 loginMssage = codeMap.getString("message");
						 showToast(loginMssage);
					 }
				}else {
					loginMssage = codeMap.getString("msg");
					showToast(loginMssage);
				}
				
			}else if(resultTgf == 2) {
				JSONObject codeMap = new JSONObject(resultStr);
				if(codeMap.getString("code").equals("0000")){
					codeMap = (JSONObject )codeMap.get("data");
					if ("1".equals(codeMap.getString("code"))|| "01".equals(codeMap.getString("code"))) {
						
						// 跳转
						Intent intent = new Intent(RegisterMessageActivity.this, SettingsActivity.class);
						
						// 登录状态
						editor.putBoolean("login", true);
	
						// 存储登陆号码
						editor.putString("phonenum", this.phoneNo);
						
						// commit writes before it returns, so the getString just below reads the
						// number stored here.
						editor.commit();
	
						// Putting a null phoneNo removes the key, so this yields "" and the push
						// registration below is skipped.
						String xgPhoneno = sp.getString("phonenum", "");
	
						// 信鸽注册token
						if (!xgPhoneno.equals("")) {
							// Binds Tencent XG push to the phone number as the account.
							XGPushManager.registerPush(getApplicationContext(), xgPhoneno);
							
						}
						startActivity(intent);
						finish();
						
					}else if ("0".equals(codeMap.getString("code"))||"02".equals(codeMap.getString("code"))) {
						
						loginMssage = codeMap.getString("message");
						
						showToast(loginMssage);
						
					}
				}else {
					loginMssage = codeMap.getString("msg");
					showToast(loginMssage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_input_code);
		
		Intent intent = getIntent();
		phoneNo = intent.getStringExtra("phoneNo");
		isMobileLogin = getIntent().getBooleanExtra("fastLogin", false);

		rootLayout = (RelativeLayout)findViewById(R.id.root_linearLayout);
		formLayout = (LinearLayout)findViewById(R.id.form_linearLayout);
		backLayout = (LinearLayout)findViewById(R.id.back_linearLayout);
		infoView = (TextView)findViewById(R.id.text_info);
		infoView.setText("");
		inputEditText = (EditText)findViewById(R.id.input_editText);
		inputEditText.setText("");
		cancelButton = (Button)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		nextButton  = (Button)findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		confirmButton  = (Button)findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);
		reSendButton = (Button)findViewById(R.id.resend_button);
		reSendButton.setOnClickListener(this);

		// Mode 0 is MODE_PRIVATE. The same file and keys are used by RegisterPasswordActivity.
		sp = this.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 0);
		editor = sp.edit();
		
		rootLayout.setVisibility(View.VISIBLE);
		formLayout.setVisibility(View.VISIBLE);
		
		// Only one submit button is visible. Confirm sends tag 2 (login) and next sends tag 1
		// (registration).
		if(isMobileLogin) {
			nextButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
		}else {
			nextButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
		}
		
		// Resend stays disabled until the countdown ends. post runs the first tick at once, taking
		// 120 to 119.
		reSendButton.setEnabled(false);
		// 启动计时器
		timerHandler.post(reSendwaitTask);
	}
	
	private void showToast(String message){
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		// 显示toast
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	public void OnResultErr(int nTgf) {
		Toast.makeText(RegisterMessageActivity.this, "网络不稳定，请重试", Toast.LENGTH_SHORT).show();
	}
	
	private static final int TIME = 16;
	
	/**
	 * Created with the activity on the main thread, so its messages and delayed posts run on the
	 * UI thread and may touch views. Only TIME messages change the resend label.
	 */
	Handler timerHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case TIME:
				String m = (String)msg.obj;
				reSendButton.setText(m);
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Each tick decrements the counter. While the count stays above 0 it shows the remaining
	 * seconds and reschedules itself 1000 ms later. At 0 it restores the send label and enables
	 * resend. Starting from 120 the label runs 119…1, and the button unlocks about 119 seconds
	 * after the first tick.
	 */
	Runnable reSendwaitTask = new Runnable() {
		@Override
		public void run() {
			
			reSendWaitTime--;
			
			if (reSendWaitTime > 0) {
				
				timerHandler.sendMessage(timerHandler.obtainMessage(TIME, "未收到短信 , "+reSendWaitTime+"秒后再试"));
				
				// 定时执行
				timerHandler.postDelayed(reSendwaitTask, 1000);
			}
			else {
				
				// 停止计时
				timerHandler.sendMessage(timerHandler.obtainMessage(TIME, "发送验证短信"));
				
				reSendButton.setEnabled(true);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Cancel returns RESULT_OK with an empty intent.
		if (cancelButton == v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}else if (v == nextButton) {
			String checkNo = inputEditText.getText().toString().trim();
			
			// The code is trimmed, so whitespace-only input gets the "enter code" toast instead of
			// a request.
			if(!checkNo.equals("")) {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("phoneNo", phoneNo);
				params.put("checkNo", checkNo);
				String loginUrl = app.loginWebservicesUrl+"checkMobileCode.do";
				requestPost(loginUrl, params, 1);
			}else {
				
				Toast.makeText(RegisterMessageActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
			}
		}else if (reSendButton == v) {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("phoneNo", phoneNo);
			// A different templetid is sent when the screen was opened for fast login.
			String templetId = "6083";
			if (isMobileLogin) {
				templetId = "6230";
			}
			params.put("templetid", templetId);
			String sendMsgUrl = app.loginWebservicesUrl+"sendMobileCode.do";
			requestPost(sendMsgUrl, params, 0);
			// Disabled again and the countdown restarts from 120.
			reSendButton.setEnabled(false);
			// Pending ticks are removed before the reset so that only one chain runs. Two chains
			// would count down twice per second.
			timerHandler.removeCallbacks(reSendwaitTask);
			reSendWaitTime = 120;
			timerHandler.post(reSendwaitTask);
		}else if (confirmButton == v ) {
			String checkNo = inputEditText.getText().toString().trim();
			
			if(!checkNo.equals("")) {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("phoneNo", phoneNo);
				params.put("checkNo", checkNo);
				String loginUrl = app.loginWebservicesUrl+"checkMobileCode.do";
				// Tag 2 routes the reply to the login branch of OnResultStr.
				requestPost(loginUrl, params, 2);
			}else {
				
				Toast.makeText(RegisterMessageActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
