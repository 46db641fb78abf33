/*
 * Registers an account. The constructor clears AppContext.registerFlag, keeps the login name and
 * the encrypted password, and signs a request carrying the escaped login name, password and
 * confirm value (sent as mobileMac) plus the IMSI. doInBackground posts it only while
 * Utils.timerEnabled is true, polls AppState.responseXml and parses a plain response. On success,
 * handleResponse closes the screen when Session.loginData is already set; otherwise it decrypts
 * the kept password and starts LoginTask to sign the new account in. Timeouts and error codes show
 * dialogs.
 */
package com.lanvilio.umspay.other;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvilio.umspay.util.Utils;

// 注册异步任务
public class RegisterTask extends AsyncTask {
	String requestXml = "";
	String merchantSignatureXml = "";
	/**
	 * account and pwd are kept for the automatic login after success; pwd holds the encryptedPwd
	 * argument, not password.
	 */
	String account;
	String pwd;

	public RegisterTask(String loginName, String password, String confirm,
			String encryptedPwd) {
		super();
		this.account = loginName;
		this.pwd = encryptedPwd;
		AppContext.registerFlag = false;
		Utils.restartTimer();
		// XML请求报文
		this.requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"001020\" terminalVersion=\""
				+ AppState.terminalVersion
				+ "\" terminalModel=\""
				+ AppState.terminalModel
				+ "\" terminalOs=\""
				+ AppState.terminalOs
				+ "\" terminalPhysicalNo=\""
				+ AppState.terminalPhysicalNo
				+ "\" terminalId=\""
				+ "1" + ".0"  + ".0"
				+ "\">"
				+ "<loginName>"
				+ TextUtils.htmlEncode(loginName)
				+ "</loginName>"
				+ "<passWord>"
				+ TextUtils.htmlEncode(password)
				+ "</passWord>"
				+ "<mobileMac>"
				+ TextUtils.htmlEncode(confirm)
				+ "</mobileMac>"
				+ "<imsi>" + AppState.imsi + "</imsi>"
				+ "</umspay>";

		// 对请求报文签名
		try {
			// A signing exception is only printed and the empty signature is then posted.
			this.merchantSignatureXml = Utils
					.buildSignedMessage(this.requestXml);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	protected ResponseResult sendRequest(Integer... params) {
		// Nothing is sent once SessionTimer2 has finished; the null result leads to the expiry
		// dialog.
		if (Utils.timerEnabled) {
			// 创建请求
			HttpPostTask request = Utils.createRequest(AppContext.serverUrl,
					this.merchantSignatureXml);
			// 发送请求到服务器
			AppState.taskExecutor = new TaskExecutor(AppContext.appContext);
			// 保存到全局变量
			AppState.currentRequest = request;
			AppState.taskExecutor.execute(request);
	
		int count = 0;
		 // Up to 101 sleeps of 400 ms, about 40 s; a cleared AppState.currentRequest returns null
		 // straight away.
		 while(AppState.responseXml == null){
		 if(AppState.currentRequest == null){
		 AppState.currentRequest=null;
		 return null;
		 }
		 if(count>100){
			 break;
		 }
		 count++;
		 try {
		 Thread.sleep(400);
		 } catch (InterruptedException e2) {
		 e2.printStackTrace();
		 }
		 }
		String responseXml = AppState.responseXml;
			// 判断是否正确返回
			if (responseXml == null) {
				return null;
			}

			// A reply rejected by Utils.parseResponse is wiped from the shared field so it cannot
			// be read by a later request.
			if (responseXml != null && !Utils.parseResponse(responseXml)) {
				AppState.responseXml = null;
				return null;
			}
	
			// 解析
			XmlParser.currentTag = ElementType.RESPONSE;
			String resultXml = AppState.responseXml;
			ResponseXmlHandler handler = new ResponseXmlHandler();
			XmlParser.parse(resultXml, handler);
	
			// result为ResponseResult对象
			ResponseResult result = handler.getResponseData();
			Session.responseData = result;
			AppState.responseXml = null;
			return result;
		} else {
		return null;
		}
	}

	protected void handleResponse(ResponseResult result) {
		AppState.responseXml = null;
		AppContext.dismissDialogs();
		// A null result is explained from AppContext.resultCode: "0000" gives a retry message,
		// "1010" an inactivity message ending the app or returning to the merchant, and anything
		// else an unknown-error message.
		if (result == null) {
			// 网络连接超时
			int num = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
            String returnTip = "removedialog";
			if (AppContext.resultCode.equals("0000"))
				AppContext.showDialog(num, "网络连接超时，请重试！", false, returnTip);
			else if (AppContext.resultCode.equals("1010")) {
				if (AppContext.orderId.equals("")) {
					AppContext.showDialog(
                            num,
							"由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。",
							false, "killapp");
				} else
					AppContext.showDialog(
                            num,
							"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。",
							false, "returnmerchant");
			} else
				AppContext.showDialog(num, "未知错误！", false, returnTip); // unknown error
		} else if ("0000".equals(result.getCode())) { // 0000:success code
			// With login data already in Session, the screen just closes after a success toast and
			// no login is started.
			if (Session.loginData != null) {
				Toast.makeText(AppContext.currentActivity, "注册成功...", Toast.LENGTH_LONG).show();
				AppContext.currentActivity.finish();
			} else {
				// 自动登陆
				String pwd = Utils.decryptToString(this.pwd.getBytes(),
						AppState.passKey.getBytes());
				LoginTask rt = new LoginTask(this.account, pwd, false, this.pwd);
				rt.execute(new Integer[0]);
				Toast.makeText(AppContext.currentActivity, "注册成功,登录中...", Toast.LENGTH_LONG).show();
			}
		} else {
			// 其他错误提示
			int num = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
            // Unlike the null-result dialogs, server errors show the server's message with the
            // "removeactivity" tag.
            AppContext.showDialog(num, result.getMessage(),
					false, "removeactivity");
            
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return sendRequest((Integer[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((ResponseResult)result);
	}

	@Override
	protected void onPreExecute() {
		AppContext.showProgressDialog("请稍候...");
	}
}
