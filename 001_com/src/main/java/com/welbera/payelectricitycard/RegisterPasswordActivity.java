/*
 * Completes registration: the user enters a password twice, and the two entries must be non-empty
 * and equal. The confirm button posts register.do with tag 1. On an outer "0000" the handler shows
 * "msg" and at once posts userlogin.do with tag 2, using the same number and the kept password. A
 * "0000" login stores the login flag and phone number and opens SettingsActivity. Tag 0 replies
 * are parsed through StateGridJsonParse, and a countdown task can relabel the confirm button.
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
import com.welbera.payelectricitycard.entity.AreaInfoHead;
import com.welbera.payelectricitycard.util.StateGridJsonParse;
import com.welbera.payelectricitycard.util.StringUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页
 * 
 */
@SuppressLint("HandlerLeak") public class RegisterPasswordActivity extends BaseCardActivity implements OnClickListener {

	private RelativeLayout rootLayout;
	private LinearLayout formLayout;
	private TextView infoView;
	private EditText passwordEditText1;
	private EditText passwordEditText2;
	
	private Button cancelButton;
	private Button nextButton;
	private Button reSendButton;
	private RelativeLayout verifyPanel;
	private LinearLayout codePanel;
	private LinearLayout backLayout;
	Button confirmButton;
	/**
	 * Countdown length in seconds, decremented by reSendwaitTask.
	 */
	int reSendWaitTime = 30;// 重发等待时间
	private String phoneNo = "";
	/**
	 * Saved on confirm so the tag 1 handler can log in right after registration without rereading
	 * the fields.
	 */
	String password = "";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@SuppressLint("WorldWriteableFiles")
	@Override
	public void OnResultStr(String resultStr, int nTgf) {
		super.OnResultStr(resultStr, nTgf);
		String loginMssage = "";
		if(nTgf == 0) {
			// The result code arrives in AreaInfoHead's area code: "1"/"01" means sent, "0" means
			// failed and "02" shows the area name as the message. Any other value shows nothing.
			AreaInfoHead areaHead = StateGridJsonParse.parseAreaInfoHead(resultStr);
			if ("1".equals(areaHead.getAreaCode()) || "01".equals(areaHead.getAreaCode())) {
				loginMssage = "验证短信发送成功";
				showToast(loginMssage);
				timerHandler.sendMessage(timerHandler.obtainMessage(TIME, "发送验证短信"));
				confirmButton.setEnabled(true);
				nextButton.setVisibility(View.VISIBLE);
				backLayout.setVisibility(View.VISIBLE);
				nextButton.setEnabled(true);
			}else if ("0".equals(areaHead.getAreaCode())) {
				loginMssage = "验证短信发送失败";
				showToast(loginMssage);
			}else if("02".equals(areaHead.getAreaCode())){
				loginMssage = areaHead.getAreaName();
				showToast(loginMssage);
			}
		}else if(nTgf == 1) {
			System.out.println("-------resultStr-----:" + resultStr);
			 try {
				JSONObject codeMap = new JSONObject(resultStr);
				// After successful registration the login request is chained straight away, so the
				// user need not log in manually.
				if (codeMap.getString("code").equals("0000")) {
					loginMssage = codeMap.getString("msg");
					Toast.makeText(RegisterPasswordActivity.this, loginMssage, Toast.LENGTH_SHORT).show();
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("loginName", phoneNo);
					params.put("passWord", password);
					String loginUrl = app.loginWebservicesUrl+"userlogin.do";
					requestPost(loginUrl, params, 2);
				}else {
					loginMssage = codeMap.getString("msg");
					Toast.makeText(RegisterPasswordActivity.this, loginMssage, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(nTgf == 2) {
			try {
				JSONObject codeMap = new JSONObject(resultStr);
				if (codeMap.getString("code").equals("0000")) {
					// These are the same preference keys the fast-login path of
					// RegisterMessageActivity writes, so both flows leave the same login state.
					editor.putBoolean("login", true);
					editor.putString("phonenum", phoneNo);
					editor.commit();
					// 跳转
					Intent intent = new Intent(RegisterPasswordActivity.this, SettingsActivity.class);
					startActivity(intent);
					finish();
				}else {
					// Registration already succeeded at this point, so a failed auto-login only
					// asks the user to log in manually.
					showToast("注册成功，请登录");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_password);
		
		Intent intent = getIntent();
		// The number comes from RegisterMessageActivity after its code check succeeded.
		phoneNo = intent.getStringExtra("phoneNo");

		rootLayout = (RelativeLayout)findViewById(R.id.root_linearLayout);
		verifyPanel = (RelativeLayout)findViewById(R.id.verifyPanel);
		formLayout = (LinearLayout)findViewById(R.id.form_linearLayout);
		codePanel = (LinearLayout)findViewById(R.id.codePanel);
		backLayout = (LinearLayout)findViewById(R.id.back_linearLayout);
		passwordEditText1 = (EditText)findViewById(R.id.password_editText1);
		passwordEditText1.setText("");
		passwordEditText2 = (EditText)findViewById(R.id.password_editText2);
		passwordEditText2.setText("");
		
		infoView = (TextView)findViewById(R.id.info_text);
		infoView.setText("");
		cancelButton = (Button)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		confirmButton  = (Button)findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);
		confirmButton.setEnabled(true);
		nextButton  = (Button)findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		reSendButton = (Button)findViewById(R.id.verify_button);
		reSendButton.setOnClickListener(this);

		sp = this.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 0);
		editor = sp.edit();
		
		rootLayout.setVisibility(View.VISIBLE);
		// INVISIBLE hides the verify and code panels but keeps their layout space, unlike GONE.
		verifyPanel.setVisibility(View.INVISIBLE);
		formLayout.setVisibility(View.VISIBLE);
		codePanel.setVisibility(View.INVISIBLE);
		
		
	}
	
	private static final int TIME = 16;
	
	/**
	 * TIME messages relabel the confirm button, not the resend button.
	 */
	Handler timerHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case TIME:
				String m = (String)msg.obj;
				confirmButton.setText(m);
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Same countdown as in RegisterMessageActivity, but from 30, and it re-enables confirm at 0.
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
				
				confirmButton.setEnabled(true);
			}
		}
	};
	
	private void showToast(String message){
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		// 显示toast
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void OnResultErr(int nTgf) {
		Toast.makeText(RegisterPasswordActivity.this, "网络不稳定，请重试", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onClick(View v) {
		if (cancelButton == v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}else if (confirmButton == v) {
			// Both entries are trimmed before the empty and equality checks.
			password = passwordEditText1.getText().toString().trim();
			String password2 = passwordEditText2.getText().toString().trim();
			
			if(password.equals("")||password2.equals("")) {
				Toast.makeText(RegisterPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			}else {
				if(password.equals(password2)) {
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("loginName", phoneNo);
					params.put("passWord", password);
					String loginUrl = app.loginWebservicesUrl+"register.do";
					requestPost(loginUrl, params, 1);
				}else {
					Toast.makeText(RegisterPasswordActivity.this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(v == nextButton){
			// This local shadows the phoneNo field, so the number sent is the text of the first
			// password field. Unlike confirm, it is not trimmed.
			String phoneNo = passwordEditText1.getText().toString();
			String checkCode = passwordEditText2.getText().toString();
			if(!"".equals(phoneNo) && !"".equals(checkCode)) {
				// The request goes out only if StringUtils.isMobileNumber accepts the text.
				if(StringUtils.isMobileNumber(phoneNo)) {
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("phoneNo", phoneNo);
					params.put("checkNo", checkCode);
					String loginUrl = app.bindConsWebservicesUrl+"checkMobileCode.do";
					// It reuses tag 1, so the reply is handled by the register.do branch of
					// OnResultStr.
					requestPost(loginUrl, params, 1);
				}else {
					showToast("手机号码格式错误");
				}
				
			}else {
				// The empty phone is reported first, otherwise the empty code. The final "" is
				// never reached, because this branch means one of the two is empty.
				showToast("".equals(phoneNo)?"手机号码必须填写":"".equals(checkCode)?"验证码必须填写":"");
			}
		}
	}
}
