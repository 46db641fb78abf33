/*
 * Checks the entered phone number locally, then asks the server whether it is still free (request
 * 1). If it is, it asks for a verification SMS (request 0). On success it moves to
 * RegisterMessageActivity with the number. phoneNo is set when Next is tapped and read again in
 * both replies, so the SMS goes to the number that was checked.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.util.StringUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册输入手机号页面：检查手机号未注册后发送验证短信，进入输入验证码页面
 */
public class RegisterPhoneActivity extends BaseCardActivity implements View.OnClickListener {

	private EditText phoneEdit;
	private Button cancelButton;
	private Button nextButton;
	/**
	 * Trimmed number from the last Next tap, shared by onClick and both reply branches.
	 */
	String phoneNo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		phoneEdit = (EditText) findViewById(R.id.register_phone_edit);
		cancelButton = (Button) findViewById(R.id.register_phone_cancel);
		cancelButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.register_phone_next);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void OnResultStr(String result, int requestFlag) {
		super.OnResultStr(result, requestFlag);
		try {
			JSONObject returnJson = new JSONObject(result);
			if (requestFlag == 1) {
				// checkloginname: "0000" 未注册，可以注册
				if (returnJson.getString("code").equals("0000")) {
					LinkedHashMap<String, String> pairs = new LinkedHashMap<String, String>();
					pairs.put("phoneNo", phoneNo);
					// Fixed template id sent with every SMS request.
					pairs.put("templetid", "6083");
					requestPost(app.loginWebservicesUrl + "sendMobileCode.do", pairs, 0);
				} else {
					showToast(returnJson.getString("msg"));
				}
			} else if (requestFlag == 0) {
				if (returnJson.getString("code").equals("0000")) {
					JSONObject json = returnJson.getJSONObject("data");
					// The SMS counts as sent only when the outer code is "0000" and the inner data
					// code is "1" or "01". Otherwise the inner message, or a default text, is
					// shown.
					if ("1".equals(json.getString("code")) || "01".equals(json.getString("code"))) {
						showToast("验证短信发送成功");
						Intent intent = new Intent(this, RegisterMessageActivity.class);
						intent.putExtra("phoneNo", phoneNo);
						startActivity(intent);
						// Finished so that going back from the code screen skips this page.
						finish();
					} else {
						showToast(json.optString("message", "验证短信发送失败"));
					}
				} else {
					showToast(returnJson.getString("msg"));
				}
			}
		} catch (JSONException e) {
			// An unparseable reply is only logged, and no toast is shown.
			e.printStackTrace();
		}
	}

	@Override
	public void OnResultErr(int requestFlag) {
		// The same text is shown for both request types, so a failed check and a failed SMS step
		// are not told apart.
		showToast("网络不稳定，请重试");
	}

	@Override
	public void onClick(View v) {
		if (cancelButton == v) {
			finish();
		} else if (nextButton == v) {
			phoneNo = phoneEdit.getText().toString().trim();
			// Empty input is tested before the format, so the user gets the more specific message.
			if ("".equals(phoneNo)) {
				showToast("手机号码必须填写");
			} else if (!StringUtils.isMobileNumber(phoneNo)) {
				showToast("手机号码格式错误");
			} else {
				LinkedHashMap<String, String> pairs = new LinkedHashMap<String, String>();
				pairs.put("loginName", phoneNo);
				requestPost(app.loginWebservicesUrl + "checkloginname.do", pairs, 1);
			}
		}
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
