/*
 * Sends the final payment request and shows its outcome. The constructor packs payment type,
 * order, phone, SMS code, card fields and login number into one signed XML message. executeRequest
 * posts it, polls AppState.responseXml for about a minute, and publishes progress once a reply
 * arrives. handleResult may first add the card to the saved list, then opens a result screen for
 * success codes or shows an error dialog. The parsed results are left in Session.responseData and
 * Session.payResultInfo.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsPayResultWuActivity;
import com.lanvilio.umspay.activity.UmsPayResultYouActivity;
import com.lanvilio.umspay.util.Utils;

import java.util.ArrayList;

public class PaymentSubmitTask extends AsyncTask {
	String requestXml = "";
	String encryptedXml = "";


	String payType = "";
	
	/**
	 * When true, and payType is not "0", handleResult adds the card to the saved-card lists.
	 */
	private boolean saveCard = false;
	String mobileNumber = "";
	private String cardNumber;

	public PaymentSubmitTask(String payType, String orderInfo,
			String cardVerify, String mobilephone, String verifycode,
			String pan, String encrpin, String encrMagIC, String cvn2,
			String branchId, String Signature, String track2, String onlineNo,
			boolean isSave) {
		this.payType = payType;
		this.mobileNumber = mobilephone;
		AppContext.resultPending = false;
		this.cardNumber = pan;
		this.saveCard = isSave;
		Utils.restartTimer();
		// Every value, including the encrypted pin and card data, is placed into the XML as given,
		// with no escaping.
		this.requestXml = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"002020\" terminalVersion=\""
				+ AppState.terminalVersion + "\" terminalModel=\""
				+ AppState.terminalModel + "\" terminalOs=\""
				+ AppState.terminalOs + "\" terminalPhysicalNo=\""
				+ AppState.terminalPhysicalNo
				+ "\" terminalId=\"1.0.0\">"
				+ "<payType>"
				+ payType
				+ "</payType>"
				+ "<transId>"
				+ orderInfo
				+ "</transId>"
				+ "<chrCode>"
				+ cardVerify
				+ "</chrCode>"
				+ "<mobileNumber>"
				+ mobilephone
				+ "</mobileNumber>"
				+ "<mobileMac>"
				+ verifycode
				+ "</mobileMac>"
				+ "<pan>"
				+ pan
				+ "</pan>"
				+ "<pin>"
				+ encrpin
				+ "</pin>"
				+ "<panDate>"
				+ encrMagIC
				+ "</panDate>"
				+ "<cvn2>"
				+ cvn2
				+ "</cvn2>"
				+ "<boxSid>"
				+ branchId
				+ "</boxSid>"
				+ "<cerSign>"
				+ Signature
				+ "</cerSign>"
				+ "<loginNum>" + onlineNo + "</loginNum>"
				+ "<Track2>" + track2 + "</Track2>" + "</umspay>");
		try {
			this.encryptedXml = Utils.buildSignedMessage(this.requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread through onProgressUpdate after the publishProgress call below, and
	 * changes the progress text once the server has replied.
	 */
	protected void updateProgress(Integer[] values) {
	    super.onProgressUpdate(values);
	    AppContext.updateProgressText("交易返回中...");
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

			// This wait is longer than in the other tasks: i goes up to 120, giving at most 121
			// sleeps of 500 ms, about 60.5 s.
			while (AppState.responseXml == null) {
				if (AppState.currentRequest == null) {
					AppState.currentRequest = null;
					return null;
				}
				if (i > 120) {
					break;
				}
				i++;
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (AppState.responseXml == null) {
				return null;
			}

			// Only reached with a reply in hand, so the progress text changes before parsing
			// starts.
			publishProgress(new Integer[]{0});
			if ((AppState.responseXml == null)
					|| (Utils.parseResponse(AppState.responseXml))) {
				// MERCHANT_ORDER pairs with the getMerchantOrder call below.
				XmlParser.currentTag = ElementType.MERCHANT_ORDER;

				String response = AppState.responseXml;
				ResponseXmlHandler handler = new ResponseXmlHandler();

				XmlParser.parse(response, handler);

				Session.responseData = ((ResponseXmlHandler) handler)
						.getResponseData();
				Session.payResultInfo = ((ResponseXmlHandler) handler)
						.getMerchantOrder();

				AppState.responseXml = null;
				return Session.responseData;
			}
			AppState.responseXml = null;
			return null;
		}
		return null;
	}

	protected void handleResult(ResponseResult result) {
		int layoutId;
		// Runs before the result is checked, so the card is added whatever the outcome. The label
		// is the bank name with company suffixes stripped, then the card type, "-尾号" and the last
		// two digits; for example, pan "6222000011112233" gives a label ending "-尾号33". pan must
		// have at least two characters.
		if ((Session.cardTypeData != null)
				&& (!this.payType.equals("0"))
				&& (this.saveCard)) {
			MainActivity.cardTexts.add(this.cardNumber);
			ArrayList<String> arrayList = MainActivity.cardNumbers;
			StringBuilder builder = new StringBuilder(
					String.valueOf(
							Utils.stripCompanySuffixes(Session.cardTypeData
									.getBankName())))
					.append(AppContext.getCardType(Session.cardTypeData
							.getCardType()));
			String cardNumber = this.cardNumber;
			arrayList.add(builder.append("-尾号")
					.append(cardNumber.substring(cardNumber.length() - 2,
							this.cardNumber.length()))
					.toString());
			// Persists both updated lists.
			MainActivity.saveLocalCards();
		}
		AppState.responseXml = null;
		AppContext.dismissDialogs();
		// Cleared on every outcome, so a later attempt starts with an empty code field.
		if (AppState.smsCodeField != null) {
			AppState.smsCodeField.setText("");
		}

		String action = "removedialog";
		if (result == null) {
			// As in the other tasks, resultCode "1010" from SessionTimer means an expired session,
			// and "0000" means a reply that never came.
			if (AppContext.resultCode.equals("0000")) {
				layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
						"umspay_dialog_yn");
				AppContext.showDialog(layoutId, "网络连接超时，请重试！", false, action);
				return;
			}
			if (AppContext.resultCode.equals("1010")) {
				if (AppContext.orderId.equals("")) {
					layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
							"umspay_dialog_yn");
					AppContext
							.showDialog(layoutId, "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
					return;
				}
				layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
						"umspay_dialog_yn");
				AppContext.showDialog(layoutId, "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
				return;
			}

			layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
					"umspay_dialog_yn");
			AppContext.showDialog(layoutId, "未知错误！", false, action);
			return;
		}
		// The phone number is recorded as soon as any reply is parsed, even a failed one.
		AppContext.registeredPhone = this.mobileNumber;
		// "0000", "1018" and "99052" all count as completed. payType "0" opens
		// UmsPayResultYouActivity, any other type opens UmsPayResultWuActivity, and the current
		// screen closes.
		if ((result.getCode().equals("99052"))
				|| (result.getCode().equals("0000"))
				|| (result.getCode().equals("1018"))) {
			if (payType.equals("0")) {
				Intent intent = new Intent(AppContext.currentActivity,
						UmsPayResultYouActivity.class);
				AppContext.currentActivity.startActivity(intent);
				AppContext.currentActivity.finish();
				return;
			}

			Intent intent = new Intent(AppContext.currentActivity,
					UmsPayResultWuActivity.class);
			AppContext.currentActivity.startActivity(intent);
			AppContext.currentActivity.finish();
			return;
		}

		// For payType "0" or "1", code "99155" gets a fixed wrong-password warning. Every other
		// code shows the server's own message.
		if ((this.payType.equals("0")) || (this.payType.equals("1"))) {
			if (result.getCode().equals("99155")) {
				layoutId = Utils.getConstantInt(Utils.rPackage, "layout",
						"umspay_dialog_yn");
				AppContext.showDialog(layoutId, "密码错误,若连续输错3次,发卡行可能锁卡", false, action);
				return;
			}
		}

		int i = Utils.getConstantInt(Utils.rPackage, "layout",
				"umspay_dialog_yn");
		AppContext.showDialog(i, result.getMessage(), false, action);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Callers must pass an Integer array to execute, as this cast requires.
		return executeRequest((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((ResponseResult) result);
	}

	@Override
	protected void onPreExecute() {
		AppContext.showProgressDialog("交易处理中...");
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[]) values);
	}
}
