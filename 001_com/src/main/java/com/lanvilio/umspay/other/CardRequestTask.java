/*
 * Sends a signed card-binding request (applicationId 004020) and reacts to the reply. The
 * constructor builds the XML from the login number, card number, name, id number and
 * AppContext.track2, and signs it right away. When the task runs, it shows a progress dialog and
 * posts the request through a new TaskExecutor on the worker thread, then polls the shared
 * AppState.responseXml until a reply arrives. On the UI thread, handleResult chooses a dialog, or
 * on code 0000 saves the name and id number to Session.loginData. After that it either opens
 * UmsShuaPayActivity or starts a BankListLoadTask that passes the callback on.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.umspay.activity.UmsShuaPayActivity;
import com.lanvilio.umspay.util.Utils;

public class CardRequestTask extends AsyncTask {

	public Callback callback;
	String requestXml = "";
	String signedRequest = "";
	boolean openShuaPay = false;
	String userName;
	String idNo;
	String pan;

	/**
	 * The uid parameter is used as the card number (pan), and openSuapay picks the follow-up step
	 * taken after success.
	 */
	public CardRequestTask(String loginNum, String uid, String un, String id, boolean openSuapay){

		this.openShuaPay =openSuapay;
		this.userName = un;
		this.idNo = id;
		this.pan = uid;

		// Restarts the shared timer when the request is built; sendRequest later returns null
		// without posting if Utils.timerEnabled is false.
		Utils.restartTimer();
		StringBuilder sb1 = new StringBuilder();   
		sb1.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
		.append("<umspay applicationId=\"004020\" ")
		.append("terminalVersion=\"" + AppState.terminalVersion + "\" ")
		.append("terminalModel=\"" + AppState.terminalModel + "\" ")
		.append("terminalOs=\"" + AppState.terminalOs + "\" ")
		.append("terminalPhysicalNo=\"" + AppState.terminalPhysicalNo + "\" ")
		.append("terminalId=\"1.0.0\">")
		.append("<loginNum>")
		.append(xmlText(loginNum))
		.append("</loginNum>")
		.append("<userName>").append(xmlText(un)).append("</userName>")
		.append("<Track2>").append(AppContext.track2).append("</Track2>")
		.append("<pan>")
		.append(xmlText(uid))
		.append("</pan>")
		.append("<idNo>")
		.append(xmlText(id))
		.append("</idNo>")
		.append("</umspay>");

		requestXml = sb1.toString();

		try {
			// If signing throws, the exception is only printed and signedRequest keeps its initial
			// value, which is still posted later.
			signedRequest = Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}   

	/**
	 * Escapes XML-special characters such as & < > and quotes. A null input stays null, and
	 * StringBuilder.append then writes the text "null" into the element.
	 */
	private static String xmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	@Override
	protected void onPreExecute() {
		AppContext.showProgressDialog("请稍候...");
	}

	protected ResponseResult sendRequest(Integer... params) {
		if(!Utils.timerEnabled){
			return null;
		}

		HttpPostTask task = Utils.createRequest(AppContext.serverUrl, signedRequest);
		AppState.taskExecutor = new TaskExecutor(AppContext.appContext);
		AppState.currentRequest = task;
		AppState.taskExecutor.execute(task);

		// Polls every 400 ms for up to 302 checks, about 120 s. Setting AppState.currentRequest to
		// null elsewhere ends the wait early with a null result.
		int i = 0;   
		while(AppState.responseXml == null){
			if(AppState.currentRequest == null){
				AppState.currentRequest = null;
				return null;
			}
			if (i > 300) break; 
			i++;
			try {
				Thread.sleep(400);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		if(AppState.responseXml == null){
			return null;
		}

		if (!Utils.parseResponse(AppState.responseXml)){
			// The shared reply slot is cleared on every exit path after a reply arrives, so the
			// next task's poll cannot pick up this stale response.
			AppState.responseXml = null;
			return null;
		}

		// The parser's current tag is reset before each parse so the handler starts from the
		// response element.
		XmlParser.currentTag = ElementType.RESPONSE;
		ResponseXmlHandler handler1 = new ResponseXmlHandler();
		XmlParser.parse(AppState.responseXml, handler1);
		Session.responseData = ((ResponseXmlHandler) handler1).getResponseData();
		AppState.responseXml = null;

		return Session.responseData;   

	}    

	protected void handleResult(ResponseResult result) {
		AppState.responseXml = null;
		AppContext.dismissDialogs();
		// A null result means a timeout, a disabled timer or a rejected reply. The message is
		// chosen from AppContext.resultCode: 1010 with no order id ends the app, while 1010 with
		// an order id returns to the merchant.
		if (result == null){

			if(AppContext.resultCode.equals("0000"))
			{
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage,"layout", "umspay_dialog_yn"), "网络连接超时，请重试！", false,"removedialog");

			}else if (AppContext.resultCode.equals("1010"))
			{

				if(AppContext.orderId.equals(""))
				{
					AppContext.showDialog(Utils.getConstantInt(Utils.rPackage,"layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false,"killapp");
				}
				else
				{
					AppContext.showDialog(Utils.getConstantInt(Utils.rPackage,"layout", "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false,"returnmerchant");
				}
			}
			else
			{
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage,"layout", "umspay_dialog_yn"), "未知错误！", false,"removedialog");
			}
		}else{
			if (result.getCode().equals("0000"))
			{

				// Name and id number are saved only when both are non-empty.
				if(!this.idNo.equals("") && !this.userName.equals(""))
				{
					Session.loginData.setIdNo(this.idNo);
					Session.loginData.setUserName(this.userName);
				}

				// Adds a CardInfo holding only the card number and opens the swipe-pay screen,
				// returning before the bank list is loaded.
				if(openShuaPay){
					
					CardInfo card = new CardInfo();
					card.setPan(this.pan);
					ResponseXmlHandler.cardDetails.add(card);
					Intent intent = new Intent(AppContext.currentActivity,UmsShuaPayActivity.class);
					AppContext.currentActivity.startActivity(intent);
					return ;
				}

				BankListLoadTask task =new BankListLoadTask(Session.loginData.getLoginNum());
				// The callback must be set before this task runs, because it is handed to the bank
				// list task here.
				task.listener=this.callback;
				task.execute(new Integer[0]);

			}
			else if (result.getCode().equals("99071"))
			{
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage,"layout", "umspay_dialog_yn"), result.getMessage(), false,"removedialog");

				if(!this.idNo.equals("") && !this.userName.equals(""))
				{
					Session.loginData.setIdNo(this.idNo);
					Session.loginData.setUserName(this.userName);
				}
			}
			else
			{
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage,"layout", "umspay_dialog_yn"), result.getMessage(), false,"removedialog");
			}
		}

	}

	@Override
	protected Object doInBackground(Object... params) {
		return sendRequest((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((ResponseResult) result);
	}

}
