/*
 * Moves a logged-in account to a new phone number. A code is requested for the original number,
 * and the typed code is checked locally against a hash held in Session.smsCode. Only then is
 * ChangeMobileTask sent with the login number, the new number and the code. This activity is the
 * task's ResultCallback, and onSuccess logs the user out, clears cached lists and opens
 * UmsUserMode.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.ChangeMobileTask;
import com.lanvilio.umspay.other.ResponseXmlHandler;
import com.lanvilio.umspay.other.ResultCallback;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.other.SmsCodeTask;
import com.lanvilio.umspay.util.Utils;

public class ModifyPhone extends Activity implements View.OnClickListener, ResultCallback
{

	private Button backBtn;
	private Button getCodeBtn;
	private TextView titleTxt;

	private ImageView logoImg;

	// 手机号码
	private EditText phone;
	// 校验码
	private EditText code;

	private Button btnOk;

	private TextView ori_Phone;

	String oriPhone;

	String newPhone;

	@Override
	public void onClick(View v)
	{
		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_back"))
		{
			ModifyPhone.super.onBackPressed();
		}
		else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_getmsg") && AppState.countdownStopped)
		{
			// 启动计时
			AppState.countdown.startCountdown(getCodeBtn);
			// This branch runs only while AppState.countdownStopped is true, so taps during the
			// countdown do nothing. The old code is cleared, and the request goes to the original
			// number, oriPhone, not the one being entered.
			code.setText("");
			SmsCodeTask codeTask = new SmsCodeTask(oriPhone, "01");
			codeTask.execute();
		}
		else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "ig_btn_icon12"))
		{
			// Checks run in order: number entered, number format valid, a code sent
			// (AppContext.smsCodeSent), code entered, code matches. The first failure shows a
			// toast and stops.
			newPhone = phone.getText().toString();
			if (newPhone.equals(""))
			{
				Toast.makeText(AppContext.appContext, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!MainActivity.isPhoneNumber(newPhone))
			{
				Toast toast = Toast.makeText(ModifyPhone.this, "手机号码格式有误", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (!AppContext.smsCodeSent)
			{
				Toast toast = Toast.makeText(AppContext.appContext, "请先获取最新的短信验证码", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (code.getText().toString().equals(""))
			{
				Toast.makeText(AppContext.appContext, "请输入短信验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The typed code is compared only as its Utils.hashToBase64 value against the MAC
			// stored in Session.smsCode. Session.smsCode therefore has to be set by an earlier
			// code request.
			if (!Utils.hashToBase64(code.getText().toString()).equals(Session.smsCode.getMobileMac()))
			{
				Toast toast = Toast.makeText(AppContext.appContext, "短信验证码校验错误，请重新核对短信中的6位数字验证码", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

			ChangeMobileTask changeMobileTask = new ChangeMobileTask(Session.loginData.getLoginNum(), phone.getText().toString(),
					code.getText().toString());
			// This activity is handed to the task as its ResultCallback, so the task can call
			// onSuccess below.
			changeMobileTask.callback = this;
			changeMobileTask.execute();
		}
		else
		{
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_modify_phone"));
		AppContext.appContext = this;

		RelativeLayout rl = (RelativeLayout) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_main_log"));
		backBtn = (Button) rl.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_back"));
		titleTxt = (TextView) rl.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "top_title"));
		logoImg = (ImageView) rl.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "ig_main_log1"));
		backBtn.setOnClickListener(this);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText("修改手机号码");
		logoImg.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		getCodeBtn = (Button) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_getmsg"));
		getCodeBtn.setOnClickListener(this);
		btnOk = (Button) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "ig_btn_icon12"));
		btnOk.setOnClickListener(this);
		// 原来的手机号码
		ori_Phone = (TextView) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_oraginal_phone"));
		// Masks the old number to its first three and last four characters, e.g. "13812345678"
		// becomes "138****5678". The login name needs at least four characters, and
		// Session.loginData must already be set.
		oriPhone = Session.loginData.getLoginName();
		ori_Phone.setText(oriPhone.substring(0, 3) + "****"
				+ oriPhone.substring(oriPhone.length() - 4, oriPhone.length()));
		// 新的手机号码
		phone = (EditText) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_new_phone"));
		code = (EditText) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_message"));
	}

	@Override
	public void onSuccess()
	{
		// Clears the login flag and the cached card and order lists so nothing from the old login
		// carries into UmsUserMode.
		AppContext.loggedIn = false;
		ResponseXmlHandler.cardDetails.clear();
		ResponseXmlHandler.orderInfos.clear();
		ResponseXmlHandler.orderList.clear();
		Intent intent = new Intent(this, UmsUserMode.class);
		startActivity(intent);
		// Finishes both the activity held in AppContext.currentActivity, which this screen never
		// updates, and this screen.
		AppContext.currentActivity.finish();
		ModifyPhone.this.finish();
	}
}
