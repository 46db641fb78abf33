/*
 * Registration screen that validates a phone number, an SMS code, a password typed twice and
 * agreement consent, then starts a RegisterTask in the background. When AppContext.registeredPhone
 * is non-empty, the phone is shown as fixed text and the phone and SMS checks are skipped, so
 * onCreate and onClick branch on the same condition. The password fields are Buttons whose labels
 * are filled by the custom keyboard dialog that Utils.showDialog opens. The activity publishes
 * itself through the static AppContext.currentActivity and appContext so that dialog and the tasks
 * can reach it. Views are bound in onCreate, which has to run before any click arrives.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.RegisterTask;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.other.SmsCodeTask;
import com.lanvilio.umspay.util.Utils;

public class UmsRegActivity extends Activity implements View.OnClickListener
{
  private Button nextButton;
  private CheckBox agreementCheckBox;
  private EditText phoneEdit;
  private RelativeLayout phoneLayout;
  private Button confirmPasswordButton;
  private EditText smsCodeEdit;
  private RelativeLayout agreementLayout;
  private Button passwordButton;
  private Button getCodeButton;
  private Button backButton;
  private Button phoneButton;
  private Button agreementButton;

  @Override
  public void onClick(View view)
  {
    // Resource ids are looked up by name at runtime through Utils.getConstantInt in
    // Utils.rPackage, so each branch compares the clicked view against a fresh lookup rather than
    // an R constant.
    if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "re_next_bt22"))
    {
      // Without a known phone number the phone and the SMS code have to be verified as well
      if ("".equals(AppContext.registeredPhone))
      {
        // Checks run in a fixed order, and the first failure shows its toast and returns, so the
        // user sees one message at a time and no task starts until every check passes.
        if (this.phoneEdit.getText().toString().equals(""))
        {
          Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
          return;
        }
        if (!MainActivity.isPhoneNumber(this.phoneEdit.getText().toString()))
        {
          Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
          return;
        }
        // The password is read from the Button label, which the keyboard dialog fills; anything
        // under 6 characters, such as "12345", is rejected by the next check.
        if (this.passwordButton.getText().toString().equals(""))
        {
          Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
          return;
        }
        if (this.passwordButton.getText().toString().length() < 6)
        {
          Toast.makeText(this, "密码长度有误", Toast.LENGTH_SHORT).show();
          return;
        }
        if (this.confirmPasswordButton.getText().toString().equals(""))
        {
          Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
          return;
        }
        if (!this.passwordButton.getText().toString().equals(this.confirmPasswordButton.getText().toString()))
        {
          Toast.makeText(this, "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
          return;
        }
        if (!this.agreementCheckBox.isChecked())
        {
          Toast.makeText(this, "请勾选《用户协议》后再提交注册", Toast.LENGTH_SHORT).show();
          return;
        }
        // AppContext.smsCodeSent is only read here, so it has to be set elsewhere once a code
        // request has gone out; otherwise registration stops at this check even with a code typed
        // in.
        if (!AppContext.smsCodeSent)
        {
          Toast.makeText(this, "请先获取最新的短信验证码", Toast.LENGTH_SHORT).show();
          return;
        }
        if (this.smsCodeEdit.getText().toString().equals(""))
        {
          Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
          return;
        }
        // The typed code is hashed with Utils.hashToBase64 and compared with the value held in
        // Session.smsCode, so a wrong code is caught on the device and no RegisterTask starts; a
        // mismatch falls through to the toast below.
        if (Utils.hashToBase64(this.smsCodeEdit.getText().toString()).equals(Session.smsCode.getMobileMac()))
        {
          // The password bytes and the bytes of AppState.passKey go through Utils.decryptToString;
          // the task receives this result and also the raw password text as its last argument.
          String encryptedPassword = Utils.decryptToString(this.passwordButton.getText().toString().getBytes(), AppState.passKey.getBytes());
          new RegisterTask(this.phoneEdit.getText().toString(), encryptedPassword, this.smsCodeEdit.getText().toString(), this.passwordButton.getText().toString()).execute(new Integer[0]);
          return;
        }
        Toast.makeText(this, "短信验证码校验错误，请重新核对短信中的6位数字验证码", Toast.LENGTH_SHORT).show();
        return;
      }
      // A known phone reaches here: the password and agreement checks repeat, but there is no
      // phone or SMS check, and the task gets AppContext.registeredPhone with an empty code.
      if (this.passwordButton.getText().toString().equals(""))
      {
        Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
        return;
      }
      if (this.passwordButton.getText().toString().length() < 6)
      {
        Toast.makeText(this, "密码长度有误", Toast.LENGTH_SHORT).show();
        return;
      }
      if (this.confirmPasswordButton.getText().toString().equals(""))
      {
        Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
        return;
      }
      if (!this.passwordButton.getText().toString().equals(this.confirmPasswordButton.getText().toString()))
      {
        Toast.makeText(this, "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        return;
      }
      if (!this.agreementCheckBox.isChecked())
      {
        Toast.makeText(this, "请勾选《用户协议》后再提交注册", Toast.LENGTH_SHORT).show();
        return;
      }
      String encryptedPassword = Utils.decryptToString(this.passwordButton.getText().toString().getBytes(), AppState.passKey.getBytes());
      new RegisterTask(AppContext.registeredPhone, encryptedPassword, "", this.passwordButton.getText().toString()).execute(new Integer[0]);
      return;
    }
    // The get-code button reacts only while AppState.countdownStopped is true; during a running
    // countdown the click matches none of the later ids and does nothing.
    if ((view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "imageView1")) && (AppState.countdownStopped))
    {
      String phone = this.phoneEdit.getText().toString();
      if (MainActivity.isPhoneNumber(phone))
      {
        // The countdown starts on the button before the request is sent, and the code field is
        // cleared so a code from an earlier request is not submitted with the new one.
        AppState.countdown.startCountdown(this.getCodeButton);
        this.smsCodeEdit.setText("");
        new SmsCodeTask(phone, "01").execute(new Integer[0]);
        return;
      }
      Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
      return;
    }
    if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "agreement_rule"))
    {
      // Tapping anywhere on the agreement row flips the checkbox, so the whole row acts as its hit
      // area.
      if (this.agreementCheckBox.isChecked())
      {
        this.agreementCheckBox.setChecked(false);
        return;
      }
      this.agreementCheckBox.setChecked(true);
      return;
    }
    if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_back"))
    {
      finish();
      return;
    }
    if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "et_regps1"))
    {
      // The flag is set and the system keyboard hidden before the custom keyboard dialog opens, so
      // input for this field comes only from that dialog; 20 is passed as the length argument,
      // matching the 6-20 hint.
      AppContext.passwordMasked = true;
      ((InputMethodManager)AppContext.appContext.getSystemService("input_method")).hideSoftInputFromWindow(this.passwordButton.getWindowToken(), 0);
      Utils.showDialog(AppContext.currentActivity, findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_regps1")), Utils.getConstantInt(Utils.rPackage, "id", "et_regps1"), 20, true, null, null, "6-20位密码", Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"), Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
      return;
    }
    if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "et_regps2"))
    {
      AppContext.passwordMasked = true;
      ((InputMethodManager)AppContext.appContext.getSystemService("input_method")).hideSoftInputFromWindow(this.confirmPasswordButton.getWindowToken(), 0);
      Utils.showDialog(AppContext.currentActivity, findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_regps2")), Utils.getConstantInt(Utils.rPackage, "id", "et_regps2"), 20, true, null, null, "6-20位密码", Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"), Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
      return;
    }
    if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "imageView2"))
      startActivity(new Intent(this, WebViewActivity.class));
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView, or
    // Android throws.
    requestWindowFeature(1);
    setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_reg"));
    // Other code reaches the active screen through these statics, so they are set on creation and
    // again in onResume.
    AppContext.currentActivity = this;
    AppContext.appContext = this;
    this.backButton = ((Button)((RelativeLayout)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_main_log"))).findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_back")));
    this.nextButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_next_bt22")));
    this.nextButton.setOnClickListener(this);
    this.phoneEdit = ((EditText)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_usernumber")));
    this.phoneButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_usernumber")));
    this.smsCodeEdit = ((EditText)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_yanz")));
    this.passwordButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_regps1")));
    this.passwordButton.setOnClickListener(this);
    this.confirmPasswordButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_regps2")));
    this.confirmPasswordButton.setOnClickListener(this);
    this.phoneLayout = ((RelativeLayout)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_ddxx")));
    this.getCodeButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "imageView1")));
    this.getCodeButton.setOnClickListener(this);
    this.agreementButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "imageView2")));
    this.agreementButton.setOnClickListener(this);
    this.agreementLayout = ((RelativeLayout)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "agreement_rule")));
    this.agreementCheckBox = ((CheckBox)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "ig_input_icon55")));
    // Consent starts out checked, so the agreement check only fails if the user unticks it.
    this.agreementCheckBox.setChecked(true);
    this.agreementLayout.setOnClickListener(this);
    this.backButton.setVisibility(View.VISIBLE);
    this.backButton.setOnClickListener(this);
    // An empty registeredPhone means the phone is unknown: show the editable field and its row,
    // and hide the fixed label.
    if ("".equals(AppContext.registeredPhone))
    {
      this.phoneButton.setVisibility(View.GONE);
      this.phoneEdit.setVisibility(View.VISIBLE);
      this.phoneLayout.setVisibility(View.VISIBLE);
      return;
    }
    this.phoneButton.setVisibility(View.VISIBLE);
    this.phoneButton.setText(AppContext.registeredPhone);
    this.phoneEdit.setVisibility(View.GONE);
    this.phoneLayout.setVisibility(View.GONE);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Another activity may have replaced the statics while this one was in the background, so they
    // are pointed back here on return.
    AppContext.currentActivity = this;
    AppContext.appContext = this;
  }
}
