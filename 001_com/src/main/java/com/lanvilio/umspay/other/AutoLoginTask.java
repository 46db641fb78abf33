/*
 * Performs an automatic login step in the background. The constructor builds and signs an XML
 * request. executeRequest posts it through HttpPostTask and polls the shared AppState.responseXml
 * until a reply arrives. handleResult turns the parsed reply into a dialog or the next step: on
 * "0000" it reads stored credentials and either starts LoginTask2 or opens MainActivity. Request,
 * reply and results travel through static fields of AppState, Session and AppContext, which every
 * request task reads and clears.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.util.Utils;

import java.io.UnsupportedEncodingException;

public class AutoLoginTask extends AsyncTask {
	String requestXml = "";
	String encryptedXml = "";

	public AutoLoginTask(String orderInfo, String cardVerify,
			String Signature, String merchantId) {
		Utils.restartTimer();
		this.requestXml = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"002010\" terminalVersion=\""
				+ AppState.terminalVersion + "\" terminalModel=\""
				+ AppState.terminalModel + "\" terminalOs=\""
				+ AppState.terminalOs + "\" terminalPhysicalNo=\""
				+ AppState.terminalPhysicalNo + "\" terminalId=\"1.0.0\">"
				+ "<transId>"
				+ orderInfo
				+ "</transId>"
				+ "<chrCode>"
				+ cardVerify
				+ "</chrCode>"
				+ "<cerSign>"
				+ Signature
				+ "</cerSign>"
				+ "<merchantId>"
				+ merchantId
				+ "</merchantId>" + "</umspay>");
		try {
			this.encryptedXml = Utils.buildSignedMessage(this.requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the session timer has expired, the post fails, no reply comes in time, or
	 * parseResponse rejects the reply. Otherwise it returns the parsed ResponseResult, which is
	 * also kept in Session.responseData.
	 */
	protected ResponseResult executeRequest(Integer[] params) {
		if (Utils.timerEnabled) {
			HttpPostTask task = Utils.createRequest(AppContext.serverUrl,
					this.encryptedXml);
			AppState.taskExecutor = new TaskExecutor(
					AppContext.appContext);
			AppState.currentRequest = task;

			AppState.taskExecutor.execute(task);

			int i = 0;

			// Polls every 400 ms. i runs from 0 to 100, so there are at most 101 sleeps, about
			// 40.4 s. If HttpPostTask clears currentRequest after an empty or failed reply, the
			// wait ends at once.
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
				// XmlParser.currentTag must be set before parsing; MERCHANT pairs with the
				// getMerchantData call below.
				XmlParser.currentTag = ElementType.MERCHANT;

				String response = AppState.responseXml;
				ResponseXmlHandler handler = new ResponseXmlHandler();

				XmlParser.parse(response, handler);

				Session.responseData = ((ResponseXmlHandler) handler)
						.getResponseData();
				Session.orderInfo = ((ResponseXmlHandler) handler)
						.getMerchantData();

				// Cleared so the next task's polling loop does not take this stale reply.
				AppState.responseXml = null;
				return Session.responseData;
			}
			AppState.responseXml = null;
			return null;
		}
		return null;
	}

	/**
	 * Runs on the UI thread. A null result is explained by AppContext.resultCode, which
	 * SessionTimer sets. "0000" means the session is live, so the reply timed out. "1010" means
	 * the session expired: the app is killed when orderId is empty, and the user returns to the
	 * merchant otherwise. Any other code gets a generic error.
	 */
	protected void handleResult(ResponseResult result) {
		AppState.responseXml = null;

		if (result == null) {
			String action = "removeactivity11";

			if (AppContext.resultCode.equals("0000")) {
				int layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
						"umspay_dialog_yn");
				AppContext.showDialog(layoutId, "网络连接超时，请重试！", false, action);
				return;
			}
			if (AppContext.resultCode.equals("1010")) {
				int i = 0;
				String msg = "";
				String timeoutAction = "";
				if (AppContext.orderId.equals("")) {
					i = Utils.getConstantInt(Utils.rPackage, "layout",
							"umspay_dialog_yn");
					msg = "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。";
					timeoutAction = "killapp";
				} else {
					i = Utils.getConstantInt(Utils.rPackage, "layout",
							"umspay_dialog_yn");
					msg = "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。";
					timeoutAction = "returnmerchant";
				}
				AppContext.showDialog(i, msg,
						false, timeoutAction);
				return;
			}

			int layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
					"umspay_dialog_yn");
			AppContext.showDialog(layoutId, "未知错误！", false, "removedialog");
			return;
		}

		if (!"0000".equals(result.getCode())) {
			String action = "removeactivity11";
			int i = Utils.getConstantInt(Utils.rPackage, "layout",
					"umspay_dialog_yn");
			AppContext.showDialog(i, result.getMessage(), false,
					action);
			return;
		}

		// The credentials are stored under "uu" and "mm". An empty stored password means no
		// automatic login.
		SharedPreferences preferences = AppContext.currentActivity
				.getSharedPreferences("uu_and_mm", 0);
		String userName = preferences.getString("uu", "");
		
		String password = preferences.getString("mm", "");
		
		if (password != null) {
			if (!password.equals("")) {
				try {
					password = new String(Utils.aesDecrypt(
									Base64Util.decode(password, 0),
									"012345678901234567891234".getBytes()),
									"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		if ((password != null) && (!password.equals(""))) {
			Initialize.infoView.setText("自动登录中...");
			// A second decryption with AppState.passKey yields the password passed to LoginTask2.
			String loginPassword = Utils.decryptToString(password.getBytes(),
					AppState.passKey.getBytes());
			new LoginTask2(userName, loginPassword).execute(new Integer[0]);
		} else {
			Intent intent = new Intent(AppContext.currentActivity,
					MainActivity.class);
			AppContext.currentActivity.startActivity(intent);
			AppContext.currentActivity.finish();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Callers must pass an Integer array, such as new Integer[0], or this cast fails.
		return executeRequest((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((ResponseResult) result);
	}
}
