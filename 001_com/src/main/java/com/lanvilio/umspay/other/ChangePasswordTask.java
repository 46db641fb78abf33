/*
 * Sends a signed password-change request (applicationId 003010) carrying the login number, old and
 * new passwords and a device MAC, then reports the outcome. The constructor escapes and signs the
 * XML. When run, the task shows a progress dialog, posts the request through a new TaskExecutor on
 * the worker thread and polls the shared AppState.responseXml. handleResult on the UI thread shows
 * an error dialog for a null result. On code 0000 it blanks the saved password and calls the
 * callback; for any non-null result it then shows the server message.
 */
package com.lanvilio.umspay.other;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.umspay.util.Utils;

public class ChangePasswordTask extends AsyncTask{

	/**
	 * Must be assigned before execute: it is called without a null check when the server returns
	 * 0000.
	 */
	public ResultCallback callback;
	
	String requestXml = "";
	String signedRequest = "";
	
	public ChangePasswordTask(String loginNum, String oldPwd, String newPwd, String mac){

		// Restarts the shared timer; if Utils.timerEnabled is false when the task runs, no request
		// is posted and the null-result dialogs follow.
		Utils.restartTimer();
		StringBuilder sb1 = new StringBuilder();   
		sb1.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
		.append("<umspay applicationId=\"003010\" ")
		.append("terminalVersion=\"" + AppState.terminalVersion + "\" ")
		.append("terminalModel=\"" + AppState.terminalModel + "\" ")
		.append("terminalOs=\"" + AppState.terminalOs + "\" ")
		.append("terminalPhysicalNo=\"" + AppState.terminalPhysicalNo + "\" ")
		.append("terminalId=\"1.0.0\">")
		.append("<loginNum>")
		.append(xmlText(loginNum))
		.append("</loginNum>")
		.append("<oldPassWord>")
		.append(xmlText(oldPwd))
		.append("</oldPassWord>")
		.append("<newPassWord>")
		.append(xmlText(newPwd))
		.append("</newPassWord>")
		.append("<mobileMac>")
		.append(xmlText(mac))
		.append("</mobileMac>")
		.append("</umspay>");

		requestXml = sb1.toString();

		try {
			// A signing exception is only printed, leaving signedRequest at its initial value.
			signedRequest = Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Escapes &, <, > and quotes so passwords containing them cannot break the XML; null passes
	 * through and is written as the text "null".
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

		
		// Polls every 400 ms for up to 102 checks, about 41 s, for the executor to fill
		// AppState.responseXml. Clearing AppState.currentRequest elsewhere cancels the wait.
		int i = 0;   
		while(AppState.responseXml == null){
			if(AppState.currentRequest == null){
				AppState.currentRequest = null;
				return null;
			}
			if (i > 100) break; 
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
			AppState.responseXml = null;
			return null;
		}

		XmlParser.currentTag = ElementType.RESPONSE;
		ResponseXmlHandler handler1 = new ResponseXmlHandler();
		XmlParser.parse(AppState.responseXml, handler1);
		Session.responseData = ((ResponseXmlHandler) handler1).getResponseData();
		// Clearing the shared slot after parsing keeps a later request's poll from reading this
		// reply.
		AppState.responseXml = null;
		
		return Session.responseData;   

	}    

	protected void handleResult(ResponseResult result) {
		AppState.responseXml = null;
		AppContext.dismissDialogs();
		if (result == null){

			// With a null result the dialog is chosen from AppContext.resultCode: 0000 means the
			// wait timed out, and 1010 means the session expired.
			if(AppContext.resultCode.equals("0000"))
			{
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage,"layout", "umspay_dialog_yn"), "网络连接超时，请重试！", false,"removedialog");

			}
			else if (AppContext.resultCode.equals("1010"))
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
				// On success the "mm" entry in the "uu_and_mm" preferences is overwritten with an
				// empty string; commit writes it synchronously.
				SharedPreferences mmsp = AppContext.appContext.getSharedPreferences("uu_and_mm",0);
				SharedPreferences.Editor mmserditor = mmsp.edit();
				mmserditor.putString("mm", "");
				mmserditor.commit();


				this.callback.onSuccess();
			}

			// Runs for every non-null result, so success also shows the server's message after the
			// callback.
			AppContext.showDialog(Utils.getConstantInt(Utils.rPackage,"layout", "umspay_dialog_yn"), result.getMessage(), false,"removedialog");

		}



	}

	@Override
	protected Object doInBackground(Object... params) {
		// Ignores the execute arguments; the request was fully built in the constructor.
		return sendRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((ResponseResult) result);
	}

}
