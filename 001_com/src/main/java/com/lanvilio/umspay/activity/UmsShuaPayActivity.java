/*
 * Payment PIN screen for a card: it shows the bank, the card type and the last two card digits,
 * collects the PIN through the custom keyboard dialog and, on Next, starts a PaymentSubmitTask.
 * Transaction fields come from static state in AppContext, Session and AppConfig that earlier
 * screens fill. AppContext.cardNumber and Session.cardTypeData must be set before onCreate runs.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.BcdPacker;
import com.lanvilio.umspay.other.PaymentSubmitTask;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.util.Utils;

public class UmsShuaPayActivity extends Activity
  implements View.OnClickListener
{
  private Button nextButton;
  private TextView bankNameText;
  private Button pinButton;
  private Button backButton;

  @Override
  public void onClick(View view)
  {
    if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "re_next_bt22"))
    {
      // An empty PIN stops with a toast; fewer than 6 characters shows a format toast and submits
      // nothing, since the task is only started in the else branch.
      String pin = this.pinButton.getText().toString();
      String encryptedPin = "";
      if (pin.equals(""))
      {
        Toast.makeText(this, "请输入您的支付密码", Toast.LENGTH_SHORT).show();
        return;
      }
      if (this.pinButton.getText().toString().length() < 6)
      {
        Toast.makeText(this, "支付密码格式有误", Toast.LENGTH_SHORT).show();
      }
      else
      {
        try
        {
          // BcdPacker packs the PIN digits as BCD before the transform with AppState.pinKey; an
          // exception is printed and leaves encryptedPin as the empty string.
          encryptedPin = Utils.decryptToString(BcdPacker.packBcd(this.pinButton.getText().toString()), AppState.pinKey.getBytes());
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
        // Arguments are positional and must match the PaymentSubmitTask constructor; the card
        // number, order id, track data and login number all come from shared state, not from this
        // screen.
        new PaymentSubmitTask("0", AppContext.transId, AppContext.chrCode, "", "", AppContext.cardNumber, encryptedPin, "", "", AppConfig.deviceId, AppContext.orderId, AppContext.track2, Session.loginData.getLoginNum(), false).execute(new Integer[0]);
      }
    }
    else if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "et_shua"))
    {
      AppContext.passwordMasked = true;
      ((InputMethodManager)AppContext.appContext.getSystemService("input_method")).hideSoftInputFromWindow(this.pinButton.getWindowToken(), 0);
      // Unlike the password fields on the other screens, the PIN dialog is given length 6 and
      // false for the boolean argument.
      Utils.showDialog(AppContext.currentActivity, findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_shua")), Utils.getConstantInt(Utils.rPackage, "id", "et_shua"), 6, false, null, null, "银行卡密码", Utils.getConstantInt(Utils.rPackage, "style", "umspay_upomp_bypay_MyDialog"), Utils.getConstantInt(Utils.rPackage, "layout", "umspay_keyboard_dialog"));
    }
    else if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_back"))
    {
      // A click on the header back button takes the same path as the hardware back key.
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // Feature 1 is Window.FEATURE_NO_TITLE and must be requested before setContentView.
    requestWindowFeature(1);
    setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_bankpay_shuatwo"));
    AppContext.currentActivity = this;
    AppContext.appContext = this;
    this.backButton = ((Button)((RelativeLayout)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_main_log"))).findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_back")));
    this.backButton.setVisibility(View.VISIBLE);
    this.backButton.setOnClickListener(this);
    this.nextButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_next_bt22")));
    this.nextButton.setOnClickListener(this);
    this.pinButton = ((Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_shua")));
    this.pinButton.setOnClickListener(this);
    this.bankNameText = ((TextView)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_bankname")));
    TextView textView = this.bankNameText;
    // Bank name, masked card number and the last two digits of the card
    StringBuilder builder = new StringBuilder(String.valueOf(Utils.stripCompanySuffixes(Session.cardTypeData.getBankName()))).append(AppContext.getCardType(Session.cardTypeData.getCardType())).append("-尾号");
    String cardNo = AppContext.cardNumber;
    // substring(length - 2, length) keeps the last two characters, so card "6222020012345678"
    // gives "78"; a card number shorter than two characters would throw here.
    textView.setText(builder.append(cardNo.substring(-2 + cardNo.length(), AppContext.cardNumber.length())).toString());
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    AppContext.currentActivity = this;
    AppContext.appContext = this;
  }
}
