/*
 * Sends a signed XML request with a new password, mobile number, tag type and tag value, then
 * reports the outcome in a dialog. The constructor builds and signs the XML. doInBackground passes
 * it to a TaskExecutor and polls AppState.responseXml, which this class only reads and clears. It
 * parses the reply with ResponseXmlHandler into Session.responseData. onPostExecute picks the
 * dialog text and action from the response code, or from AppContext.resultCode when there is no
 * response.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lanvilio.umspay.util.Utils;

public class PayRequestTask extends AsyncTask<Integer, Integer, ResponseResult> {
	String requestXml = "";
	String encryptedXml = "";

	public PayRequestTask(String newPassword, String mobileNumber, String tagType, String tagValue) {
		Utils.restartTimer();
		// applicationId is fixed at 003010 and terminalId at 1.0.0; the terminal attributes come
		// from AppState.
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<umspay applicationId=\"003010\" terminalVersion=\"" + AppState.terminalVersion + "\" terminalModel=\"" + AppState.terminalModel + "\" "
				+ "terminalOs=\"" + AppState.terminalOs + "\" terminalPhysicalNo=\"" + AppState.terminalPhysicalNo + "\" " + "terminalId=\"" + "1.0.0" + "\">" + "<newPassWord>"
				+ newPassword + "</newPassWord>" + "<mobileNumber>" + mobileNumber + "</mobileNumber>" + "<tagType>" + tagType + "</tagType>" + "<tagValue>" + tagValue + "</tagValue>"
				+ "</umspay>";
		try {
			// If signing throws, the stack trace is printed and encryptedXml stays "".
			encryptedXml = Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before the work starts; onPostExecute dismisses it.
		AppContext.showProgressDialog("请稍候...");
	}

	@Override
	protected ResponseResult doInBackground(Integer... params) {
		// When Utils.timerEnabled is false, no request is sent and the result is null.
		if (Utils.timerEnabled) {
			HttpPostTask httpPostTask = Utils.createRequest(AppContext.serverUrl, encryptedXml);
			AppState.taskExecutor = new TaskExecutor(AppContext.appContext);
			AppState.currentRequest = httpPostTask;

			AppState.taskExecutor.execute(httpPostTask);
			// Poll for the response, giving up after about 40 seconds
			int count = 0;
			while (AppState.responseXml == null) {
				// If currentRequest was cleared while waiting, the request is treated as abandoned
				// and null is returned.
				if (AppState.currentRequest == null) {
					AppState.currentRequest = null;
					return null;
				}
				if (count > 100) {
					break;
				}
				count++;
				try {
					Thread.sleep(400L);
				} catch (InterruptedException localInterruptedException) {
					localInterruptedException.printStackTrace();
				}
			}
			String responseXml = AppState.responseXml;
			if (responseXml == null) {
				return null;
			}
			// A reply that Utils.parseResponse rejects is discarded, so it cannot affect the next
			// request.
			if ((responseXml != null) && (!Utils.parseResponse(responseXml))) {
				AppState.responseXml = null;
				return null;
			}
			// XmlParser.currentTag must be RESPONSE before parsing starts.
			XmlParser.currentTag = ElementType.RESPONSE;
			responseXml = AppState.responseXml;
			ResponseXmlHandler xmlHandler = new ResponseXmlHandler();
			XmlParser.parse(responseXml, xmlHandler);
			Session.responseData = ((ResponseXmlHandler) xmlHandler).getResponseData();

			// Clearing the shared slot lets the next request's poll wait for fresh data.
			AppState.responseXml = null;
			return Session.responseData;
		}
		return null;
	}

	@Override
	protected void onPostExecute(ResponseResult feedback) {
		AppState.responseXml = null;
		AppContext.dismissDialogs();
		if (feedback == null) {
			// With no response, "0000" is shown as a timeout. "1010" ends either the app (killapp)
			// or the trade (returnmerchant), depending on whether a merchant order is present. Any
			// other code shows an unknown error.
			if (AppContext.resultCode.equals("0000")) {
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "网络连接超时，请重试！", false, "removedialog");
			} else {
				if (AppContext.resultCode.equals("1010")) {
					if (AppContext.orderId.equals("")) {
						AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false,
								"killapp");
					} else {
						AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
					}
					return;
				}
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "未知错误！", false, "removedialog");
			}
		} else {
			if (feedback.getCode().equals("0000")) {
				// On success, the "mm" value in the "uu_and_mm" preferences is blanked.
				SharedPreferences sp = AppContext.appContext.getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("mm", "");
				editor.commit();
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), feedback.getMessage(), false, "removeactivity");
			} else {
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), feedback.getMessage(), false, "removedialog");
			}
		}
	}
}
