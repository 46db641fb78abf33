/*
 * Requests an SMS verification code in the background. The constructor restarts the session timer,
 * then builds and signs the request XML. doInBackground posts it through a new TaskExecutor, polls
 * the shared AppState reply slot, verifies the reply's signature and parses it into MobileData.
 * onPostExecute either stores a successful result in Session.smsCode and flags the code as sent,
 * or shows a dialog chosen by the failure case.
 */
package com.lanvilio.umspay.other;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvilio.umspay.util.Utils;

/**
 * 获取短信验证码任务，应答中的验证码摘要存入Session.smsCode
 */
public class SmsCodeTask extends AsyncTask {
	String request = "", encryptedRequest = "";

	public SmsCodeTask(String mobileNumber, String type) {
		Utils.restartTimer();

		//applicationId = 001040
		request = new StringBuilder()
		.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"001040\" ")
		.append("terminalVersion=\"").append(AppState.terminalVersion)
		.append("\" terminalModel=\"").append(AppState.terminalModel)
		.append("\" terminalOs=\"").append(AppState.terminalOs)
		.append("\" terminalPhysicalNo=\"").append(AppState.terminalPhysicalNo)
		.append("\" terminalId=\"").append("1.0.0")
		.append("\">")
		.append("<mobileNumber>").append(mobileNumber).append("</mobileNumber>")
		.append("<type>").append(type).append("</type>")
		.append("</umspay>")
		.toString();

		try {
			// If signing throws, encryptedRequest keeps its empty starting value, and that empty
			// body is what sendRequest posts.
			encryptedRequest = Utils.buildSignedMessage(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected MobileData sendRequest(Integer... params) {
		// Once the session has timed out the flag is off, so nothing is sent and handleResult
		// receives null.
		if (!Utils.timerEnabled) return null;

		HttpPostTask task = Utils.createRequest(AppContext.serverUrl, encryptedRequest);

		// The task is published in AppState.currentRequest; the wait below returns null as soon as
		// that field is cleared.
		AppState.taskExecutor = new TaskExecutor(AppContext.appContext);
		AppState.currentRequest = task;

		AppState.taskExecutor.execute(task);

		// Polls every 400 ms and breaks once the counter passes 100, which is after 101 sleeps,
		// about 40.4 seconds.
		int timeout = 0;
		while (AppState.responseXml == null) {
			if (AppState.currentRequest == null) {
				return null;
			}
			if (timeout > 100) break;
			timeout++;

			try {
				Thread.sleep(400L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		String cipher = AppState.responseXml;
		if (cipher == null) {
			return null;
		} else if (!Utils.parseResponse(cipher)) {
			AppState.responseXml = null;
			return null;
		}

		// ResponseXmlHandler reads this static tag while parsing, so it must be set before parse
		// is called.
		XmlParser.currentTag = ElementType.MOBILE;

		ResponseXmlHandler rsph = new ResponseXmlHandler();
		XmlParser.parse(cipher, rsph);

		AppState.responseXml = null;

		return rsph.getMobileData();
	}

	protected void handleResult(MobileData result) {
		// Clears the shared reply slot again, so the next task's poll loop starts from null.
		AppState.responseXml = null;

		if (result == null) {
			// A null result is explained from AppContext.resultCode: 0000 shows the
			// network-timeout text, and 1010 shows an inactivity message whose action is killapp
			// when AppContext.orderId is empty and returnmerchant otherwise. Any other code shows
			// an unknown-error text.
			if (AppContext.resultCode.equals("0000")) {
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"),
						"网络连接超时，请重试！", false, "removedialog");
			} else if (AppContext.resultCode.equals("1010")) {
				if (AppContext.orderId.equals(""))
					AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"),
							"由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
				else
					AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"),
							"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
			} else
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"),
						"未知错误！", false, "removedialog");
		} else if (result.getRespCode().equals("0000")) {
			Session.smsCode = result;
			AppContext.smsCodeSent = true;
			Toast.makeText(AppContext.appContext, "短信验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
		} else
			AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"),
					result.getText(), false, "removedialog");
	}

	/**
	 * No arguments are passed on, so the Integer varargs of sendRequest are always empty.
	 */
	protected Object doInBackground(Object... params) { return sendRequest(); }

	protected void onPostExecute(Object result) { handleResult((MobileData) result); }
}
