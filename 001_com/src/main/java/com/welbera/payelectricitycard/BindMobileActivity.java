/*
 * Binds a phone number by SMS code and unbinds it, keeping the bound number under "phonenum" in
 * private preferences. Sending a code posts with flag 0 and starts a 30-second countdown on the
 * send button through countdownTask and the handler; verifying posts the number and code with flag
 * 1. OnResultStr branches on that flag and on the reply's code. A successful verify stores the
 * number, broadcasts CHANGE_BINDCONS_DEFU and CHANGE_BINDCONS_LIST, and calls updateBindState,
 * which picks the bind or unbind layout from whatever number is stored. Unbinding clears the
 * stored number locally and sends the same broadcasts.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.AreaInfoHead;
import com.welbera.payelectricitycard.util.StateGridJsonParse;
import com.welbera.payelectricitycard.util.StringUtils;

import java.util.LinkedHashMap;

@SuppressLint("HandlerLeak")
public class BindMobileActivity extends BaseCardActivity implements
		View.OnClickListener {
	private RelativeLayout bindLayout;
	private RelativeLayout unbindLayout;
	private LinearLayout bindButtonsLayout;
	private LinearLayout unbindButtonsLayout;
	private TextView phoneInput;
	private TextView codeInput;
	private TextView phoneDisplay;
	private Button backButton;
	Button sendCodeButton;
	private Button verifyButton;
	private Button unbindButton;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPrefs;
	/**
	 * The last number read by updateBindState; empty means nothing is bound.
	 */
	private String phoneNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.binding_mobile);
		this.bindLayout = (RelativeLayout) findViewById(R.id.bindmobile_bindlayout);
		this.unbindLayout = (RelativeLayout) findViewById(R.id.bindmobile_unbindlayout);
        this.bindButtonsLayout = (LinearLayout) findViewById(R.id.bindmobile_bindbuttonslayout);
        this.unbindButtonsLayout = (LinearLayout) findViewById(R.id.bindmobile_unbindbuttonslayout);
        this.phoneInput = (TextView) findViewById(R.id.bindmobile_phoneno);
        this.phoneInput.setText("");
        this.codeInput = (TextView) findViewById(R.id.bindmobile_checkno);
        this.codeInput.setText("");
        this.phoneDisplay = (TextView) findViewById(R.id.unbindmobile_phone);
        this.phoneDisplay.setText("");
		this.backButton = (Button) findViewById(R.id.bindmobile_back);
		this.backButton.setOnClickListener(this);
		this.sendCodeButton  = (Button) findViewById(R.id.bindmobile_sendcode);
		this.sendCodeButton.setOnClickListener(this);
		this.sendCodeButton.setEnabled(true);
        this.verifyButton = (Button) findViewById(R.id.bindmobile_sure);
        this.verifyButton.setOnClickListener(this);
        this.unbindButton = (Button) findViewById(R.id.bindmobile_unbindmobile);
        this.unbindButton.setOnClickListener(this);
        // Also loads sharedPrefs, which the unbind branch needs to be set before it calls edit.
        this.updateBindState();
	}
	@Override
	public void onClick(View v) {
        if(this.backButton==v) {
			// -1 is Activity.RESULT_OK.
			setResult(-1, new Intent());
			this.finish();
		}else if(this.sendCodeButton==v){
			// The default message covers a non-empty number that fails the mobile-number check; an
			// empty number replaces it below.
			String message = "手机号码格式错误";
			String phoneNo = this.phoneInput.getText().toString();
			if(!"".equals(phoneNo)){
				if(StringUtils.isMobileNumber(phoneNo)){
					LinkedHashMap params = new LinkedHashMap();
					params.put("phoneNo", phoneNo);
					this.requestPost(app.bindConsWebservicesUrl+"sendMobileCode.do", params, 0);
					// Disables the button and posts the first tick at once: countdownTask drops 30
					// to 29 immediately, then by one each second, and re-enables the button when
					// it reaches 0, about 29 seconds after the tap.
					this.countdown = 30;
					this.sendCodeButton.setEnabled(false);
					this.handler.post(countdownTask);
					return;
				}
			}else{
				message = "手机号码必须填写";
			}
			this.showToast(message);
		}else if(this.verifyButton==v){
			String message = "手机号码格式错误";
			String phoneNo = this.phoneInput.getText().toString();
			String checkNo = this.codeInput.getText().toString();
			// Both fields must be filled and the number must pass the mobile check before flag 1
			// is posted; a filled pair with a bad number keeps the format-error message.
			if(!"".equals(phoneNo)&&!"".equals(checkNo)){
				if(StringUtils.isMobileNumber(phoneNo)){
					LinkedHashMap params = RegexUtil.linkedMapOf("phoneNo",phoneNo,"checkNo",checkNo);
					this.requestPost(app.bindConsWebservicesUrl+"checkMobileCode.do", params, 1);
					return;
				}
			}else{
				// When both fields are empty, the phone field is reported first.
				if("".equals(phoneNo)){
					message = "手机号码必须填写";
				}else if("".equals(checkNo)){
					message = "验证码必须填写";
				}else{
					return;
				}
			}
			this.showToast(message);
		}else if(this.unbindButton==v){
			// Unbinding is local only: it clears the stored number and tells listeners, with no
			// server call, then refreshes this screen's layout.
			editor = sharedPrefs.edit();
			editor.putString("phonenum", "");
			editor.commit();
			this.showToast("手机号码解绑成功");
			Intent intent = new Intent();
			intent.setAction("CHANGE_BINDCONS_DEFU");
			sendBroadcast(intent);
			Intent intent1 = new Intent();
			intent1.setAction("CHANGE_BINDCONS_LIST");
			sendBroadcast(intent1);
			this.updateBindState();
		}
	}
	/**
	 * Seconds left before another code may be requested; shared by onClick, countdownTask and the
	 * verify success path.
	 */
	int countdown = 30;
	/**
	 * Created with the activity on the main thread, so messages change the button there; message
	 * what 16 carries the new button label in obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==16){
				sendCodeButton.setText((String) msg.obj);
			}
			super.handleMessage(msg);
		}

	};
	Runnable countdownTask = new Runnable(){
		public void run() {
			// The decrement comes before the check, so a start of 30 shows 29 first, and the last
			// countdown label is 1 before the label resets.
			countdown = countdown-1;
			if(countdown>0){
				handler.sendMessage(handler.obtainMessage(16,"未收到短信 , "+countdown+"秒后再试"));
				handler.postDelayed(countdownTask, 1000L);
			}else{
				handler.sendMessage(handler.obtainMessage(16,"发送验证短信"));
				sendCodeButton.setEnabled(true);
			}
		}
	};
	private void showToast(String str) {
		Toast toast = Toast.makeText(this,str,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER,
				0, 0);toast.show();
	}
	@Override
	@SuppressLint("WorldWriteableFiles")
	public void OnResultStr(String message, int flag) {
		super.OnResultStr(message, flag);
		if(flag==0){
			// The reply's result code is read from the parsed head's area code field, and the
			// server's text from its area name field.
			AreaInfoHead areaInfoHead = StateGridJsonParse.parseAreaInfoHead(message);
			// Send reply: "1" or "01" is success and re-enables sending at once, "0" gives a
			// generic failure, "02" shows the server's text, and any other code returns with no
			// toast.
			if("1".equals(areaInfoHead.getAreaCode())||"01".equals(areaInfoHead.getAreaCode())){
		    	this.showToast("验证短信发送成功");
		    	this.handler.sendMessage(this.handler.obtainMessage(16,"发送验证短信"));
		    	sendCodeButton.setEnabled(true);
				this.verifyButton.setEnabled(true);
		    	return;
		    }else if("0".equals(areaInfoHead.getAreaCode())){
		    	message = "验证短信发送失败";
		    }else if("02".equals(areaInfoHead.getAreaCode())){
		    	message = areaInfoHead.getAreaName();
			}else {
				return;
			}
			this.showToast(message);
		}else if(flag==1){
			String messageInfo;
			AreaInfoHead areaInfoHead = StateGridJsonParse.parseAreaInfoHead(message);
			if("1".equals(areaInfoHead.getAreaCode())){
		    	this.showToast("手机号码绑定成功");
		    	// Stores the trimmed number before broadcasting, so listeners and updateBindState
		    	// below already see the new binding and the screen switches to the unbind layout.
		    	sharedPrefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",  MODE_PRIVATE);
		    	editor = sharedPrefs.edit();
		    	editor.putString("phonenum", this.phoneInput.getText().toString().trim());
				editor.commit();
				this.countdown = 30;
				Intent intent = new Intent();
				intent.setAction("CHANGE_BINDCONS_DEFU");
				this.sendBroadcast(intent);
				Intent intent1 = new Intent();
				intent1.setAction("CHANGE_BINDCONS_LIST");
				this.sendBroadcast(intent1);
				this.phoneInput.setText("");
				this.codeInput.setText("");
				this.sendCodeButton.setEnabled(true);
				this.verifyButton.setEnabled(true);
				this.updateBindState();
				return;
		    }else if("0".equals(areaInfoHead.getAreaCode())){
		    	messageInfo = "手机号码验证失败";
		    }else {
				return;
			}
			this.showToast(messageInfo);
		}
	}
	@Override
	public void OnResultErr(int flag) {
	}
    @SuppressLint("WorldWriteableFiles")
	private void updateBindState(){
    	sharedPrefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",  MODE_PRIVATE);
        this.phoneNumber = sharedPrefs.getString("phonenum", "");
        if("".equals(this.phoneNumber)){
        	this.bindLayout.setVisibility(View.VISIBLE);
        	this.unbindLayout.setVisibility(View.INVISIBLE);
        	this.bindButtonsLayout.setVisibility(View.VISIBLE);
        	this.unbindButtonsLayout.setVisibility(View.INVISIBLE);
        }else{
        	this.phoneDisplay.setText(new StringBuilder("").append(this.phoneNumber).toString());
        	this.bindLayout.setVisibility(View.INVISIBLE);
        	this.unbindLayout.setVisibility(View.VISIBLE);
        	this.bindButtonsLayout.setVisibility(View.INVISIBLE);
        	this.unbindButtonsLayout.setVisibility(View.VISIBLE);
        }
    }
}
