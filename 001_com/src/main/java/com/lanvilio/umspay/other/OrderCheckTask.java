/*
 * Checks in with the server at start-up. The constructor signs a request XML holding only terminal
 * details. doInBackground posts it, polls AppState.responseXml for up to about 40 seconds and
 * parses the reply as a plain response into Session.responseData. On a "0000" code, onPostExecute
 * stores any pending AppState.configFile in preferences in encoded form and reloads the
 * configuration. It then either opens the user-mode screen or, when an order id is present, starts
 * an automatic login for that order. A null result or any other code shows a dialog instead.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.util.Utils;

public class OrderCheckTask extends AsyncTask{

	String requestXml = "";
	String merchantSignatureXml = "";

	public OrderCheckTask() {
		super();
		Utils.restartTimer();
		// XML请求报文
		this.requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"001010\" terminalVersion=\""
				+ AppState.terminalVersion
				+ "\" terminalModel=\""
				+ AppState.terminalModel
				+ "\" terminalOs=\""
				+ AppState.terminalOs
				+ "\" terminalPhysicalNo=\""
				+ AppState.terminalPhysicalNo
				+ "\" terminalId=\""
				+ "1" + ".0" + ".0" + "\">" + "</umspay>";

		// 对请求报文签名
		try {
			// A signing exception is only printed; the empty merchantSignatureXml is then what
			// gets posted.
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
		AppState.taskExecutor.execute(request);
		int count = 0;
		// Up to 101 sleeps of 400 ms; finding AppState.currentRequest cleared ends the wait at
		// once with null.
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
		if(responseXml==null){
			return null;
		}
			
		// A rejected reply is wiped from the shared field before returning null.
		if(responseXml!=null && !Utils.parseResponse(responseXml)){			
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
		}

	protected void handleResponse(ResponseResult result) {
		// A null result always shows the network-timeout retry dialog tagged "removeactivity11";
		// unlike the list tasks, this task does not look at AppContext.resultCode.
		AppState.responseXml = null;
		if (result == null) {
			// 网络连接超时
			AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), "网络连接超时，请重试！",
					false, "removeactivity11");
		} else if ("0000".equals(result.getCode())) {
			// configFile is only persisted when non-empty. Its bytes are Base64-encoded, that text
			// is encrypted with Utils.secretKey into Base64, and the result is saved under
			// "content" in the AppState.prefsName preferences. Only after that is loadConfig
			// called.
			if(!AppState.configFile.equals("")){
				byte[] encoded_1 = Base64Util.encode(AppState.configFile.getBytes(), 0);
				String content = new String(encoded_1);
				
				String content2 = Utils.encryptToBase64(content, Utils.secretKey.getBytes());
				Utils.putPrefString(AppState.prefsName, "content", content2);
				Utils.loadConfig();
			}
			// With an empty orderId the user-mode screen replaces this one. Otherwise the start-up
			// screen shows an order-verifying message and AutoLoginTask continues with the
			// transId, chrCode, orderId and merId held in AppContext.
			if(AppContext.orderId.equals("")){
				// 进入登陆界面
				Intent usermode = new Intent(AppContext.currentActivity, UmsUserMode.class);
				AppContext.currentActivity.startActivity(usermode);
				AppContext.currentActivity.finish();
			} else{
				Initialize.infoView.setText("订单验证中...");
				AutoLoginTask uaet = new AutoLoginTask(AppContext.transId, AppContext.chrCode, AppContext.orderId, AppContext.merId);
				uaet.execute(new Integer[0]);
			}
		} else {
			// 其他错误提示
			AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), result.getMessage(),
					false, "removeactivity11");
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The task's params are ignored; sendRequest is called with none.
		return sendRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((ResponseResult)result);
	}
}
