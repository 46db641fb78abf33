/*
 * Fetches a further page for the scrolling order list. It sends the same signed ten-per-page
 * request as OrderListOpenTask, posted only while Utils.timerEnabled is true, polls
 * AppState.responseXml for the reply and parses it as an order list. Unlike the opening task, it
 * leaves the shared order list and Session.summary as they are. On success it calls back the
 * OrderLoader in listener instead of starting an activity. Failures show the same dialogs keyed on
 * AppContext.resultCode.
 */
package com.lanvilio.umspay.other;

import android.os.AsyncTask;

import com.lanvilio.umspay.util.Utils;

public class OrderPageTask extends AsyncTask {
	String requestXml = "";
	String merchantSignatureXml = "";
	/**
	 * Must be set before execute, because a successful reply calls listener.loadOrders() from
	 * onPostExecute.
	 */
	public OrderLoader listener;

	public OrderPageTask(String loginNum, String pageNum) {
		super();
		Utils.restartTimer();
		// XML请求报文
		this.requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"003030\" terminalVersion=\""
				+ AppState.terminalVersion
				+ "\" terminalModel=\""
				+ AppState.terminalModel
				+ "\" terminalOs=\""
				+ AppState.terminalOs
				+ "\" terminalPhysicalNo=\""
				+ AppState.terminalPhysicalNo
				+ "\" terminalId=\""
				+ "1" + ".0" + ".0" + "\">" + "<loginNum>" + loginNum
				+ "</loginNum>" + "<pageSize>" + "10" + "</pageSize>"
				+ "<pageNum>"
				+ pageNum 
				+ "</pageNum>" + "</umspay>";

		// 对请求报文签名
		try {
			// A signing exception is only printed, leaving the empty-string signature to be
			// posted.
			this.merchantSignatureXml = Utils.buildSignedMessage(this.requestXml);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	protected ResponseResult sendRequest(Integer... params) {
		// Once the session timer has finished, nothing is sent and null is returned.
		if (Utils.timerEnabled) {
			// 创建请求
			HttpPostTask request = Utils.createRequest(AppContext.serverUrl, this.merchantSignatureXml);
			// 发送请求到服务器
			AppState.taskExecutor = new TaskExecutor(AppContext.appContext);
			// 保存到全局变量
			AppState.currentRequest = request;
			AppState.taskExecutor.execute(request);
	
		int count = 0;
		// Waits at most 101 sleeps of 400 ms, returning null early if AppState.currentRequest is
		// cleared.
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
				
			if(responseXml!=null && !Utils.parseResponse(responseXml)){
				AppState.responseXml = null;
				return null;
			}			
	
			// 解析
			XmlParser.currentTag = ElementType.ORDER_LIST;
			String resultXml = AppState.responseXml;
			ResponseXmlHandler handler = new ResponseXmlHandler();
			XmlParser.parse(resultXml, handler);
	
			// result为ResponseResult对象
			ResponseResult result = handler.getResponseData();
			// Session.summary is not updated here, so the total count from the first page keeps
			// limiting how many pages the scroll listener asks for.
			Session.responseData = result;
			AppState.responseXml = null;
			return result;
		}
			return null;
		}


	protected void handleResponse(ResponseResult result) {
		AppState.responseXml = null;
		// Removes the progress dialog shown in onPreExecute.
		AppContext.dismissDialogs();
		// "0000" here means the timer was still running, so the null came from the network wait;
		// "1010" means SessionTimer2 finished and the inactivity message is shown.
		if (result == null) {
			// 网络连接超时
			int num = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
            String returnTip = "removedialog";
			if (AppContext.resultCode.equals("0000")) {
				AppContext.showDialog(num, "网络连接超时，请重试！",
                        false, returnTip);
			} else if (AppContext.resultCode.equals("1010")) {
				if (AppContext.orderId.equals("")) {
					AppContext.showDialog(num, "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。",
                            false, "killapp");
				} else {
					AppContext.showDialog(
							num,
							"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。",
							false, "returnmerchant");
				}
			} else{
				AppContext.showDialog(num, "未知错误！", false,
                        returnTip); // unknown error
            }
		} else if (result.getCode().equals("0000")) {  // 0000:success code
			// Runs on the UI thread through onPostExecute, so the listener may update views
			// directly.
			listener.loadOrders();
		} else {
			// 其他错误提示
			int num = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
            AppContext.showDialog(num, result.getMessage(),
					false, "removedialog");
            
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
