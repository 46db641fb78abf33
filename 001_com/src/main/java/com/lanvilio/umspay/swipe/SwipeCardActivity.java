/*
 * Drives one card swipe through the card-reader library and stores the result in shared app state.
 * onResume builds a driver for AppContext.driverType, which onCreate restores from preferences
 * with a default of 2. It registers this activity as the driver's delegate and starts audio, and
 * the library's callbacks then arrive here. When the reader is plugged in or reported present,
 * checkCard is called with values derived from Session.loginData; on plug-in a 15-second
 * DeviceCheckTask is also scheduled. A successful read copies masked card numbers, the device id
 * and encrypted track data into AppContext and AppConfig and finishes, while failures, unplugging
 * and missing readers close the screen or return to SelectDriverActivity.
 */
package com.lanvilio.umspay.swipe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeBasic.BatteryStatus;
import com.chinaums.umsswipe.api.UMSSwipeBasic.CheckCardResult;
import com.chinaums.umsswipe.api.UMSSwipeBasic.ErrorCode;
import com.chinaums.umsswipe.api.UMSSwipeBasic.PINResult;
import com.chinaums.umsswipe.api.UMSSwipeBasicDelegate;
import com.chinaums.umsswipe.drivers.UmsSwipeDriverFactory;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.BackClickListener2;
import com.lanvilio.umspay.other.DeviceCheckTask;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.util.Utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

/**
 * 
 *@类说明：刷卡 
 */
public class SwipeCardActivity extends Activity implements UMSSwipeBasicDelegate {
	private TextView statusText;
	private Button cancelButton;
	private UMSSwipeBasic swipeDriver;
	private Timer timeoutTimer;
	
	/**
	 * Static accessors that expose the private driver and timer of a given instance to code
	 * outside this class.
	 */
	public static UMSSwipeBasic getSwipeDriver(SwipeCardActivity obj) {
		return obj.swipeDriver;
	}
	
	/**
	 * Set true by onWaitingForCard and reset to false by onDevicePlugged and onPause.
	 */
	public boolean waitingForCard = false;
	
	public static Timer getTimeoutTimer(SwipeCardActivity obj) {
		return obj.timeoutTimer;
	}
	
	/**
	 * 字节转十六进制
	 * 
	 * @param b
	 *            需要进行转换的byte字节
	 * @return 转换后的Hex字符串
	 */
	private static String bytesToHex(byte[] b) {
		// Null or empty input yields null rather than an empty string.
		if (b == null || b.length <= 0) {
			return null;
		}
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes "ff" instead
			// of "ffffffff"; one-digit results are zero-padded, e.g. 10 becomes "0a", keeping
			// exactly two characters per byte.
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}
		}
		return hs;
	}
	
	// 低电量检测回调
	@Override
	public void onBatteryLow(BatteryStatus arg0) {
		// LOW only shows a toast; CRITICALLY_LOW also replaces the status text and stops the
		// driver's audio.
		if (arg0 == BatteryStatus.LOW) {
			this.onDisplayText("刷卡器电量过低,请及时充电");
		} else if (arg0 == BatteryStatus.CRITICALLY_LOW) {
			statusText.setText("刷卡器电量过低,请更换设备或充电后使用");
			if (swipeDriver != null) {
				swipeDriver.stopAudio();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_swipecard"));
		
		AppContext.currentActivity = SwipeCardActivity.this;
		AppContext.appContext = SwipeCardActivity.this;
		AppContext.activityStack.add(AppContext.currentActivity);
		
		statusText = (TextView) this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv111"));
		statusText.setText("请插入您的全民付手机刷卡器");
		cancelButton = (Button) this.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_no2"));
		cancelButton.setOnClickListener(new BackClickListener2(SwipeCardActivity.this));
		SharedPreferences settings = this.getSharedPreferences("vpay_pluginSerialNo_info", 0);
		String vpay_pluginSerialNo = settings.getString("vpay_pluginSerialNo", "");
		// Reads the preference written by SelectDriverActivity; an empty or missing value defaults
		// to driver type 2, and a non-numeric value would make parseInt throw.
		AppContext.driverType = (vpay_pluginSerialNo != null && !vpay_pluginSerialNo.equals("")) ? Integer.parseInt(vpay_pluginSerialNo) : 2;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the driver created in onResume and cancels any pending 15-second device check
		// so it cannot fire after the activity is gone.
		swipeDriver.resetUMSSwipe();
		swipeDriver.stopAudio();
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * onDevicePlugged<br>
	 * 刷卡器接入设备<br>
	 */
	@Override
	public void onDevicePlugged() {
		waitingForCard = false;
		statusText.setText("刷卡器识别中，请稍候…");
		// Only types 1 and 2 are handled here; any other stored type sends the user back to
		// SelectDriverActivity to choose again.
		if (AppContext.driverType == 1 || AppContext.driverType == 2) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Arguments: the last 12 characters of the login random value, then the hex of the
			// default-charset bytes of the first 6 characters and of the whole login number; e.g.
			// login number "123456789" gives "313233343536" as the second argument. The random
			// value needs at least 12 characters and the login number at least 6, or substring
			// throws.
			swipeDriver.checkCard(Session.loginData.getRandom().substring(Session.loginData.getRandom().length() - 12, Session.loginData.getRandom().length()), bytesToHex(Session.loginData.getLoginNum().substring(0, 6).getBytes()), bytesToHex(Session.loginData.getLoginNum().getBytes()));
			// Any earlier timer is cancelled first, so repeated plug-ins leave only one device
			// check pending.
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
			}
			timeoutTimer = new Timer();
			timeoutTimer.schedule(new DeviceCheckTask(this), 15 * 1000);
		} else {
			Intent intent = new Intent(SwipeCardActivity.this, SelectDriverActivity.class);
			startActivity(intent);
			// 关闭Activity
			finish();
			overridePendingTransition(Utils.getConstantInt(Utils.rPackage, "anim", "umspay_push_up_in"), Utils.getConstantInt(Utils.rPackage, "anim", "umspay_push_up_out"));
		}
	}
	
	/**
	 * onDeviceUnplugged<br>
	 * 刷卡器接入设备拔出<br>
	 */
	@Override
	public void onDeviceUnplugged() {
		this.onDisplayText("设备已拔出...");
		this.finish();
	}
	
	/**
	 * onDisplayText<br>
	 * 显示指定字符串给用户<br>
	 */
	@Override
	public void onDisplayText(String arg0) {
		Toast.makeText(SwipeCardActivity.this, arg0, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * onError<br>
	 * 刷卡器交易出错<br>
	 */
	@Override
	public void onError(ErrorCode arg0, String arg1) {
		Toast.makeText(SwipeCardActivity.this, arg1, Toast.LENGTH_SHORT).show();
		this.finish();
	}
	
	/**
	 * onNoDeviceDetected<br>
	 * 未检测到刷卡器<br>
	 */
	@Override
	public void onNoDeviceDetected() {
		// The isFinishing check stops the selection screen from being launched when this activity
		// is already closing.
		if (!SwipeCardActivity.this.isFinishing()) {
			SwipeCardActivity.this.startActivity(new Intent(SwipeCardActivity.this, SelectDriverActivity.class));
			SwipeCardActivity.this.finish();
		}
	}
	
	@Override
	protected void onPause() {
		// Audio stops on every pause and a new driver is built on the next resume, so the reader
		// is listened to only while this screen is in the foreground.
		swipeDriver.stopAudio();
		waitingForCard = false;
		super.onPause();
	}
	
	/**
	 * 用户操作刷卡器断电的回调
	 */
	public void onPowerDown() {
		if (swipeDriver != null) {
			statusText.setText("刷卡器已断电");
			swipeDriver.stopAudio();
		}
	}
	
	@Override
	protected void onResume() {
		// The previous driver's audio is stopped before it is replaced, because each resume
		// creates a fresh driver instance from the current driverType.
		if (swipeDriver != null) {
			swipeDriver.stopAudio();
		}
		swipeDriver = UmsSwipeDriverFactory.newDriverInstance(AppContext.driverType, this);
		swipeDriver.setUMSSwipeDelegate(this);
		swipeDriver.isDevicePresent();
		if (swipeDriver != null) {
			swipeDriver.startAudio();
		}
		super.onResume();
	}
	
	/**
	 * onReturnAuthenticateDeviceResult回调<br>
	 * 设备鉴权结果回调<br>
	 */
	@Override
	public void onReturnAuthenticateDeviceResult(String arg0, String arg1) {
	}
	
	/**
	 * onReturnCheckCardResult<br>
	 * 检卡结果专属回调<br>
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	@Override
	public void onReturnCheckCardResult(CheckCardResult arg0, Hashtable arg1) {
		// OLD_DEVICE and MCR count as a successful magnetic-stripe read; every other result only
		// shows a toast and keeps the screen open.
		if (arg0 == CheckCardResult.OLD_DEVICE || arg0 == CheckCardResult.MCR) {
			Map<String, String> dataMap = new HashMap<String, String>();
			
			// Copies the raw Hashtable into a String map; a non-String key or value would raise
			// ClassCastException.
			for (Iterator iterator = ((Hashtable) arg1).keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				dataMap.put(key, (String) ((Hashtable) arg1).get(key));
			}
			String maskedPAN = (String) dataMap.get("maskedPAN");
			// With maskedPAN "1234567890123456", swipeCardNumber becomes "123456********56",
			// secondaryCard "123456**56" and primaryCard "1234563456"; maskedPAN must be present
			// and at least 6 characters long.
			AppContext.swipeCardNumber = maskedPAN.substring(0, 6) + "********" + maskedPAN.substring(maskedPAN.length() - 2, maskedPAN.length());
			AppContext.secondaryCard = maskedPAN.substring(0, 6) + "**" + maskedPAN.substring(maskedPAN.length() - 2, maskedPAN.length());
			AppContext.primaryCard = maskedPAN.substring(0, 6) + maskedPAN.substring(maskedPAN.length() - 4, maskedPAN.length());
			AppConfig.deviceId = (String) dataMap.get("deviceId");
			AppContext.track2 = (String) dataMap.get("encTrack2RSA");
			// Joins the device id, the reader's authData and the login number with "|".
			AppContext.configData = AppConfig.deviceId + "|" + dataMap.get("authData") + "|" + Session.loginData.getLoginNum();
			SwipeCardActivity.this.finish();
		} else {
			this.onDisplayText("读取磁条卡失败");
		}
	}
	
	/**
	 * onReturnCheckDeviceResult回调<br>
	 * 检测刷卡器结果回调<br>
	 */
	@Override
	public void onReturnCheckDeviceResult(boolean arg0) {
		if (arg0) {
			// Uses the same checkCard arguments as onDevicePlugged, but this path starts no
			// timeout timer.
			swipeDriver.checkCard(Session.loginData.getRandom().substring(Session.loginData.getRandom().length() - 12, Session.loginData.getRandom().length()), bytesToHex(Session.loginData.getLoginNum().substring(0, 6).getBytes()), bytesToHex(Session.loginData.getLoginNum().getBytes()));
		} else {
			statusText.setText("请插入您的全民付手机刷卡器");
		}
	}
	
	/**
	 * onReturnDeviceInfo回调<br>
	 * 刷卡器基本信息获取结果<br>
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onReturnDeviceInfo(Hashtable arg0) {
	}
	
	/**
	 * onReturnKsn回调<br>
	 * getKsn结果回调<br>
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onReturnKsn(Hashtable arg0) {
	}
	
	@Override
	public void onReturnPINResult(PINResult arg0, String arg1, String arg2) {
	}
	
	@Override
	public void onWaitingForCard() {
		waitingForCard = true;
		statusText.setText("请刷您的银行卡");
		swipeDriver.getDeviceInfo();
	}
}
