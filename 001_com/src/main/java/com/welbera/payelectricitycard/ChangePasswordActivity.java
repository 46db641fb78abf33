/*
 * Change-password screen. Confirm requires all three fields to be non-empty after trimming and the
 * two new entries to match. It then posts loginName, passWord and newPassWord to changeuser.do
 * through BaseCardActivity's requestPost. The JSON reply arrives in OnResultStr: code 0000 stores
 * the new password in shared preferences and closes the screen, any other code shows msg. Network
 * errors arrive in OnResultErr.
 */
package com.welbera.payelectricitycard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbera.payelectricitycard.base.BaseCardActivity;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面：extra phoneNo为登录手机号，原密码正确时服务器改为新密码
 */
public class ChangePasswordActivity extends BaseCardActivity implements View.OnClickListener {

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit1;
	private EditText newPasswordEdit2;
	private Button cancelButton;
	private Button confirmButton;
	private String phoneNo;
	/**
	 * Kept as a field because the reply callback saves it. It is set on every confirm, even when
	 * validation then fails.
	 */
	String newPassword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		phoneNo = getIntent().getStringExtra("phoneNo");
		oldPasswordEdit = (EditText) findViewById(R.id.change_password_old);
		newPasswordEdit1 = (EditText) findViewById(R.id.change_password_new1);
		newPasswordEdit2 = (EditText) findViewById(R.id.change_password_new2);
		cancelButton = (Button) findViewById(R.id.change_password_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.change_password_confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void OnResultStr(String result, int requestFlag) {
		super.OnResultStr(result, requestFlag);
		try {
			// A reply that is not JSON, or lacks code or msg, throws JSONException, which is only
			// printed, so no message is shown.
			JSONObject returnJson = new JSONObject(result);
			if (returnJson.getString("code").equals("0000")) {
				// 保存的密码(注销账号时使用)改为新密码
				SharedPreferences sp = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
				sp.edit().putString("password", newPassword).commit();
				showToast("密码修改成功");
				finish();
			} else {
				showToast(returnJson.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnResultErr(int requestFlag) {
		showToast("网络不稳定，请重试");
	}

	@Override
	public void onClick(View v) {
		if (cancelButton == v) {
			finish();
		} else if (confirmButton == v) {
			// Because of trimming, spaces around a password are never sent, and a field of only
			// spaces counts as empty.
			String oldPassword = oldPasswordEdit.getText().toString().trim();
			newPassword = newPasswordEdit1.getText().toString().trim();
			String newPassword2 = newPasswordEdit2.getText().toString().trim();
			if (oldPassword.equals("") || newPassword.equals("") || newPassword2.equals("")) {
				showToast("请输入密码");
			} else if (!newPassword.equals(newPassword2)) {
				showToast("两次输入密码不同");
			} else {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("loginName", phoneNo);
				params.put("passWord", oldPassword);
				params.put("newPassWord", newPassword);
				// Request flag 0 comes back to both callbacks, which do not check it.
				requestPost(app.loginWebservicesUrl + "changeuser.do", params, 0);
			}
		}
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
