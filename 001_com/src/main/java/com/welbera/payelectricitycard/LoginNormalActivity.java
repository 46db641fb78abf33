/*
 * Handles phone-and-password login and a phone/verification-code check, both sent through
 * requestPost and answered in OnResultStr or OnResultErr by request id (0 for login, 1 for the
 * code check). A successful login saves a login flag, the phone and the password in shared
 * preferences, registers the phone with the push service and offers to pick a purchase area. A
 * successful code check saves the phone, sends two broadcasts and resets the form. A Handler and
 * Runnable pair rewrites loginButton's text once per second while a countdown runs.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.AreaInfoHead;
import com.welbera.payelectricitycard.util.StateGridJsonParse;
import com.welbera.payelectricitycard.util.StringUtils;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginNormalActivity extends BaseCardActivity implements View.OnClickListener {

    Button loginButton;
    private Button confirmButton;
    private Button registerButton;

    private RelativeLayout normalLayout;
    private RelativeLayout smsLayout;

    private LinearLayout bottomLeftBar;
    private LinearLayout bottomRightBar;

    private EditText phoneEdit;
    private EditText passwordEdit;

    private TextView hintText;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Seconds left for the resend countdown; set to 30 after a successful bind.
     */
    int countdown = 120;

    private String phoneNumber;
    private String password;
    ArrayList areaList = new ArrayList();

    /**
     * Created on the activity's thread, so text posted here is applied on that thread; only
     * messages with what 0x10 and a String obj are handled.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0x10) {
                loginButton.setText((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 计时器
     */
    Runnable runnable = new Runnable() {

        // Each run decrements countdown and, while it is positive, shows the remaining seconds and
        // re-posts itself after one second. Starting at 120, the first run shows 119, and the run
        // that reaches 0, about 120 seconds later, restores the label and re-enables loginButton.
        public void run() {
            countdown--;
            if (countdown > 0) {
                handler.sendMessage(handler.obtainMessage(0x10, RegexUtil.concatNumber(RegexUtil.builderOf("未收到短信 , "), countdown, "秒后再试")));
                handler.postDelayed(runnable, 1000);
            } else {
                handler.sendMessage(handler.obtainMessage(0x10, "发送验证短信"));
                loginButton.setEnabled(true);
            }

        };
    };

	@Override
	public void OnResultErr(int id) {
		 // Both request ids report the same network-error toast.
		 if (id == 0 || id == 1) {
			 showToast("网络异常，请检查网络");
		 }
	}

	@Override
	public void OnResultStr(String result, int id) {
		super.OnResultStr(result, id);
		// A code of "0000" means the login succeeded; any other code shows the server's msg. A
		// reply that is not valid JSON or lacks code only prints a stack trace, with no message to
		// the user.
		if (id == 0) {
			 JSONObject data;
			try {
				data = new JSONObject(result);
				 String res_code = data.getString("code");
	             if (res_code.equals("0000")) {
	                 // 保存用户当前输入的登录名以及密码
	                 editor.putBoolean("login", true);
	                 // The saved values come from the fields filled in onClick, so they are the
	                 // trimmed inputs that were sent.
	                 editor.putString("phonenum", phoneNumber);
	                 editor.putString("password", password);
	                 editor.commit();
	 
	                 // Read back right after commit, so it equals phoneNumber, which onClick
	                 // already required to be non-empty; it is used as the push account name.
	                 String loginName = preferences.getString("phonenum", "");
	                 if (!loginName.equals("")) {
	                     XGPushManager.registerPush(getApplicationContext(), loginName);
	                 }

	                 showSetupDialog();
	 
	             } else {
	                 showToast(data.getString("msg"));
	 
	             }
			} catch (JSONException e) {
				e.printStackTrace();
			}
           
	}else if(id == 1){
		// An areaCode of "1" means the phone is bound and "0" means failure; any other value
		// produces no feedback.
		AreaInfoHead head = StateGridJsonParse.parseAreaInfoHead(result);
		if ("1".equals(head.getAreaCode())) {
			showToast("手机号码绑定成功");
			preferences = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
			editor = preferences.edit();
			
			// Stores the trimmed phone currently in the field, replacing the saved login name.
			editor.putString("phonenum", phoneEdit.getText().toString().trim());
			editor.commit();
			
			countdown = 30;
			
			Intent intent = new Intent(); 
			// Two broadcasts announce the new binding, so listeners for either action can refresh.
			intent.setAction("CHANGE_BINDCONS_DEFU");
			sendBroadcast(intent);
			Intent intent2 = new Intent(); 
			intent2.setAction("CHANGE_BINDCONS_LIST");
			sendBroadcast(intent2);
			
			// Clears the form and re-enables both buttons so another attempt can start from the
			// login layout.
			phoneEdit.setText("");
			passwordEdit.setText("");
			loginButton.setEnabled(true);
			confirmButton.setEnabled(true);
			showLoginForm();
			
		}else if ("0".equals(head.getAreaCode())) {
			showToast("手机号码验证失败");
		}
	}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);

        normalLayout = (RelativeLayout) findViewById(R.id.page_no_login);
        smsLayout = (RelativeLayout) findViewById(R.id.page_fast_login);

        bottomLeftBar = (LinearLayout) findViewById(R.id.bottomLeftBar);
        bottomRightBar = (LinearLayout) findViewById(R.id.bottomRightBar);

        phoneEdit = (EditText) findViewById(R.id.phoneNumber);
        phoneEdit.setText("");
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordEdit.setText("");

        hintText = (TextView) findViewById(R.id.hintText);
        hintText.setText("");

        // 普通登录
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        loginButton.setEnabled(true);
        // 确认
        confirmButton = (Button) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);
        // 注册按钮
        registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(this);

        showLoginForm();

        // preferences and editor are assigned only here and in the bind-success branch; the
        // login-success branch relies on this having run, which holds because requests only start
        // from clicks.
        preferences = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        
    }

    /**
     * 显示登录的界面
     */
    private void showLoginForm() {

        normalLayout.setVisibility(View.VISIBLE);
        smsLayout.setVisibility(View.INVISIBLE);

        bottomLeftBar.setVisibility(View.VISIBLE);
        bottomRightBar.setVisibility(View.VISIBLE);
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    
    /**
     * 显示设置dialog
     */
    private void showSetupDialog() {
        // Confirm fills areaList with eleven area code/name pairs and sends it to
        // SelectAreaActivity under "reselectAreaData"; cancel opens SettingsActivity instead.
        // Either way, onBackPressed then closes this screen.
        RegexUtil.dialogBuilder(this, "提示", "您已登录成功，需要先设置电卡的购电区域，是否前去设置？")
        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                RegexUtil.addArea("610100", "陕西省西安市", areaList);
                RegexUtil.addArea("610200", "陕西省铜川市", areaList);
                RegexUtil.addArea("610300", "陕西省宝鸡市", areaList);
                RegexUtil.addArea("610400", "陕西省咸阳市", areaList);
                RegexUtil.addArea("610500", "陕西省渭南市", areaList);
                RegexUtil.addArea("610600", "陕西省延安市", areaList);
                RegexUtil.addArea("610700", "陕西省汉中市", areaList);
                RegexUtil.addArea("610800", "陕西省榆林市", areaList);
                RegexUtil.addArea("610900", "陕西省安康市", areaList);
                RegexUtil.addArea("611000", "陕西省商洛市", areaList);
                RegexUtil.addArea("611100", "陕西省西咸新区", areaList);

                Intent intent = new Intent(LoginNormalActivity.this, SelectAreaActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("reselectAreaData", areaList);
                intent.putExtras(bundle);

                startActivity(intent);
                onBackPressed();
            }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(LoginNormalActivity.this, SettingsActivity.class);
                startActivity(intent);
                onBackPressed();
            }
        }).create().show();
    }
    
    @Override
    public void onClick(View v) {
    	 
        if (loginButton == v) {
            // Inputs are trimmed, then checked in order: empty phone, empty password, phone
            // format; the first failure shows its toast and stops.
            phoneNumber = phoneEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            String msg = "";
            if ("".equals(phoneNumber)) {
                msg = "手机号码必须填写";
                showToast(msg);
                return;
            } else if ("".equals(password)) {
                msg = "密码必须填写";
                showToast(msg);
                return;
            } else if (!StringUtils.isMobileNumber(phoneNumber)) {
                msg = "手机号码格式错误";
                showToast(msg);
                return;
            }
 
            // The url points at userlogin.do under app.loginWebservicesUrl and is built by
            // RegexUtil helpers that also take the password; request id 0 routes the reply to the
            // login branch of OnResultStr.
            LinkedHashMap params = new LinkedHashMap();
            params.put("loginName", phoneNumber);
            String url = RegexUtil.concatText(RegexUtil.putAndNewBuilder(params, "passWord", password), app.loginWebservicesUrl, "userlogin.do");
 
            requestPost(url, params, 0);
 
        } else if (confirmButton == v) {
            // Here the password field carries the verification code, and neither value is trimmed
            // before the checks.
            String phonenumber = phoneEdit.getText().toString();
            String code = passwordEdit.getText().toString();
            String msg = "";
            if ("".equals(phonenumber)) {
                msg = "手机号码必须填写";
                showToast(msg);
                return;
            } else if ("".equals(code)) {
                msg = "验证码必须填写";
                showToast(msg);
                return;
            } else if (!StringUtils.isMobileNumber(phonenumber)) {
                msg = "手机号码格式错误";
                showToast(msg);
                return;
            }
            
            // Posts to checkMobileCode.do under app.bindConsWebservicesUrl with id 1, so the reply
            // reaches the bind branch of OnResultStr.
            LinkedHashMap params = RegexUtil.mapOf("phoneNo", phonenumber, "checkNo", code);
            String url = RegexUtil.concatText(new StringBuilder(), app.bindConsWebservicesUrl, "checkMobileCode.do");

            requestPost(url, params, 1);

        } else if (registerButton == v) {

            Intent intent = new Intent(this, RegisterPhoneActivity.class);
            startActivity(intent);
        }

    }

}
