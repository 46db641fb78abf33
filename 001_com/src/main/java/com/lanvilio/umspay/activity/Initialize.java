/*
 * Prepares a payment session at launch. It resets AppContext, clears the Session fields it lists
 * and checks the "istest" and "xml" extras, storing the four order fields. It then records device
 * details and starts an OrderCheckTask. A failed check shows a "killapp" dialog and returns before
 * the task starts. Without extras, the order fields are not assigned here and the task starts
 * anyway.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.OrderCheckTask;
import com.lanvilio.umspay.other.ResponseXmlHandler;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.util.Utils;
import com.welbera.payelectricitycard.base.BaseApplication;

public class Initialize extends Activity
{
	/**
	 * Holds the "istest" extra. A null value counts as an illegal call and stops initialization.
	 */
	public static String isTest;
	String statusText = "";
	public static TextView infoView;

	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		requestWindowFeature(1);
		setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_activity_main"));
		// 重置AppContext
		AppContext.reset();
		AppContext.currentActivity = this;
		AppContext.pendingActivity = this;
		AppContext.appContext = this;
		Session.loginData = null;
		Session.loginData = null;
		Session.payResultInfo = null;
		Session.responseData = null;
		Session.orderInfo = null;
		Session.smsCode = null;
		Session.cardTypeData = null;

		infoView = (TextView) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "init_info"));
		ResponseXmlHandler.orderInfos.clear();
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String str1 = extras.getString("xml");
			// split takes a regex, so the pipe is escaped. Trailing empty parts are dropped, so
			// "A|B|C|" yields three parts and fails the length check, not the empty-field check.
			String[] arrayOfString = str1.split("\\|");
			isTest = extras.getString("istest");

			if (isTest == null)
			{
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "非法调用！", false, "killapp");
				return;
			}
			// 设置请求接口地址
			if (("0").equals(isTest))
			{
				AppContext.serverUrl = BaseApplication.SERVER_URL + "umspaysh/umsServer";
			}
			else
			{
				AppContext.serverUrl = BaseApplication.SERVER_URL + "umspaysh/umsServer";
			}
			Utils.loadConfig();
			// For example, "1001|02|03|M9" splits into four parts and passes, while "1001|02|03"
			// gives three and is rejected.
			if (arrayOfString.length != 4)
			{
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "报文格式错误！", false, "killapp");
				return;
			}
			AppContext.orderId = arrayOfString[0];
			AppContext.chrCode = arrayOfString[1];
			AppContext.transId = arrayOfString[2];
			AppContext.merId = arrayOfString[3];
			// Catches empty fields in the middle of the string. For example, "1001||03|M9" still
			// splits into four parts but leaves chrCode as "".
			if (AppContext.orderId.equals("") || AppContext.chrCode.equals("") || AppContext.transId.equals("") || AppContext.merId.equals(""))
			{
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "字段有空！", false, "killapp");
				return;
			}
			AppState.terminalModel = Build.MODEL;
			AppState.terminalOs = ("Android " + Build.VERSION.RELEASE);
			TelephonyManager localTelephonyManager = (TelephonyManager) AppContext.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			readDeviceIds(localTelephonyManager);
			new OrderCheckTask().execute();

		}
		else
		{
			AppContext.serverUrl = BaseApplication.SERVER_URL + "umspaysh/umsServer";
			AppState.terminalModel = Build.MODEL;
			AppState.terminalOs = ("Android " + Build.VERSION.RELEASE);
			TelephonyManager localTelephonyManager = (TelephonyManager) AppContext.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			readDeviceIds(localTelephonyManager);
			new OrderCheckTask().execute();

		}

	}

	// 读取设备号和IMSI，无权限读取时用ANDROID_ID
	private void readDeviceIds(TelephonyManager telephonyManager)
	{
		// getDeviceId and getSubscriberId throw SecurityException without phone-state permission.
		// In that case ANDROID_ID becomes the physical number and the IMSI is left empty.
		try
		{
			AppState.terminalPhysicalNo = telephonyManager.getDeviceId();
			AppState.imsi = telephonyManager.getSubscriberId();
		}
		catch (SecurityException e)
		{
			AppState.terminalPhysicalNo = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			AppState.imsi = "";
		}
	}

	// 拦截返回键
	@Override
	public void onBackPressed()
	{
		// Returns without calling super, so the back key does nothing on this screen.
		return;
	}
}
