/*
 * Lets a logged-in user change their password with SMS verification, for accounts whose login name
 * is a phone number. The password and SMS-code fields are buttons that open a custom keyboard
 * dialog through Utils.showDialog, and the confirm step reads their text back. Confirming
 * validates the three password fields and requires that an SMS code was requested
 * (AppContext.smsCodeSent) and that its hash matches Session.smsCode. It then runs
 * ChangePasswordTask with this activity as its ResultCallback, and onSuccess clears every field.
 * Non-phone accounts have the SMS rows hidden and get a dialog instead of the keyboard.
 */
package com.lanvilio.umspay.user.adpater;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.ChangePasswordTask;
import com.lanvilio.umspay.other.ResultCallback;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.other.SmsCodeTask;
import com.lanvilio.umspay.util.Utils;

/**
 * 修改密码
 */
@SuppressWarnings("deprecation")
public class UmsChangePs extends Activity implements OnClickListener, ResultCallback {
	private Button btn_back;
	private TextView top_title;
	private ImageView ig_main_log1;
	private Button bt_yuan;
	private Button bt_chang_xinps;
	private Button bt_chang_xinpque;
	private Button bt_huoqu;
	private Button bt_queding;
	private Button bt_duanxinma;
	private RelativeLayout re_daunxinma;
	private RelativeLayout re_shoujihao;
	/**
	 * 判断是否是手机号
	 */
	private boolean ifphone = true;
	private TextView tvshouji;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_changepassinfo"));
		AppContext.currentActivity = UmsChangePs.this;
		AppContext.appContext = UmsChangePs.this;
		// Title-bar views are looked up inside the included re_main_log layout; the back button is
		// shown and the logo hidden.
		RelativeLayout re_main = (RelativeLayout) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_main_log"));
		btn_back = (Button) re_main.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_back"));
		top_title = (TextView) re_main.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "top_title"));
		ig_main_log1 = (ImageView) re_main.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "ig_main_log1"));
		btn_back.setOnClickListener(this);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText("修改密码");
		ig_main_log1.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
		bt_yuan = (Button) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_changeps_yuan"));
		bt_yuan.setOnClickListener(this);
		bt_chang_xinps = (Button) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_chang_xinps"));
		bt_chang_xinps.setOnClickListener(this);
		bt_chang_xinpque = (Button) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_chang_xinpque"));
		bt_chang_xinpque.setOnClickListener(this);
		re_daunxinma = (RelativeLayout) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_daunxinma"));
		re_shoujihao = (RelativeLayout) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_shoujihao"));
		// 账号是否是手机号码
		ifphone = MainActivity.isPhoneNumber(Session.loginData.getLoginName());
		// The SMS-code and phone rows are shown only for phone-number accounts.
		if (ifphone == true) {
			re_daunxinma.setVisibility(View.VISIBLE);
			re_shoujihao.setVisibility(View.VISIBLE);
		} else {
			re_daunxinma.setVisibility(View.GONE);
			re_shoujihao.setVisibility(View.GONE);
		}
		bt_huoqu = (Button) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "huoqu"));
		bt_huoqu.setOnClickListener(this);
		
		bt_queding = (Button) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "queding"));
		bt_queding.setOnClickListener(this);
		
		bt_duanxinma = (Button) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "duanxinma"));
		bt_duanxinma.setOnClickListener(this);
		tvshouji = (TextView) UmsChangePs.this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tvshouji"));
		String str = Session.loginData.getLoginName();
		// Shows the login name as its first three characters, "****", then its last four, e.g.
		// "13812345678" becomes "138****5678"; a name shorter than four characters makes substring
		// throw.
		tvshouji.setText(str.substring(0, 3) + "****" + str.substring(str.length() - 4, str.length()) + "");
	}
	
	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == Utils.getConstantInt(Utils.rPackage, "id", "bt_changeps_yuan")) {
			// passwordMasked is true for the three password fields and false for the SMS field.
			// The system soft keyboard is hidden before the custom keyboard dialog opens, with 20
			// as its length argument and the "6-20" hint.
			if (ifphone) {
				AppContext.passwordMasked = true;
				((InputMethodManager) AppContext.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(bt_yuan.getWindowToken(), 0);
				Utils.showDialog(AppContext.currentActivity, findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_changeps_yuan")), Utils.getConstantInt(Utils.rPackage, "id", "bt_changeps_yuan"), 20, true, null, null, "6-20位密码", Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"), Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
			} else {
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "只有手机账号才能修改密码", false, "removedialog");
			}
		} else if (arg0.getId() == Utils.getConstantInt(Utils.rPackage, "id", "bt_chang_xinps")) {
			// Same flow as the original-password field, for the new password.
			if (ifphone) {
				AppContext.passwordMasked = true;
				((InputMethodManager) AppContext.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(bt_chang_xinps.getWindowToken(), 0);
				Utils.showDialog(AppContext.currentActivity, findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_chang_xinps")), Utils.getConstantInt(Utils.rPackage, "id", "bt_chang_xinps"), 20, true, null, null, "6-20位密码", Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"), Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
				
			} else {
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "只有手机账号才能修改密码", false, "removedialog");
			}
		} else if (arg0.getId() == Utils.getConstantInt(Utils.rPackage, "id", "bt_chang_xinpque")) {
			// Same flow again, for the confirmation of the new password.
			if (ifphone) {
				AppContext.passwordMasked = true;
				((InputMethodManager) AppContext.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(bt_chang_xinpque.getWindowToken(), 0);
				Utils.showDialog(AppContext.currentActivity, findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_chang_xinpque")), Utils.getConstantInt(Utils.rPackage, "id", "bt_chang_xinpque"), 20, true, null, null, "6-20位密码", Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"), Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
			} else {
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "只有手机账号才能修改密码", false, "removedialog");
				
			}
		} else if (arg0.getId() == Utils.getConstantInt(Utils.rPackage, "id", "huoqu")) {
			// A new code can be requested only while no countdown is running, so taps during the
			// countdown do nothing; the previously entered code is cleared before the request.
			if (AppState.countdownStopped) {
				AppState.countdown.startCountdown(bt_huoqu);
				bt_duanxinma.setText("");
				new SmsCodeTask(Session.loginData.getLoginName(), "01").execute();
			}
		} else if (arg0.getId() == Utils.getConstantInt(Utils.rPackage, "id", "queding")) {
			// Checks run in this order and stop at the first failure with a toast: old password
			// empty or shorter than 6, new password empty or shorter than 6, confirmation empty,
			// new equal to old, new different from confirmation.
			if (ifphone) {
				String yuanpassword = bt_yuan.getText().toString();
				String chang_xinps = bt_chang_xinps.getText().toString();
				String chang_xinpque = bt_chang_xinpque.getText().toString();
				
				if (yuanpassword.equals("")) {
					Toast.makeText(AppContext.appContext, "请输入您的原密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (yuanpassword.length() < 6) {
					Toast.makeText(AppContext.appContext, "原密码长度有误", Toast.LENGTH_SHORT).show();
					return;
				}
				if (chang_xinps.equals("")) {
					Toast.makeText(AppContext.appContext, "请输入您的新密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (chang_xinps.length() < 6) {
					Toast.makeText(AppContext.appContext, "新密码长度有误", Toast.LENGTH_SHORT).show();
					return;
				}
				if (chang_xinpque.equals("")) {
					Toast.makeText(AppContext.appContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (yuanpassword.equals(chang_xinps)) {
					Toast.makeText(AppContext.appContext, "新密码不能与原密码相同", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!chang_xinps.equals(chang_xinpque)) {
					Toast.makeText(AppContext.appContext, "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				// smsCodeSent must be true; then the entered code is hashed with
				// Utils.hashToBase64 and compared with Session.smsCode's value, so the code is
				// checked locally before any request is made.
				if (AppContext.smsCodeSent) {
					if (Utils.hashToBase64(bt_duanxinma.getText().toString()).equals(Session.smsCode.getMobileMac())) {
						// The old and new values go through Utils.decryptToString with
						// AppState.passKey before being sent; the confirmation is used only for
						// the match check and is not passed to the task.
						yuanpassword = Utils.decryptToString(yuanpassword.getBytes(), AppState.passKey.getBytes());
						chang_xinps = Utils.decryptToString(chang_xinps.getBytes(), AppState.passKey.getBytes());
						ChangePasswordTask task = new ChangePasswordTask(Session.loginData.getLoginNum(), yuanpassword, chang_xinps, bt_duanxinma.getText().toString());
						// The callback is set before execute so that onSuccess can run when the
						// task reports success.
						task.callback = this;
						task.execute();
					} else {
						Toast.makeText(AppContext.appContext, "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(AppContext.appContext, "请先获取到短信验证码！", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "只有手机账号才能修改密码", false, "removedialog");
			}
		} else if (arg0.getId() == Utils.getConstantInt(Utils.rPackage, "id", "duanxinma")) {
			// The SMS field uses the same keyboard dialog unmasked, with 6 as its length argument.
			AppContext.passwordMasked = false;
			((InputMethodManager) AppContext.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(bt_duanxinma.getWindowToken(), 0);
			Utils.showDialog(AppContext.currentActivity, findViewById(Utils.getConstantInt(Utils.rPackage, "id", "duanxinma")), Utils.getConstantInt(Utils.rPackage, "id", "duanxinma"), 6, false, null, null, "短信验证码", Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"), Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
		} else if (arg0.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_back")) {
			// This button takes the default back behaviour, not the stack-clearing one in
			// SelectDriverActivity.
			super.onBackPressed();
			return;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppContext.currentActivity = UmsChangePs.this;
		AppContext.appContext = UmsChangePs.this;
	}
	
	@Override
	public void onSuccess() {
		// Clears all four inputs after a successful change, so a second submission needs fresh
		// entries.
		bt_yuan.setText("");
		bt_chang_xinps.setText("");
		bt_chang_xinpque.setText("");
		bt_duanxinma.setText("");
	}
}
