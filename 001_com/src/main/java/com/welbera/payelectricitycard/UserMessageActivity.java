/*
 * Shows and edits the signed-in user's profile, and handles logout and account deletion. onCreate
 * wires the views, hides the content behind a loading view and posts request 2 to getuserinfo.do;
 * OnResultStr parses the reply into a UserInfo, and fillUserInfo shows it. The edit button enables
 * the fields, and save checks them and posts request 1 to changeuser.do, whose success dialog
 * makes the fields read-only again. Deletion posts request 3 through deleteUser and asks for a
 * password when none is stored. Logout and a successful deletion both clear the same login keys in
 * the shared preferences, send three broadcasts and leave the screen.
 */
package com.welbera.payelectricitycard;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.UserInfo;
import com.tencent.android.tpush.XGPushManager;

import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each button is routed to onClick by comparing the clicked view with these fields, so the fields
 * must be assigned in onCreate before any click arrives.
 */
public class UserMessageActivity extends BaseCardActivity implements View.OnClickListener{
	private Button backButton;
	Button editButton;
	Button saveButton;
	Button logoutButton;
	private Button cancelAccountButton;
	private RadioGroup sexRadioGroup;
	RadioButton sexRadio1;
	RadioButton sexRadio2;
	EditText nickNameInput;
	EditText sexText;
	TextView birthdayText;
	TextView loginNameText;
	EditText emailInput;	
	private TextView messageText;
	Context mContext;
	
	private RelativeLayout contentLayout;
	private LinearLayout loadingLayout;
	/**
	 * sp and its editor are shared by onCreate, the logout and delete paths and the notification
	 * switch; writes use commit, so they are stored synchronously before the next step runs.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	
	private ImageView changePasswordArrow;
	
	/**
	 * Read once in onCreate and passed to the password screen; a later change to the stored number
	 * is not seen here.
	 */
	String phoneNo;
	
	DatePickerDialog birthdayPicker;
	
	@Override
	public void onClick(View v) 
	{
		if(backButton == v)
		{
			Intent intent = new Intent();
			// Reports RESULT_OK with no extras to the activity that started this one.
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(editButton == v)
		{
			editButton.setVisibility(View.GONE);
			// INVISIBLE keeps the logout button's space in the layout, unlike GONE used for the
			// edit button.
			logoutButton.setVisibility(View.INVISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			
			nickNameInput.setEnabled(true);
			loginNameText.setEnabled(true);
			emailInput.setEnabled(true);
			birthdayText.setEnabled(true);
			sexText.setEnabled(true);
			sexRadio1.setEnabled(true);
			sexRadio2.setEnabled(true);
		}
		else if(logoutButton == v)
		{
			RegexUtil.dialogBuilder(this, "温馨提示", "是否退出登录？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// These keys match the ones cleared after a successful deletion in
					// OnResultStr, so a change to one list should be made in the other too.
					editor.putString("phonenum","");
					editor.putBoolean("login", false);
					editor.putString("defconsno","");
					editor.putString("defconsname", "");
					editor.putString("consType", "");
					editor.putString("defareacode", "");
					editor.putString("deforgno", "");
					editor.putString("defprovinceno", "");
					editor.putString("orgName", "");
					editor.commit();
					XGPushManager.registerPush(getApplicationContext(), "*");
					
					// The three broadcasts are sent only after the commit above, so receivers
					// filtering on these exact action strings read the cleared preferences.
					Intent intent = new Intent();
					intent.setAction("CHANGE_BINDCONS_DEFU");
					sendBroadcast(intent);
					
					Intent intented = new Intent();
					intented.setAction("CHANGE_BINDCONS_LIST");
					sendBroadcast(intented);
					
					Intent intentet = new Intent();
					intentet.setAction("CHANGE_CARD_DRIVERS");
					sendBroadcast(intentet);
					
					onBackPressed();
					
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
		else if(cancelAccountButton == v)
		{
			RegexUtil.dialogBuilder(this, "温馨提示", "注销后您的所有个人信息都将被删除，无法再进行购电等操作，是否确定注销？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A stored password lets deletion go straight to the server; an empty one,
						// which includes a missing key, falls back to asking the user.
						String phoneNumber = sp.getString("phonenum", "");
					
						String password = sp.getString("password","");
						if(password.equals(""))
							showPasswordDialog();
						else deleteUser(phoneNumber, password);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		}
		else if(saveButton ==v)
		{
			// Both required fields are trimmed, so input made only of spaces counts as empty.
			String nickName = nickNameInput.getText().toString().trim();
			String loginName = loginNameText.getText().toString().trim();
			
			if(nickName.equals(""))
			{
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(loginName.equals(""))
			{
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String email = emailInput.getText().toString().trim();
			
			// The pattern needs at least one character before the @, so an empty email is rejected
			// and the field is in effect required; the last label must be 2 to 4 letters or 1 to 3
			// digits, so a 5-letter ending fails.
			if(!RegexUtil.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$",email))
			{
				Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			
			LinkedHashMap<String, Object> params = RegexUtil.twoParams("loginName", loginName, "nickName", nickName);
			// Appends a midnight time to whatever birthdayText shows, so the picker's year-3-5
			// form is sent as year-3-5 00:00:00.
			params.put("birthday", birthdayText.getText().toString()+" 00:00:00");
			params.put("email", email);
			
			// adds the sex entry to params and starts the url builder
			String url = RegexUtil.buildUrl(RegexUtil.putParam(params,"sex", sexCode),app.loginWebservicesUrl,"changeuser.do");
			
			// Request number 1 routes the reply to the save branch of OnResultStr.
			requestPost(url, params, 1);
		}
	}
	/**
	 * Holds the tag of the checked sex radio button and is sent as the sex parameter on save; it
	 * stays "0" until the radio group reports a check, which includes the one fillUserInfo makes.
	 */
	String sexCode = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermessage_activity);
		mContext = this;

		sp = getSharedPreferences(
				"com.welbera.payelectricitycard.sharedpreferences",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		phoneNo = sp.getString("phonenum", "");
		
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		
		Switch notificationSwitch = (Switch) findViewById(R.id.switch_notification);
		notificationSwitch.setSwitchTextAppearance(mContext, R.style.s_false);
		// The switch only records the preference under notification; it is read back on each
		// creation and defaults to off.
		notificationSwitch.setChecked(sp.getBoolean("notification", false));
		
		notificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked selects the s_false style and unchecked the s_true style; the new state
				// is committed to the preferences at once.
				if(isChecked)
					notificationSwitch.setSwitchTextAppearance(mContext, R.style.s_false);
				else notificationSwitch.setSwitchTextAppearance(mContext, R.style.s_true);
				editor.putBoolean("notification", isChecked);
				editor.commit();
			}
		});
		
		nickNameInput = (EditText) findViewById(R.id.editText_name);
		sexText = (EditText) findViewById(R.id.editText_sex);
		birthdayText = (TextView) findViewById(R.id.textView_birth);
		birthdayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (birthdayPicker==null||!birthdayPicker.isShowing()) {
					birthdayPicker.show();
				}
			}
		});
		loginNameText = (TextView) findViewById(R.id.textView_phone);
		emailInput = (EditText) findViewById(R.id.editText_email);
		changePasswordArrow = (ImageView) findViewById(R.id.arrow_changepassword);
		changePasswordArrow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(UserMessageActivity.this, ChangePasswordActivity.class);
				// phoneNo is the number stored at login.
				intent.putExtra("phoneNo", phoneNo);
				startActivity(intent);
			}
		});
		
		messageText = (TextView) findViewById(R.id.message);
		messageText.setText("");
			
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);	
		
		editButton = (Button) findViewById(R.id.edit);
		editButton.setOnClickListener(this);
		
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		
		logoutButton = (Button) findViewById(R.id.logout);
		logoutButton.setOnClickListener(this);
		
		cancelAccountButton = (Button)findViewById(R.id.cancelAccout);
		cancelAccountButton.setOnClickListener(this);
		
		sexRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) 
					{
						// Reads the tag of the newly checked button as the sex code, so each radio
						// button in the group needs a tag or toString fails.
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton radioButton = (RadioButton) findViewById(radioButtonId);
						sexCode = radioButton.getTag().toString();
					}

		});
		
		sexRadio1 = (RadioButton)findViewById(R.id.radio0);
		sexRadio2 = (RadioButton)findViewById(R.id.radio1);
		
		// Until the load reply arrives, the content is hidden behind the loading view and every
		// field is read-only.
		contentLayout.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		nickNameInput.setEnabled(false);
		loginNameText.setEnabled(false);
		emailInput.setEnabled(false);
		birthdayText.setEnabled(false);
		sexText.setEnabled(false);
		sexRadio1.setEnabled(false);
		sexRadio2.setEnabled(false);
		
		// Loads the profile for the stored phone number; the reply comes back as request 2.
		LinkedHashMap<String, Object> params = RegexUtil.singleParam("loginName", sp.getString("phonenum", ""));
		String url = RegexUtil.buildUrl(new StringBuilder(), app.loginWebservicesUrl,"getuserinfo.do");
		requestPost(url, params, 2);
		
		
		// The picker starts at today's date and is built before any click can reach birthdayText,
		// because onCreate finishes first.
		final Calendar c = Calendar.getInstance();
		birthdayPicker = new DatePickerDialog(UserMessageActivity.this, dateSetListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1; nothing is padded, so month index 2 and day
			// 5 give year-3-5.
			birthdayText.setText(""+year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		}
	};
	
	/**
	 * Shown only when no password is stored; an empty entry closes the dialog without deleting.
	 */
	final void showPasswordDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_input_password, null);
		final EditText passwordInput = (EditText)v.findViewById(R.id.editText_password);
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("请输入用户密码")
		.setView(v)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String phoneNumber = sp.getString("phonenum", "");
				String password = passwordInput.getText().toString();
				if(!password.equals(""))
					deleteUser(phoneNumber, password);
			}
		})
		.setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * A null UserInfo leaves the loading view in place.
	 */
	private void fillUserInfo(UserInfo ui)
	{
		if(ui!=null)
		{
			contentLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			// Concatenating with an empty string turns a null field into the text null instead of
			// failing.
			nickNameInput.setText(""+ui.getNickName());
			
			sexText.setText(""+ui.getSex());
			// Code 0 checks the second radio button and code 1 the first; any other code checks
			// neither. Checking a button fires the group listener, which copies its tag into
			// sexCode.
			if(ui.getSex().equals("0"))
			{
				View vi=(View)sexRadioGroup.getChildAt(1);
				RadioButton r=(RadioButton)vi;
				r.setChecked(true);
			}
			else if(ui.getSex().equals("1"))
			{
				View vi=(View)sexRadioGroup.getChildAt(0);
				RadioButton r=(RadioButton)vi;
				r.setChecked(true);
			}
			
			birthdayText.setText(""+ui.getBirthday());
			loginNameText.setText(""+ui.getLoginName());
			emailInput.setText(""+ui.getEmail());
		}		
	}
	
	private void showAlert(String alert)
	{
		new AlertDialog.Builder(UserMessageActivity.this).setTitle("提示")
		.setMessage(""+alert).setPositiveButton("确定",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		}).show();
	}
	
	final void deleteUser(String phoneNumber, String password)
	{
		// Uses deleteUserUrl, a base that differs from the one the profile calls use; request 3
		// routes both the failure handling and the reply handling.
		LinkedHashMap<String, Object> params = RegexUtil.twoParams("loginName", phoneNumber, "passWord", password);
		String url = RegexUtil.buildUrl(new StringBuilder(), app.deleteUserUrl,"delUser.do");
		requestPost(url, params, 3);
	}
	
	@Override
	public void OnResultErr(int requestNo) 
	{		
		showToast("网络不稳定，请重试");	
		if(requestNo==3)
		{
			showAlert("注销失败，请重试");
		}
	}
	@Override
	public void OnResultStr(String json, int requestNo) 
	{
		super.OnResultStr(json, requestNo);
		try 
		{
			if(requestNo==1)
			{
				JSONObject jsonObject=new JSONObject(json);
				// Success is the code 0000; any other code shows the server's msg text.
				String isSuccess=jsonObject.getString("code");				
				if(isSuccess.equals("0000"))
				{
					new AlertDialog.Builder(UserMessageActivity.this)
					.setTitle("温馨提示")
					.setMessage("用户更新数据成功")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The screen goes back to read-only only when the user confirms this
							// dialog; until then the fields stay editable.
							nickNameInput.setEnabled(false);
							loginNameText.setEnabled(false);
							emailInput.setEnabled(false);
							birthdayText.setEnabled(false);
							sexText.setEnabled(false);
							sexRadio1.setEnabled(false);
							sexRadio2.setEnabled(false);
							
							editButton.setVisibility(View.VISIBLE);
							logoutButton.setVisibility(View.VISIBLE);
							saveButton.setVisibility(View.GONE);
							
							dialog.dismiss();
						}
					}).show();
				}
				else 
					showToast(jsonObject.getString("msg"));
			}
			else if(requestNo==2)
			{	
				JSONObject jsonObject=new JSONObject(json);
				String isSuccess=jsonObject.getString("code");
				 				
				if(isSuccess.equals("0000"))
				{
					// The data entry must be a JSON object with all six keys, or getString throws
					// and the handler below stops processing without filling the screen.
					Object obj=jsonObject.get("data");
					JSONObject j=(JSONObject)obj;
					UserInfo ui=new UserInfo();
					
					ui.setEmail(j.getString("email"));
					ui.setLoginName(j.getString("loginName"));
					ui.setNickName(j.getString("nickName"));
					ui.setPhone(j.getString("phone"));
					ui.setSex(j.getString("sex"));
					ui.setBirthday(j.getString("birthday"));
					
					fillUserInfo(ui);
				}
				else
					showToast(jsonObject.getString("msg"));				
			}
			else if(requestNo==3)
			{
				JSONObject jsonObject=new JSONObject(json);
				String isSuccess=jsonObject.getString("code");
				
				if(isSuccess.equals("0000"))
				{
					showToast("注销成功");
					editor.putString("phonenum","");
					editor.putBoolean("login", false);
					editor.putString("defconsno","");
					editor.putString("defconsname", "");
					editor.putString("consType", "");
					editor.putString("defareacode", "");
					editor.putString("deforgno", "");
					editor.putString("defprovinceno", "");
					editor.putString("orgName", "");
					editor.commit();
					XGPushManager.registerPush(getApplicationContext(), "*");
					
					Intent intent = new Intent();
					intent.setAction("CHANGE_BINDCONS_DEFU");
					sendBroadcast(intent);
					
					Intent intented = new Intent();
					intented.setAction("CHANGE_BINDCONS_LIST");
					sendBroadcast(intented);
					
					Intent intentet = new Intent();
					intentet.setAction("CHANGE_CARD_DRIVERS");
					sendBroadcast(intentet);
					
					onBackPressed();
				}
				else
					showAlert(""+jsonObject.getString("msg"));

			}
			
		}
		catch (JSONException e) 
		{
			// A malformed reply is only logged; no message is shown for any request number.
			e.printStackTrace();
		}	
	}
	
	private void showToast(String msg)
	{
		Toast toast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// Centres the toast instead of leaving it at the default bottom position.
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 0, 0);
		toast.show();
	}
}
