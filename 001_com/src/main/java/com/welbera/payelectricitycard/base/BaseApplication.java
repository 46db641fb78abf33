/*
 * Holds the app-wide endpoints and flags, deriving every service address from the server_url
 * resource when the process starts. Static values can be read without an instance. Instance fields
 * are reached through getApplication().
 */
package com.welbera.payelectricitycard.base;

import android.app.Application;
import android.widget.Toast;

import com.welbera.payelectricitycard.R;

/**
 * 应用全局设置：所有服务地址由一个设置(R.string.server_url)得出。
 */
public class BaseApplication extends Application {

	public static boolean testMode = false;
	public static boolean moneyLimit = true;
	/**
	 * Returned by ismLogFlag; when true, BaseCardActivity prints each request and result.
	 */
	public static boolean mLogOpenedFlag = false;
	public static String DEFAULT_SIGN_KEY = "";
	public static String SERVER_URL;
	public static String resources;
	public static String TIP_URL;
	public static String PROBLEM_URL;
	public static String IP;

	public String newPayUnifyWebservicesUrl;
	public String loginWebservicesUrl;
	public String umsPayWebservicesUrl;
	public String bindConsWebservicesUrl;
	public String scanPayUrl;
	public String pospayUrl;
	public String ysfpayUrl;
	public String deleteUserUrl;
	public String stateGridUrl;
	public String testlocalstateGridUrl;
	public String uctipServer;
	public String ipos;
	public String cardApiUrl;
	public String downloadApkUrl;

	private boolean mEncrypt = false;

	@Override
	public void onCreate() {
		super.onCreate();
		setServerUrl(getString(R.string.server_url));
	}

	/** 由服务器基地址得出全部地址 */
	public void setServerUrl(String url) {
		SERVER_URL = url;
		IP = url.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
		uctipServer = IP;
		// Paths are appended as is, so url must end with "/" for these addresses to be well
		// formed.
		resources = url + "config/";
		TIP_URL = url + "tip/getTipMessage.do";
		PROBLEM_URL = url + "help/problem.html";
		newPayUnifyWebservicesUrl = url + "unify/";
		loginWebservicesUrl = url + "login/";
		umsPayWebservicesUrl = url + "umspay/";
		bindConsWebservicesUrl = url + "bindcons/";
		scanPayUrl = url + "scanpay/scanPay.do";
		pospayUrl = url + "pospay/";
		ysfpayUrl = url + "ysfpay/";
		deleteUserUrl = url + "login/";
		stateGridUrl = url + "stategrid/";
		testlocalstateGridUrl = url + "stategrid/";
		ipos = url + "ipos/";
	}

	public boolean ismLogFlag() {
		return mLogOpenedFlag;
	}

	public boolean ismEncrypt() {
		return mEncrypt;
	}

	public void showDialogMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A later setServerUrl call overwrites this value, and the same holds for setTipUrl.
	 */
	public void setLoginWebservicesUrl(String url) {
		loginWebservicesUrl = url;
	}

	/**
	 * Not derived by setServerUrl, so it stays null until this setter runs; the same holds for
	 * downloadApkUrl.
	 */
	public void setCardApiUrl(String url) {
		cardApiUrl = url;
	}

	public void setTipUrl(String url) {
		TIP_URL = url;
	}

	public void setDownloadApkUrl(String url) {
		downloadApkUrl = url;
	}
}
