/*
 * Runs a phone-number login screen that checks the number and an on-screen picture code, then asks
 * the server to text a verification code. A click on the send button validates input locally and
 * posts checkloginname.do with flag 1. The flag-1 reply either reports an error or, for code
 * "0001", posts sendMobileCode.do with flag 0. The flag-0 reply opens RegisterMessageActivity on
 * success. The phoneNo field carries the number typed at click time into both requests and the
 * next screen.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.util.Code;
import com.welbera.payelectricitycard.util.StringUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FastLoginPasswordActivity extends BaseCardActivity implements
		View.OnClickListener {

	private RelativeLayout phoneLayout, progressLayout;// 绑定
	private LinearLayout verifyLayout, bottomLayout, resendLayout;

	private EditText captchaEdit, phoneEdit;
	private TextView hintText; 
	private SharedPreferences sharedPrefs;
	private Button loginButton, registerPhoneButton;

	/**
	 * Set from the phone field on each send click and read later when the server replies; stays ""
	 * until the first click.
	 */
	String phoneNo = "";

	// 发送/重发验证短信按钮
	Button sendCodeButton;

	// 更新验证短信按钮文字的handler
	private Handler handler = new Handler() {
		// Only message 16 is acted on: its obj is the new text for the send button. Other codes
		// pass straight to the base handler.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 16) {
				sendCodeButton.setText((String) msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	ImageView captchaImage;

	@Override
	@SuppressLint("WorldWriteableFiles")
	public void OnResultStr(String result, int requestFlag) {
		super.OnResultStr(result, requestFlag);
		String errorStr = "";
		// Flag 0 is the reply to the sendMobileCode.do request made below.
		if (requestFlag == 0) {
			try {
				JSONObject returnJson = new JSONObject(result);
				// The outer "code" of "0000" only means the call went through; the SMS outcome is
				// the inner data.code. "1" or "01" means sent, "0" means failed, and "02" shows
				// the server's message. Any other inner code shows nothing.
				if (returnJson.getString("code").equals("0000")) {
					JSONObject json = (JSONObject) returnJson.get("data");
					if ("1".equals(json.getString("code"))
							|| "01".equals(json.getString("code"))) {
						showToast("验证短信发送成功");
						handler.sendMessage(handler.obtainMessage(16, "发送验证短信"));

						sendCodeButton.setEnabled(true);
						resendLayout.setVisibility(0);
						// Carries the number and fastLogin=true to the message screen; finish()
						// drops this screen so Back does not return to it.
						Intent intent = new Intent(
								FastLoginPasswordActivity.this,
								RegisterMessageActivity.class);
						intent.putExtra("phoneNo", phoneNo);
						intent.putExtra("fastLogin", true);
						startActivity(intent);
						finish();

					} else if ("0".equals(json.getString("code"))) {

						errorStr = "验证短信发送失败";
						showToast(errorStr);
					} else if ("02".equals(json.getString("code"))) {
						errorStr = json.getString("message");
						showToast(errorStr);
					}
				} else {
					errorStr = returnJson.getString("msg");
					showToast(errorStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestFlag == 1) {
			try {
				JSONObject returnJson = new JSONObject(result);
				// A "0000" reply is treated as a number with no account.
				if (returnJson.getString("code").equals("0000")) {

					errorStr = "您还未注册，请先去注册";

				} else if (returnJson.getString("code").equals("0001")) {

					// For "0001" the number is treated as registered, so the SMS request follows
					// at once with flag 0. The return skips the toast, which would otherwise show
					// an empty errorStr.
					LinkedHashMap<String, String> pairs = new LinkedHashMap<String, String>();
					pairs.put("phoneNo", phoneNo);
					pairs.put("templetid", "6230");

					requestPost(app.loginWebservicesUrl
							+ ("sendMobileCode.do"), pairs, 0);
					return;
				} else if (returnJson.getString("code").equals("0002")) {

					errorStr = returnJson.getString("msg");

				} else {
					errorStr = returnJson.getString("msg");
				}
				// Reached for every code except "0001", showing whichever errorStr the branch
				// chose.
				showToast(errorStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fast_login_password);

		// 绑定
		phoneLayout = (RelativeLayout) this
				.findViewById(R.id.bindBottomBindLayout);
		progressLayout = (RelativeLayout) this
				.findViewById(R.id.bindBottomProgressLayout);
		verifyLayout = (LinearLayout) this
				.findViewById(R.id.bindVerifyCodeLayout);
		bottomLayout = (LinearLayout) this.findViewById(R.id.bindBottomLayout);
		resendLayout = (LinearLayout) this
				.findViewById(R.id.bindResendLayout);
		phoneEdit = (EditText) this.findViewById(R.id.registerPhoneEdit);
		EditText passwordEdit = (EditText) this
				.findViewById(R.id.bindVerifyCodePasswordEdit);

		hintText = (TextView) this.findViewById(R.id.bindBottomHintText);// 提示
		hintText.setText("");

		sendCodeButton =  this
				.findViewById(R.id.bindSendVerifyCodeButton);
		sendCodeButton.setOnClickListener(this);
		sendCodeButton.setEnabled(true);

		loginButton = (Button) this.findViewById(R.id.loginButton);
		loginButton.setOnClickListener(this);

		registerPhoneButton = this
				.findViewById(R.id.registerPhoneButton);
		registerPhoneButton.setOnClickListener(this);

		captchaImage = (ImageView) this
				.findViewById(R.id.registerCaptchaImage);
		// The picture code is drawn once here; the value it shows is what onClick compares
		// against.
		captchaImage.setImageBitmap(Code.getInstance().createBitmap());
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image draws a fresh picture, so a mistyped code can be retried
				// against a new one.
				captchaImage.setImageBitmap(Code.getInstance().createBitmap());
				Code.getInstance().getCode();
				System.out.println("验证码：" + Code.getInstance().getCode());
			}
		});

		captchaEdit = (EditText) this.findViewById(R.id.registerCodeEdit);

		System.out.println("验证码：" + Code.getInstance().getCode());
		sharedPrefs = getSharedPreferences(
				"com.welbera.payelectricitycard.sharedpreferences",
				Context.MODE_PRIVATE);

		sharedPrefs.getString("phonenum", "");

		// Input and hint areas start visible and the progress area hidden.
		phoneLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.INVISIBLE);

		verifyLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Short toast centred on screen, used for every message here.
	 */
	private void showToast(String string) {
		Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Any network failure, whichever request it was, gives the same retry prompt.
	 */
	@Override
	public void OnResultErr(int requestFlag) {

		showToast("网络不稳定，请重试");
	}

	@Override
	public void onClick(View v) {

		// Checks run in this order: empty phone, then empty picture code, then a wrong code, then
		// a bad number format. The typed code is trimmed and lowercased, then compared exactly
		// with Code.getInstance().getCode(). Only when all pass is a request sent, and the return
		// skips the toast. Otherwise exactly one error toast shows.
		if (sendCodeButton == v) {// 发送验证短信 | 重发验证短信按钮

			this.phoneNo = this.phoneEdit.getText().toString().trim();

			String error = "";
			if ("".equals(phoneNo)) {
				error = "手机号码必须填写";
			} else {
				String codeStr = this.captchaEdit.getText().toString().trim()
						.toLowerCase();
				if ("".equals(codeStr)) {
					error = "图片校验必须填写";
				} else if (Code.getInstance().getCode().equals(codeStr)) {

					if (StringUtils.isMobileNumber(phoneNo)) {

						LinkedHashMap<String, String> pairs = new LinkedHashMap<String, String>();
						pairs.put("loginName", phoneNo);
						requestPost(app.loginWebservicesUrl
								+ ("checkloginname.do"), pairs, 1);

						return;
					} else {
						error = "手机号码格式错误";
					}
				} else {

					error = "图片校验码输入错误";
				}
			}

			showToast(error);

		} else if (loginButton == v) {
			;
		} else if (registerPhoneButton == v) {
			// Opens the registration screen without closing this one.
			Intent intent = new Intent(FastLoginPasswordActivity.this,
					RegisterPhoneActivity.class);
			startActivity(intent);
		}

	}

}
