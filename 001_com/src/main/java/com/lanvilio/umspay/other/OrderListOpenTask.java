/*
 * Opens the order list. The constructor empties the shared ResponseXmlHandler.orderInfos list and
 * signs a request for one ten-order page for a login number. doInBackground posts it only while
 * Utils.timerEnabled is true, waits on AppState.responseXml, parses an order-list reply and keeps
 * both the result and its summary in Session. onPreExecute shows a progress dialog, which
 * handleResponse dismisses before it opens UmsOrderListActivity on success or shows an error
 * dialog. OrderPageTask sends the same request for later pages.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.order.adpater.UmsOrderListActivity;
import com.lanvilio.umspay.util.Utils;

public class OrderListOpenTask extends AsyncTask {
	String requestXml = "";
	String merchantSignatureXml = "";

	public OrderListOpenTask(String loginNum, String pageNum) {
		super();
		Utils.restartTimer();
		// The shared order list is emptied before the first page is requested; OrderPageTask, used
		// for later pages, leaves it as it is.
		ResponseXmlHandler.orderInfos.clear();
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
			this.merchantSignatureXml = Utils
					.buildSignedMessage(this.requestXml);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	protected ResponseResult sendRequest(Integer... params) {
		// After SessionTimer2 finishes, timerEnabled is false, so nothing is sent and null is
		// returned; handleResponse then explains the outcome from AppContext.resultCode.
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
		// Up to 101 waits of 400 ms, about 40 s; a cleared AppState.currentRequest ends it early
		// with null.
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
			Session.responseData = result;
			// Session.summary's total count is what OrderListScrollListener compares with the rows
			// shown to decide whether another page exists.
			Session.summary = handler.getSummary();
			AppState.responseXml = null;
			return result;
		}else{
			return null;
			}
	}


	protected void handleResponse(ResponseResult result) {
		AppState.responseXml = null;
		// Dismissing first removes the progress dialog from onPreExecute before any result dialog
		// appears.
		AppContext.dismissDialogs();
		// A null result is explained from AppContext.resultCode. "0000" (session timer still
		// ticking) shows a network-timeout retry message. "1010" (timer finished) shows an
		// inactivity message that uses "killapp" when orderId is empty and "returnmerchant"
		// otherwise. Any other code shows an unknown-error message.
		if (result == null) {
			// 网络连接超时
			int num = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
            String returnTip = "removedialog";
			if (AppContext.resultCode.equals("0000"))
				AppContext.showDialog(num, "网络连接超时，请重试！",
						false, returnTip);
			else if (AppContext.resultCode.equals("1010")) {
				if (AppContext.orderId.equals("")) {
					AppContext.showDialog(num,"由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。",
							false, "killapp");
				} else
					AppContext.showDialog(num,"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。",
							false, "returnmerchant");
			} else
				AppContext.showDialog(num, "未知错误！", false, returnTip); // unknown error
		} else if (result.getCode().equals("0000")) {
			// The list activity is started on top; the current activity is not finished.
			Intent intent = new Intent(AppContext.currentActivity, UmsOrderListActivity.class);            
            AppContext.currentActivity.startActivity(intent);
		} else {
			// 其他错误提示
			int num = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
            AppContext.showDialog(
					num,
					result.getMessage(),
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
