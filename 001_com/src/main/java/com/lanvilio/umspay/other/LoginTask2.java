/*
 * Logs a user in. The constructor builds a login request XML carrying terminal details, the
 * escaped login name and password and the IMSI, then signs it. doInBackground posts the signed
 * text through a new TaskExecutor, polls the static AppState.responseXml for the reply, parses it
 * as a card-login response and keeps the result and login data in Session. onPostExecute records
 * whether login succeeded and then always moves to MainActivity. Request and reply pass through
 * static fields shared with the other request tasks, so the poll picks up whatever reply lands in
 * AppState.responseXml.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.util.Utils;

public class LoginTask2 extends AsyncTask {
	String requestXml = "";
	String merchantSignatureXml = "";

	public LoginTask2(String loginName, String password) {
		super();
		Utils.restartTimer();
		// XML请求报文
		this.requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"001030\" terminalVersion=\""
				+ AppState.terminalVersion
				+ "\" terminalModel=\""
				+ AppState.terminalModel
				+ "\" terminalOs=\""
				+ AppState.terminalOs
				+ "\" terminalPhysicalNo=\""
				+ AppState.terminalPhysicalNo
				+ "\" terminalId=\""
				+ "1" + ".0" + ".0" + "\">" + "<loginName>" + TextUtils.htmlEncode(loginName)
				+ "</loginName>" + "<passWord>" + TextUtils.htmlEncode(password) + "</passWord>"
				+ "<imsi>"
				+ AppState.imsi + "</imsi>" + "</umspay>";

		// 对请求报文签名
		try {
			// If signing throws, the exception is only printed and merchantSignatureXml keeps its
			// empty-string value, which sendRequest then posts.
			this.merchantSignatureXml = Utils
					.buildSignedMessage(this.requestXml);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	protected ResponseResult sendRequest(Integer... params) {
		// 创建请求
		HttpPostTask request = Utils.createRequest(AppContext.serverUrl,
				this.merchantSignatureXml);
		// 发送请求到服务器
		AppState.taskExecutor = new TaskExecutor(AppContext.appContext);
		// 保存到全局变量
		AppState.currentRequest = request;
		// The request is stored in AppState.currentRequest before it runs; the wait loop below
		// returns null as soon as that field is found cleared.
		AppState.taskExecutor.execute(request);
		int count = 0;
		// Polls in 400 ms steps: once count passes 100, that is after 101 sleeps or about 40 s,
		// the loop breaks and responseXml may still be null.
		while(AppState.responseXml == null){
			if(AppState.currentRequest == null){
				AppState.currentRequest = null;
				return null;
			}
			if(count>100){
				break;
			}
			count++;
			try {
				Thread.sleep(400);
			} catch (InterruptedException e5) {
				e5.printStackTrace();
			}
		}
		String responseXml = AppState.responseXml;
			// 判断是否正确返回
			if(responseXml==null){
				return null;
			}
				
			// A reply that Utils.parseResponse rejects is cleared from the shared field so a later
			// request does not read it, and null is returned.
			if(responseXml!=null && !Utils.parseResponse(responseXml)){
				AppState.responseXml = null;
				return null;
			}		
			// 解析
			XmlParser.currentTag = ElementType.CARD_LOGIN;
			String resultXml = AppState.responseXml;
			ResponseXmlHandler handler = new ResponseXmlHandler();
			XmlParser.parse(resultXml, handler);

			// The result and login data stay in Session for later screens, and the shared reply is
			// cleared so the next request's poll starts from null.
			ResponseResult result = handler.getResponseData();
			Session.responseData = result;
			Session.loginData = handler.getLoginData();
			AppState.responseXml = null;
			return result;
	}

	protected void handleResponse(ResponseResult result) {
		AppState.responseXml = null;
		// A null result (timeout, cleared request or rejected reply) marks the user logged out; a
		// non-null result whose code is not "0000" leaves AppContext.loggedIn unchanged.
		if (result == null) {
			AppContext.loggedIn = false;
		} else if (result.getCode().equals("0000")) {
			AppContext.loggedIn = true;			
		}

		// 跳转到用户登录主界面
        Intent register = new Intent(AppContext.currentActivity, MainActivity.class);
        // MainActivity is opened on every outcome, and the current activity is finished.
        AppContext.currentActivity.startActivity(register);
 		AppContext.currentActivity.finish();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return sendRequest((Integer[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((ResponseResult)result);
	}
}
