/*
 * Holds the payment screens' shared static state: the tracked activities, the open dialogs, order,
 * login and card fields, and UI flags. The dialog helpers build each ConfirmDialog on appContext,
 * so appContext must be set before any of them is called. reset() also empties the lists held by
 * ResponseXmlHandler and turns Utils.timerEnabled back on. finishAllActivities() finishes every
 * activity held in both lists and then empties them.
 */
package com.lanvilio.umspay.other;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

import com.lanvilio.umspay.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide static state shared by the payment screens. reset() restores most fields, but
 * leaves payResultText, statusCode, serverUrl, payResultCode and the dialog references
 * untouched.
 */
public class AppContext {
	public static Activity currentActivity = null;
	public static Activity pendingActivity = null;
	public static Context appContext = null;
	public static ArrayList activityStack = new ArrayList();
	public static ArrayList finishedActivities = new ArrayList();
	public static ConfirmDialog alertDialog = null;
	public static ConfirmDialog loadingDialog = null;
	public static ConfirmDialog progressDialog = null;
	public static int pageNo = 0;
	public static int pageSize = 20;
	public static int statusCode = -1;
	public static String orderNo = "";
	public static String phoneNumber = "";
	public static String smsCode = "";
	public static String cardAlias = "";
	public static String payResultText = "支付成功";
	public static String cardNumber = "";
	public static String tradeNo = "";
	/**
	 * PayRequestTask reads this when a request yields no response: "0000" is shown as a network
	 * timeout and "1010" as an expired session.
	 */
	public static String resultCode = "0000";
	public static String serverUrl = "";
	public static boolean busy = false;
	public static String userName = "";
	public static String mobileNumber = "";
	public static String payResultCode = "0000";
	public static String loginAccount = "";
	public static String loginPassword = "";
	public static String idType = "";
	public static String idNumber = "";

	/*
	 * 支付模式
	 */
	public static String payMode = "one";
	public static String payTypeCode = "1";
	public static String bankCode = "";
	public static boolean swipeEnabled = false;
	public static boolean firstLaunch = true;
	public static boolean swipeMode = false;

	/*
	 * 商户订单报文的四个字段：签名、订单时间、交易流水、商户号；签名为空即无商户订单
	 */
	public static String orderId = "";
	public static String chrCode = "";
	public static String transId = "";
	public static String merId = "";

	public static boolean loggedIn = false;
	public static boolean smsCodeSent = false;
	public static boolean passwordMasked = false;
	public static boolean upperCase = false;
	public static boolean accountBound = false;
	public static boolean registerFlag = false;
	public static boolean resultPending = false;
	public static String registeredPhone = "";
	public static String pageNumText = "1";

	/*
	 * 刷卡结果：掩码卡号、短卡号(前6后4)、加密磁道、刷卡器信息
	 */
	public static int driverType = 0;
	public static String swipeCardNumber = null;
	public static String primaryCard = null;
	public static String secondaryCard = null;
	public static String track2 = "";
	public static String configData = "";

	/**
	 * The new dialog replaces the progressDialog reference, so dismissDialogs and
	 * updateProgressText act on the latest one. With both flags false, neither a touch outside nor
	 * the back key closes it.
	 */
	public static void showProgressDialog(String text) {
		progressDialog = new ConfirmDialog(appContext, Utils.getConstantInt(Utils.rPackage, "style", "umspay_mydialog"),
				Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_pg"), text, false, null);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Only the loading and progress dialogs are closed; alertDialog stays up. The null checks let
	 * this run before any dialog was ever shown, and the references are not cleared afterwards.
	 */
	public static void dismissDialogs() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Does nothing until showProgressDialog has run at least once.
	 */
	public static void updateProgressText(String text) {
		if (progressDialog != null) {
			progressDialog.setTipText(text);
		}
	}

	/**
	 * The action string goes to ConfirmDialog unchanged; PayRequestTask passes values such as
	 * "removedialog", "killapp" and "returnmerchant".
	 */
	public static void showDialog(int layout, String tipText, boolean cancelable, String action) {
		alertDialog = new ConfirmDialog(appContext, Utils.getConstantInt(Utils.rPackage, "style", "umspay_mydialog"), layout, tipText, cancelable, action);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		// Only the umspay_dialog_red layout gets the umspay_mystyle window animation.
		if (layout == Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_red")) {
			Window window = alertDialog.getWindow();
			window.setWindowAnimations(Utils.getConstantInt(Utils.rPackage, "style", "umspay_mystyle"));
		}
		alertDialog.show();
	}

	public static void finishAllActivities() {
		// Elements are cast to Activity, so both lists may hold only Activity objects. Activities
		// that are already finishing are skipped.
		for (int i = 0; i < activityStack.size(); i++) {
			Activity activity = (Activity) activityStack.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}

		Iterator<Activity> iterator = finishedActivities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing afterwards means a second call finds nothing left to finish.
		activityStack.clear();
		finishedActivities.clear();
	}

	/**
	 * Besides the fields named in the class comment, reset also leaves driverType, track2,
	 * configData, pageNumText and several flags (passwordMasked, upperCase, accountBound,
	 * registerFlag, resultPending) as they are. appContext is nulled here, so it must be set again
	 * before any dialog helper runs.
	 */
	public static void reset() {
		payMode = "one";
		busy = false;
		swipeEnabled = false;
		firstLaunch = true;
		payTypeCode = "1";
		pageNo = 0;
		bankCode = "";
		userName = "";
		idType = "";
		idNumber = "";
		loginAccount = "";
		cardNumber = "";
		resultCode = "0000";
		loginPassword = "";
		mobileNumber = "";
		tradeNo = "";
		currentActivity = null;
		pendingActivity = null;
		appContext = null;
		activityStack.clear();
		finishedActivities.clear();
		orderNo = "";
		phoneNumber = "";
		smsCode = "";
		cardAlias = "";
		pageSize = 20;
		swipeMode = false;
		orderId = "";
		chrCode = "";
		transId = "";
		merId = "";
		loggedIn = false;
		smsCodeSent = false;
		registeredPhone = "";
		swipeCardNumber = null;
		primaryCard = null;
		secondaryCard = null;
		// PayRequestTask checks Utils.timerEnabled and sends nothing while it is false.
		Utils.timerEnabled = true;
		// Each list is null-checked because it may not have been created yet.
		if (ResponseXmlHandler.cardDetails != null) {
			ResponseXmlHandler.cardDetails.clear();
		}
		if (ResponseXmlHandler.orderInfos != null) {
			ResponseXmlHandler.orderInfos.clear();
		}
		if (ResponseXmlHandler.orderList != null) {
			ResponseXmlHandler.orderList.clear();
		}
	}

	/**
	 * Maps "01" to debit card, "02" to credit card and "03" to stored-value card. Any other code
	 * gives "", and a null code throws NullPointerException.
	 */
	public static String getCardType(String cardType) {
		if (cardType.equals("01")) {
			return "借记卡";
		}
		if (cardType.equals("02")) {
			return "信用卡";
		}
		if (cardType.equals("03")) {
			return "储值卡";
		}
		return "";
	}

	// 判断银行卡信息是否已经保存
	public static boolean isBankCardSaved(String cardNumber) {
		String firstSix = "";
		String lastFour = "";
		// ResponseXmlHandler.cardDetails must be non-null here, because there is no check before
		// size().
		List<CardInfo> cardList = ResponseXmlHandler.cardDetails;
		for (int i = 0; i < cardList.size(); i++) {
			CardInfo card = cardList.get(i);
			String number = card.getPan();
			// Each saved pan is shortened to its first six and last four digits before the
			// comparison. For example, pan 6222021234567890123 becomes 6222020123. A pan shorter
			// than six characters throws StringIndexOutOfBoundsException.
			firstSix = number.substring(0, 6);
			lastFour = number.substring(number.length() - 4, number.length());
			String saved = firstSix + lastFour;
			if (cardNumber.equals(saved)) {
				return true;
			}
		}
		return false;
	}

	public static void showDeleteBankDialog(int index) {
		AppContext.alertDialog = new ConfirmDialog(AppContext.appContext, Utils.getConstantInt(Utils.rPackage, "style", "umspay_mydialog"),
				Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog"), "确定删除此银行卡记录吗?", true, "del");
		// The list index is kept on the dialog along with its "del" action.
		alertDialog.position = index;
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		AppContext.alertDialog.show();
	}

}
