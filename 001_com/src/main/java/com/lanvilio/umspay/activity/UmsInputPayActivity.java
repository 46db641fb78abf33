/*
 * Collects and checks the payment details for the chosen card, then submits the payment in the
 * background. onCreate fills the card and phone labels from the shared AppContext and Session
 * state. It shows the credit-card block (expiry and CVN2) when the card type is "02" and the debit
 * block (payment password) otherwise, and it starts a 60-second SMS countdown. The next button
 * runs the checks in a fixed order, stops at the first failure with a toast, and only then builds
 * a PaymentSubmitTask. The password and CVN2 buttons open a digit keyboard dialog in place of the
 * soft keyboard, and the send button asks for a new SMS code only once smsSendEnabled has been set
 * through its static setter.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.BcdPacker;
import com.lanvilio.umspay.other.ExpiryDateWatcher;
import com.lanvilio.umspay.other.PaymentSubmitTask;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.other.SmsCodeTask;
import com.lanvilio.umspay.other.SmsCountdownTimer;
import com.lanvilio.umspay.util.Utils;

import java.util.Calendar;

/**
 * 输入信息页面-支付页面
 */
public class UmsInputPayActivity extends Activity implements OnClickListener {
	private TextView bankNameText;
	private TextView phoneText;
	private Button nextButton;
	private Button passwordButton;
	private Button cvn2Button;
	private Button backButton;
	private EditText smsCodeInput;
	private Button sendSmsButton;
	/**
	 * Starts false, so taps on the send-SMS button are ignored until setSmsSendEnabled turns it
	 * on.
	 */
	private boolean smsSendEnabled = false;
	private CheckBox rememberCardCheck;
	private LinearLayout rememberCardLayout;
	private EditText expiryInput;
	private RelativeLayout creditCardLayout;
	private RelativeLayout debitCardLayout;
	/**
	 * Started in onCreate and restarted on each accepted send-SMS tap; it is built with this
	 * activity as its owner.
	 */
	private CountDownTimer smsTimer;
	/**
	 * Seconds left in the SMS countdown, starting at 60; nothing in this class reads it except
	 * through the static accessors below.
	 */
	private int countdownSeconds = 60;

	/**
	 * These static accessors let code outside the class that holds an instance reach the countdown
	 * value, the send button, the expiry field and the send flag, which are otherwise private.
	 */
	public static int getCountdownSeconds(UmsInputPayActivity activity) {
		return activity.countdownSeconds;
	}

	public static Button getSendSmsButton(UmsInputPayActivity activity) {
		return activity.sendSmsButton;
	}

	public static EditText getExpiryInput(UmsInputPayActivity activity) {
		return activity.expiryInput;
	}

	public static void setCountdownSeconds(UmsInputPayActivity activity,
			int countdownSeconds) {
		activity.countdownSeconds = countdownSeconds;
	}

	public static void setSmsSendEnabled(UmsInputPayActivity activity,
			boolean smsSendEnabled) {
		activity.smsSendEnabled = smsSendEnabled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getConstantInt(Utils.rPackage, "layout",
				"umspay_bankpay_inputpay"));
		// Points the shared static context at this screen; the keyboard dialogs below are shown on
		// AppContext.currentActivity, and onResume repeats this so it follows whichever screen is
		// in front.
		AppContext.currentActivity = this;
		AppContext.appContext = this;

		RelativeLayout topbarLayout = (RelativeLayout) findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "re_main_log"));

		backButton = (Button) topbarLayout.findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "btn_back"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		rememberCardLayout = (LinearLayout) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "remenber_card"));
		rememberCardLayout.setOnClickListener(this);

		rememberCardCheck = (CheckBox) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "check_box"));
		rememberCardCheck.setChecked(false);

		// Offers the remember-card row only for a card number not already in
		// MainActivity.cardTexts; INVISIBLE keeps the row's space in the layout.
		if (MainActivity.cardTexts.contains(AppContext.cardNumber)) {
			rememberCardLayout.setVisibility(View.INVISIBLE);
		} else {
			rememberCardLayout.setVisibility(View.VISIBLE);
		}

		nextButton = (Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "re_next_bt22"));
		nextButton.setOnClickListener(this);

		bankNameText = (TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_bankname"));
		// The label joins the bank name with suffixes stripped, the card type name, "-尾号" and the
		// last two characters of the card number, e.g. a number ending 6789 gives "-尾号89"; this
		// needs a card number of at least two characters.
		bankNameText.setText(Utils.stripCompanySuffixes(Session.cardTypeData.getBankName())
				+ AppContext.getCardType(Session.cardTypeData.getCardType()) + "-尾号"
				+ AppContext.cardNumber.substring(AppContext.cardNumber.length() - 2,
						AppContext.cardNumber.length()));

		phoneText = (TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_cardphone"));
		phoneText.setText("银行预留手机号-" + AppContext.mobileNumber);

		creditCardLayout = (RelativeLayout) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "re_xinyongka"));
		debitCardLayout = (RelativeLayout) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "re_jiejika"));

		// Card type "02" selects the credit-card block and any other value shows the debit block;
		// onClick uses the same test to pick its checks and the payment type.
		if (Session.cardTypeData.getCardType().equals("02")) {
			creditCardLayout.setVisibility(View.VISIBLE);
			debitCardLayout.setVisibility(View.GONE);
		} else {
			creditCardLayout.setVisibility(View.GONE);
			debitCardLayout.setVisibility(View.VISIBLE);
		}
		passwordButton = (Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "et_mima_main"));
		passwordButton.setOnClickListener(this);
		cvn2Button = (Button) findViewById(Utils.getConstantInt(Utils.rPackage,
				"id", "bt_cvn2"));
		cvn2Button.setOnClickListener(this);

		smsCodeInput = (EditText) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "duanxin"));
		// Publishes the SMS field through AppState so code outside this activity can reach it.
		AppState.smsCodeField = smsCodeInput;

		sendSmsButton = (Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "imageView1"));
		sendSmsButton.setOnClickListener(this);

		if (smsTimer != null) {
			smsTimer.cancel();
		}
		// 60000 ms with 1000 ms ticks gives 60 ticks, and the countdown starts as soon as the
		// screen opens.
		smsTimer = new SmsCountdownTimer(this, 60000, 1000);
		smsTimer.start();

		expiryInput = (EditText) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "bt_youxiao"));

		// The watcher is handed the activity, which exposes this field through getExpiryInput.
		expiryInput.addTextChangedListener(new ExpiryDateWatcher(this));

	}

	// 支付部分
	@Override
	public void onClick(View v) {

		// 下一步
		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
				"re_next_bt22")) {
			String sToast;
			// 判断是借记卡还是信用卡，如果为信用卡
			boolean isCreditCard = Session.cardTypeData.getCardType().equals("02");
			if (isCreditCard) {
				// 信用卡有效期不能为空
				if (expiryInput.getText().toString().equals("")) {
					sToast = "请输入您信用卡的有效期";
					Toast.makeText(UmsInputPayActivity.this, sToast,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 有效期输入必须合法
				if (expiryInput.getText().toString().length() != 5
						|| Integer.parseInt(expiryInput.getText().toString()
								.substring(0, 2)) > 12
						|| Integer.parseInt(expiryInput.getText().toString()
								.substring(3, 5)) > Calendar.getInstance().get(Calendar.YEAR) % 100 + 11
						|| Integer.parseInt(expiryInput.getText().toString()
								.substring(3, 5)) < Calendar.getInstance().get(Calendar.YEAR) % 100) {
					// Reaching here means one of three things: the text is not five characters,
					// the month part is over 12, or the year part is outside the current two-digit
					// year through eleven years later. For example, if the year ends in 30,
					// "05/30" through "05/41" pass, while "05/29" and "05/42" fail; the year is
					// read from characters 3 and 4, so "MM/YY" is the expected shape.
					sToast = "信用卡有效期错误，请重新输入信用卡正面有效期";
					Toast.makeText(UmsInputPayActivity.this, sToast,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// CVN2不能为空
				if (cvn2Button.getText().toString().equals("")) {
					sToast = "请输入您信用卡的CVN2";
					Toast.makeText(UmsInputPayActivity.this, sToast,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// CVN2长度必须为3位
				if (cvn2Button.getText().toString().length() != 3) {
					// CVN2 must be exactly three characters, which matches the 3 passed to the
					// CVN2 keyboard dialog.
					sToast = "CVN2长度有误，应为信用卡背面末三位数字";
					Toast.makeText(UmsInputPayActivity.this, sToast,
							Toast.LENGTH_SHORT).show();
					return;
				}

			} else {
				// 支付密码不能为空 且 长度合法
				if (passwordButton.getText().toString().equals("")) {
					sToast = "请输入您的支付密码";
					Toast.makeText(UmsInputPayActivity.this, sToast,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (passwordButton.getText().toString().length() < 6) {
					sToast = "支付密码格式有误";
					Toast.makeText(UmsInputPayActivity.this, sToast,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// 短信验证码不能为空 且 长度合法
			if (smsCodeInput.getText().toString().length() < 6) {
				sToast = isCreditCard ? "请输入有效的短信验证码"
						: "请输入有效的短信验证码！";
				Toast.makeText(UmsInputPayActivity.this, sToast,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 是否已获取短信验证码
			if (!AppContext.smsCodeSent) {
				// The length check runs first, so a short code is reported before this flag is
				// looked at; the flag must be true before the code is compared.
				sToast = "请先获取到短信验证码！";
				Toast.makeText(UmsInputPayActivity.this, sToast,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 短信验证码正确性校验
			String smsDigest = Utils.hashToBase64(smsCodeInput.getText()
					.toString());
			// The typed code is hashed with Utils.hashToBase64 and compared with the value held in
			// Session.smsCode, so both sides must use the same hashing for a correct code to
			// match.
			if (!smsDigest.equals(Session.smsCode.getMobileMac())) {
				sToast = isCreditCard ? "短信验证码校验错误，请重新核对短信中的6位数字验证码"
						: "短信验证码有误！";
				Toast.makeText(UmsInputPayActivity.this, sToast,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 提交支付
			AsyncTask<Integer, ?, ?> paymentTask = null;
			// 信用卡
			if (isCreditCard) {
				// 有效期由 MM/YY 转为 YYMM
				String expiryDate = expiryInput.getText().toString().replaceAll("/", "");
				// Example: "12/29" becomes "1229" once the slash is removed, then "29" + "12"
				// gives "2912".
				expiryDate = expiryDate.substring(expiryDate.length() - 2, expiryDate.length()) + expiryDate.substring(0, 2);
				String cvv2 = "";
				String expiry = "";

				// If either call throws, the stack trace is printed and that value stays empty,
				// and the task below is still built with it.
				try {
					cvv2 = Utils.decryptToString(
							cvn2Button.getText().toString()
									.getBytes(), AppState.pinKey
									.getBytes());
					expiry = Utils.decryptToString(
							expiryDate.getBytes(), AppState.pinKey
									.getBytes());

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Type "2" marks a credit-card payment carrying expiry and CVV2 with an empty
				// password slot; the login number is empty when no login data is held.
				paymentTask = new PaymentSubmitTask("2",
						AppContext.transId, AppContext.chrCode,
						AppContext.mobileNumber, smsCodeInput.getText()
								.toString(), AppContext.cardNumber, "",
						expiry, cvv2, "", AppContext.orderId, "",
						(Session.loginData == null) ? "" : Session.loginData.getLoginNum(), rememberCardCheck.isChecked());
			} else{
				String mPassword = "";
				try {
					// The password digits are packed as BCD before being processed with the PIN
					// key; on an exception mPassword stays empty and the submission still goes
					// ahead.
					mPassword = Utils.decryptToString(
							BcdPacker.packBcd(passwordButton.getText()
									.toString()), AppState.pinKey
									.getBytes());
								
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Type "1" marks a debit payment carrying the password, with empty expiry and CVV2
				// slots.
				paymentTask = new PaymentSubmitTask("1",
						AppContext.transId, AppContext.chrCode,
						AppContext.mobileNumber, smsCodeInput.getText()
								.toString(), AppContext.cardNumber, mPassword, "", "",
						"", AppContext.orderId, "",
						(Session.loginData == null) ? "" : Session.loginData.getLoginNum(), rememberCardCheck.isChecked());

			}

			// execute() is called with no arguments, so the task receives an empty Integer array.
			paymentTask.execute();

			return;

		} // 输入密码
		// The branches from here on are separate if statements, not else-if; because each view has
		// one id, at most one of them matches a click.
		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
				"et_mima_main")) {

			// 输入密码数字键盘

			AppContext.passwordMasked = true;

			// Hides the soft keyboard so that only the custom digit keyboard dialog collects the
			// password.
			InputMethodManager manager = (InputMethodManager) AppContext.appContext
					.getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(passwordButton.getWindowToken(), 0);

			Utils.showDialog(
					AppContext.currentActivity,
					findViewById(Utils.getConstantInt(Utils.rPackage, "id",
							"et_mima_main")),
					Utils.getConstantInt(Utils.rPackage, "id", "et_mima_main"),
					6,
					false,
					null,
					null,
					"银行卡密码",
					Utils.getConstantInt(Utils.rPackage, "style",
							"umspay_upomp_bypay_MyDialog"),
					Utils.getConstantInt(Utils.rPackage, "layout",
							"umspay_keyboard_dialog"));

		}

		// 重新获取短信验证码
		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
				"imageView1")) {

			if (!smsSendEnabled) {
				return;
			}

			// Restarts the 60-second countdown and clears any old code before requesting a new one
			// for the stored phone number.
			smsTimer.start();

			smsCodeInput.setText("");

			SmsCodeTask task = new SmsCodeTask(AppContext.mobileNumber, "01");
			task.execute();
		}

		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
				"bt_cvn2")) {

			// 输入CVN2数字键盘
			AppContext.passwordMasked = true;

			InputMethodManager manager = (InputMethodManager) AppContext.appContext
					.getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard as the password branch does; the dialog then collects the
			// three CVN2 digits.
			manager.hideSoftInputFromWindow(cvn2Button.getWindowToken(), 0);

			Utils.showDialog(
					AppContext.currentActivity,
					findViewById(Utils.getConstantInt(Utils.rPackage, "id",
							"bt_cvn2")),
					Utils.getConstantInt(Utils.rPackage, "id", "bt_cvn2"),
					3,
					false,
					null,
					null,
					"CVN2",
					Utils.getConstantInt(Utils.rPackage, "style",
							"umspay_upomp_bypay_MyDialog"),
					Utils.getConstantInt(Utils.rPackage, "layout",
							"umspay_keyboard_dialog"));

		}
		// 返回按键
		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_back")) {
			// Calls the base class back handling directly, which leaves this screen.
			super.onBackPressed();
			return;
		}

		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
				"remenber_card")) {
			// Tapping anywhere on the row flips the checkbox; its state goes to the payment task
			// as the remember-card flag.
			if (rememberCardCheck.isChecked()) {
				rememberCardCheck.setChecked(false);
			} else {
				rememberCardCheck.setChecked(true);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resets the shared context on return from another screen, so dialogs and system services
		// use this activity again.
		AppContext.currentActivity = this;
		AppContext.appContext = this;

	}

}
