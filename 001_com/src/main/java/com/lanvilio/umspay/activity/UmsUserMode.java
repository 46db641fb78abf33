/*
 * Login screen: it checks a username and a password typed through the custom keyboard dialog, then
 * starts a LoginTask with the remember-me flag, and links to registration and password recovery.
 * ClearButtonTextWatcher and ClearButtonFocusListener receive this activity and reach its private
 * views through the two static getters. A back press with an empty AppContext.activityStack asks
 * for exit confirmation instead of closing. onCreate also sets AppContext.payMode to "one" and
 * registers the activity in the shared AppContext statics.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.ClearButtonFocusListener;
import com.lanvilio.umspay.other.ClearButtonTextWatcher;
import com.lanvilio.umspay.other.LoginTask;
import com.lanvilio.umspay.util.Utils;

public class UmsUserMode extends Activity
  implements View.OnClickListener
{
  private Button loginButton;
  private CheckBox rememberCheckBox;
  private EditText usernameEdittext;
  private ImageButton clearButton;
  private RelativeLayout rememberLayout;
  private TextView forgetPasswordText;
  private Button passwordButton;
  private TextView registerText;

  /**
   * Static accessor so helper classes outside the activity can reach the private username field.
   */
  public static EditText getUsernameEdittext(UmsUserMode mode)
  {
    return mode.usernameEdittext;
  }

  public static ImageButton getClearButton(UmsUserMode mode)
  {
    return mode.clearButton;
  }

  @Override
  public void onBackPressed()
  {
    // With entries left in AppContext.activityStack, back behaves normally; with none, a
    // confirmation dialog tagged "exituser" is shown instead of leaving.
    if (AppContext.activityStack.size() > 0)
    {
      super.onBackPressed();
      return;
    }
    AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_red"), "您确认退出吗?", true, "exituser");
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "ig_btn_icon12"))
    {
      String message;
      // The username is checked first, for being empty and then for being longer than 20
      // characters; each case sets a message that the single toast at the end of the branch shows.
      if (this.usernameEdittext.getText().toString().equals(""))
      {
        message = "请输入您的用户名";
      }
      else if (this.usernameEdittext.getText().toString().length() > 20)
      {
        message = "用户名长度有误";
      }
      else
      {
        if (!this.passwordButton.getText().toString().equals(""))
        {
          // A short password shows its own toast and returns directly, bypassing the shared
          // message; for example "abc12", at 5 characters, stops here.
          if (this.passwordButton.getText().toString().length() < 6)
          {
            Toast.makeText(this, "密码长度有误", Toast.LENGTH_SHORT).show();
            return;
          }
          // The password bytes and AppState.passKey go through Utils.decryptToString, as on the
          // registration screen; LoginTask also receives the remember flag and the raw password
          // text.
          String encryptedPassword = Utils.decryptToString(this.passwordButton.getText().toString().getBytes(), AppState.passKey.getBytes());
          new LoginTask(this.usernameEdittext.getText().toString(), encryptedPassword, this.rememberCheckBox.isChecked(), this.passwordButton.getText().toString()).execute(new Integer[0]);
          return;
        }
        message = "请输入您的密码";
      }
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
      return;
    }
    // intent is assigned only for the register and forgot-password links; every other branch
    // returns before startActivity.
    Intent intent;
    if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "login_regist"))
    {
      intent = new Intent(this, UmsRegActivity.class);
    }
    else
    {
      if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "re_log"))
      {
        // Tapping the remember row toggles the checkbox.
        if (this.rememberCheckBox.isChecked())
        {
          this.rememberCheckBox.setChecked(false);
          return;
        }
        this.rememberCheckBox.setChecked(true);
        return;
      }
      if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "et_mima"))
      {
        // The system keyboard is hidden so the password comes only from the custom dialog, which
        // is given 20 as the length argument, matching the 6-20 hint.
        AppContext.passwordMasked = true;
        ((InputMethodManager)AppContext.appContext.getSystemService("input_method")).hideSoftInputFromWindow(this.passwordButton.getWindowToken(), 0);
        Utils.showDialog(AppContext.currentActivity, findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_mima")), Utils.getConstantInt(Utils.rPackage, "id", "et_mima"), 20, true, null, null, "6-20位密码", Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"), Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
        return;
      }
      if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "xx"))
      {
        this.usernameEdittext.setText("");
        return;
      }
      // Any id not handled above ends here without starting an activity.
      if (view.getId() != Utils.getConstantInt(Utils.rPackage, "id", "login_forgetps"))
        return;
      intent = new Intent(this, UmsForGetPs.class);
    }
    startActivity(intent);
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    requestWindowFeature(1);
    setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_usermode"));
    AppContext.currentActivity = this;
    AppContext.appContext = this;
    AppContext.payMode = "one";
    this.clearButton = ((ImageButton)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "xx")));
    this.clearButton.setOnClickListener(this);
    this.forgetPasswordText = ((TextView)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "login_forgetps")));
    this.forgetPasswordText.setOnClickListener(this);
    this.loginButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "ig_btn_icon12")));
    this.loginButton.setOnClickListener(this);
    this.registerText = ((TextView)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "login_regist")));
    this.registerText.setOnClickListener(this);
    this.rememberCheckBox = ((CheckBox)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "ig_input_icon55")));
    // Remember-me starts checked.
    this.rememberCheckBox.setChecked(true);
    this.rememberLayout = ((RelativeLayout)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_log")));
    this.rememberLayout.setOnClickListener(this);
    this.passwordButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_mima")));
    this.passwordButton.setOnClickListener(this);
    this.usernameEdittext = ((EditText)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_user")));
    // Both listeners get this activity, so they can reach the username field and the clear button
    // through the static getters.
    this.usernameEdittext.addTextChangedListener(new ClearButtonTextWatcher(this));
    this.usernameEdittext.setOnFocusChangeListener(new ClearButtonFocusListener(this));
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    AppContext.currentActivity = this;
    AppContext.appContext = this;
  }
}
