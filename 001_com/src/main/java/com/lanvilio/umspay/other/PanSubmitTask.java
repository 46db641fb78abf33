/*
 * Submits a card number (pan), receives its card type, and then routes the payment flow. The
 * constructor builds and signs the request. executeRequest posts it and polls AppState.responseXml
 * in the same way as the other request tasks. handleResult closes the progress dialog that
 * onPreExecute opened, then either shows an error or continues. For a swipe payment (shuaPay) it
 * starts a CardRequestTask for an unsaved card or opens UmsShuaPayActivity; otherwise it requests
 * an SMS code and opens UmsInputPayActivity.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.UmsInputPayActivity;
import com.lanvilio.umspay.activity.UmsShuaPayActivity;
import com.lanvilio.umspay.util.Utils;

public class PanSubmitTask extends AsyncTask {
	String traceNumber = "";
	String requestXml = "";
	String encryptedXml = "";
	/**
	 * When set, the CardRequestTask gets this as its callback and is built with pan and a false
	 * flag.
	 */
	public Callback payHandler;
	private boolean shuaPay;
	String payType = "";
	String pan = "";
	
	public PanSubmitTask(String pan, String traceNumber,
			boolean shuaPay, String payType, String orderInfo) {
		// The traceNumber field takes orderInfo, while the traceNumber argument goes into msgExt.
		// handleResult passes the field on to CardRequestTask.
		this.traceNumber = orderInfo;
		this.shuaPay = shuaPay;
		this.payType = payType;
		this.pan = pan;
		Utils.restartTimer();
		this.requestXml = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"001060\" terminalVersion=\""
				+ AppState.terminalVersion + "\" terminalModel=\""
				+ AppState.terminalModel + "\" terminalOs=\""
				+ AppState.terminalOs + "\" terminalPhysicalNo=\""
				+ AppState.terminalPhysicalNo + "\" terminalId=\"1.0.0\">"
				+ "<pan>" + pan + "</pan>" + "<msgExt>" + traceNumber + "</msgExt>"
				+ "</umspay>");
		try {
			this.encryptedXml = Utils.buildSignedMessage(this.requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected ResponseResult executeRequest(Integer[] params) {
		if (Utils.timerEnabled) {
			HttpPostTask task = Utils.createRequest(AppContext.serverUrl,
					this.encryptedXml);
			AppState.taskExecutor = new TaskExecutor(
					AppContext.appContext);
			AppState.currentRequest = task;

			AppState.taskExecutor.execute(task);

			int i = 0;

			// The wait is the same as in the other tasks: at most 101 sleeps of 400 ms, about 40.4
			// s, with an early null if HttpPostTask clears currentRequest.
			while (AppState.responseXml == null) {
				if (AppState.currentRequest == null) {
					AppState.currentRequest = null;
					return null;
				}
				if (i > 100) {
					break;
				}
				i++;
				try {
					Thread.sleep(400L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (AppState.responseXml == null) {
				return null;
			}

			if ((AppState.responseXml == null)
					|| (Utils.parseResponse(AppState.responseXml))) {
				// CARD_TYPE pairs with getCardTypeData below. PaymentSubmitTask later reads
				// Session.cardTypeData to label a saved card.
				XmlParser.currentTag = ElementType.CARD_TYPE;

				String response = AppState.responseXml;
				ResponseXmlHandler handler = new ResponseXmlHandler();

				XmlParser.parse(response, handler);

				Session.responseData = ((ResponseXmlHandler) handler)
						.getResponseData();
				Session.cardTypeData = ((ResponseXmlHandler) handler)
						.getCardTypeData();

				AppState.responseXml = null;
				return Session.responseData;
			}
			AppState.responseXml = null;
			return null;
		}
		return null;
	}

	protected void handleResult(ResponseResult result) {
		AppState.responseXml = null;
		// Any open dialog is dismissed before a new one is shown.
		AppContext.dismissDialogs();

		if (result == null) {
			String action = "removedialog";

			// resultCode comes from SessionTimer. "0000" while the session runs means the reply
			// timed out; "1010" means the session expired.
			if (AppContext.resultCode.equals("0000")) {
				int layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
						"umspay_dialog_yn");
				AppContext.showDialog(layoutId, "网络连接超时，请重试！", false, action);
				return;
			}

			if (AppContext.resultCode.equals("1010")) {
				
				int layoutId;
				String msg = "";
				String timeoutAction = "";
				if (AppContext.orderId.equals("")) {
					layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
							"umspay_dialog_yn");
					msg = "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。";
					timeoutAction = "killapp";
				} else {
					layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
							"umspay_dialog_yn");
					msg = "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。";
					timeoutAction = "returnmerchant";
				}
				AppContext.showDialog(layoutId, msg,
						false, timeoutAction);
				return;
			}

			int i = Utils.getConstantInt(Utils.rPackage, "layout",
					"umspay_dialog_yn");
			AppContext.showDialog(i, "未知错误！", false, action);
			return;
		}

		if (!"0000".equals(result.getCode())) {
			String action = "removedialog";
			int i = Utils.getConstantInt(Utils.rPackage, "layout",
					"umspay_dialog_yn");
			AppContext.showDialog(i, result.getMessage(), false,
					action);
			return;
		}

		// A saved card goes straight to the swipe screen. An unsaved card first goes through
		// CardRequestTask, which gets AppContext.cardNumber when no handler is set and pan when
		// one is.
		if (shuaPay) {
			if (!AppContext.isBankCardSaved(pan)) {
				if (this.payHandler == null) {
					CardRequestTask task = new CardRequestTask(
							Session.loginData.getLoginNum(),
							AppContext.cardNumber, payType, traceNumber, true);
					task.execute(new Integer[0]);
				} else {
					CardRequestTask task = new CardRequestTask(
							Session.loginData.getLoginNum(), pan,  payType, traceNumber, false);
					task.callback = this.payHandler; 
					task.execute(new Integer[0]);
				}
			} else {
				Intent intent = new Intent(AppContext.currentActivity,
						UmsShuaPayActivity.class);
				AppContext.currentActivity.startActivity(intent);
			}
		}else{
			(new SmsCodeTask(AppContext.mobileNumber, "02")).execute(new Integer[0]);
			// The SMS code task started just above runs in the background while the input-payment
			// screen opens.
			Intent intent = new Intent(AppContext.currentActivity,
					UmsInputPayActivity.class);
			AppContext.currentActivity.startActivity(intent);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The incoming params are ignored, and executeRequest always gets an empty array.
		return executeRequest(new Integer[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((ResponseResult) result);
	}

	@Override
	protected void onPreExecute() {
		AppContext.showProgressDialog("请稍候...");
	}
}
