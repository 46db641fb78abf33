/*
 * Resets a forgotten password. The user enters a phone number and chooses an id type, ID card or
 * last card number, through a dialog. They type the last four characters of that number and enter
 * the new password twice through a custom keyboard dialog. Submit checks the fields in order. If
 * all pass, it derives a value from the password and AppState.passKey and starts a PayRequestTask.
 * Static accessors expose private widgets, idType and the two arrays to other classes.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.IdTypeClickListener;
import com.lanvilio.umspay.other.PayRequestTask;
import com.lanvilio.umspay.util.Utils;

public class UmsForGetPs extends Activity implements View.OnClickListener
{
	private Button backBtn;
	/**
	 * 证件类型选择按钮
	 */
	private ImageButton btnIdType;

	/**
	 * 验证码获取按钮
	 */
	private Button smsBtn;
	/**
	 * 银行卡图标
	 */
	private ImageView ivBankIcon;
	/**
	 * 新密码
	 */
	private Button etNewPass;
	/**
	 * 确认密码
	 */
	private Button etbtnConfirm;
	/**
	 * 提交按钮
	 */
	private Button btnOk;
	/**
	 * 手机号码
	 */
	private EditText et_phone;
	/**
	 * 证件号码
	 */
	private EditText et_idNumber;

	/**
	 * 证件类型名称
	 */
	private static final String[] idTypeNames =
	{ "身份证号", "银行卡号" };

	/**
	 * 输入框提示文本
	 */
	private static final String[] hintTexts =
	{ "身份证后4位 ", " 上次交易卡号后4位" };

	/**
	 * 证件类型
	 */
	private String idType = "01";

	/**
	 * The accessors take the activity as a parameter because the fields are private. idTypeNames
	 * and hintTexts pair by index: 0 is the ID card and 1 is the card number.
	 */
	public static Button getSmsButton(UmsForGetPs ps)
	{
		return ps.smsBtn;
	}

	public static EditText getIdNumberInput(UmsForGetPs ps)
	{
		return ps.et_idNumber;
	}

	public static ImageView getBankIcon(UmsForGetPs ps)
	{
		return ps.ivBankIcon;
	}

	/**
	 * At submit only "01" is treated as the ID-card type. Any other value gets the card-number
	 * message.
	 */
	public static void setIdType(UmsForGetPs ps, String idType)
	{
		ps.idType = idType;
	}

	public static String[] getIdTypeNames()
	{
		return idTypeNames;
	}

	public static String[] getHintTexts()
	{
		return hintTexts;
	}

	/**
	 * 显示证件类型选择对话框
	 */
	public void showIdTypeDialog()
	{
		AlertDialog.Builder abld = new AlertDialog.Builder(this);
		abld.setTitle("");
		// The dialog lists the two idTypeNames entries, and IdTypeClickListener receives this
		// activity along with the chosen index.
		abld.setItems(idTypeNames, new IdTypeClickListener(this));
		abld.create().show();
	}

	@Override
	public void onBackPressed()
	{
		finish();
		return;
	}

	@Override
	public void onClick(View v)
	{
		// 标题栏返回按钮
		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_back"))
		{
			onBackPressed();
		}
		// 证件类型选择按钮
		else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "imageView1"))
		{
			showIdTypeDialog();
		}
		// 输入密码按钮
		else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "bt_regps1"))
		{
			// 隐藏软键盘
			AppContext.passwordMasked = true;
			// The password entries are Buttons, not EditTexts. A tap hides the soft keyboard, then
			// opens Utils.showDialog with the keyboard layout, a limit of 20, hint "6-20位密码" and
			// this button's view and id.
			InputMethodManager imm = (InputMethodManager) AppContext.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etNewPass.getWindowToken(), 0);
			Utils.showDialog(
					AppContext.currentActivity,
					findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_regps1")),
					Utils.getConstantInt(Utils.rPackage, "id", "bt_regps1"),
					20,
					true,
					null,
					null,
					"6-20位密码",
					Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"),
					Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
		}
		// 确认密码按钮
		else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "et_regps2"))
		{
			// 隐藏软键盘
			AppContext.passwordMasked = true;
			InputMethodManager imm = (InputMethodManager) AppContext.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etbtnConfirm.getWindowToken(), 0);
			// Same as the new-password entry, but for the confirmation button.
			Utils.showDialog(
					AppContext.currentActivity,
					findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_regps2")),
					Utils.getConstantInt(Utils.rPackage, "id", "et_regps2"),
					20,
					true,
					null,
					null,
					"6-20位密码",
					Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"),
					Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
		}
		// 提交按钮
		else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "ig_btn_icon12"))
		{
			// 判断所有输入框是否均已输入
			String loginerror = "";
			// Validation stops at the first failure. Some branches toast and return at once, while
			// others only set loginerror and fall through to the shared toast at the end.
			if (et_phone.getText().toString().equals(""))
			{
				loginerror = "请输入您的手机号码";
				Toast.makeText(AppContext.currentActivity, loginerror, Toast.LENGTH_SHORT).show();
				return;
			}
			else if (!MainActivity.isPhoneNumber(et_phone.getText().toString()))
			{
				// No toast here; the message is shown by the toast after the if chain.
				loginerror = "请输入有效的手机号码";
			}
			else
			{
				if (this.idType.equals("01"))
				{
					// Both id types need exactly four characters, and only the message differs.
					// For example, "123" fails and "1234" passes.
					if (et_idNumber.getText().toString().equals("") || et_idNumber.getText().toString().length() != 4)
					{
						loginerror = "输入您的身份证号码后4位";
						Toast.makeText(AppContext.currentActivity, loginerror, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else
				{
					if (et_idNumber.getText().toString().equals("") || et_idNumber.getText().toString().length() != 4)
					{
						loginerror = "请输入上次交易卡号后4位";
						Toast.makeText(AppContext.currentActivity, loginerror, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (etNewPass.getText().toString().equals(""))
				{
					loginerror = "请输入您的密码";
				}
				else if (etNewPass.getText().toString().length() < 6)
				{
					// For example, a valid phone, id "1234" and password "abc12" stop here with
					// "密码长度有误", because five characters is under six.
					loginerror = "密码长度有误";
				}
				else if (etbtnConfirm.getText().toString().equals(""))
				{
					loginerror = "请输入确认密码";
				}
				else
				{
					// 判断输入密码和确认密码是否一致
					if (etNewPass.getText().toString().equals(etbtnConfirm.getText().toString()) == false)
					{
						loginerror = "您两次输入的密码不一致";
						Toast.makeText(
								AppContext.currentActivity,
								loginerror,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 加密用户的密码
					String EncryPassword = Utils.decryptToString(etNewPass.getText().toString().getBytes(),
							AppState.passKey.getBytes());// 加密后的密码
					// The task receives the value built by Utils.decryptToString from the password
					// and AppState.passKey, not the typed text, along with the phone, idType and
					// the four characters.
					PayRequestTask task = new PayRequestTask(EncryPassword, et_phone.getText().toString(), idType,
							et_idNumber.getText().toString());
					task.execute();
					// Returns so the trailing toast with an empty loginerror is not shown after a
					// submit.
					return;
				}
			}

			Toast.makeText(AppContext.currentActivity, loginerror, Toast.LENGTH_SHORT).show();

		}
		// 取消按钮
		else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "ig_btn_icon13"))
		{
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_forget"));
		// 保存当前Activity为最上层Activity
		AppContext.currentActivity = this;
		AppContext.appContext = this;
		RelativeLayout rl = (RelativeLayout) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_main_log"));
		backBtn = (Button) rl.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_back"));
		backBtn.setVisibility(View.VISIBLE);
		// 设置返回按钮监听器
		backBtn.setOnClickListener(this);
		// 证件类型选择按钮
		btnIdType = (ImageButton) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "imageView1"));
		btnIdType.setOnClickListener(this);
		smsBtn = (Button) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_yanz"));

		ivBankIcon = (ImageView) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "ig_input_icon6"));
		etNewPass = (Button) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_regps1"));
		etNewPass.setOnClickListener(this);
		etbtnConfirm = (Button) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_regps2"));
		etbtnConfirm.setOnClickListener(this);
		btnOk = (Button) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "ig_btn_icon12"));
		btnOk.setOnClickListener(this);
		et_phone = (EditText) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_usernumber"));

		et_idNumber = (EditText) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_regps1"));
		// The hint starts at index 0 to match the default idType "01".
		et_idNumber.setHint(hintTexts[0]);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 保存当前Activity为最上层Activity
		AppContext.currentActivity = this;
		AppContext.appContext = this;
	}
}
