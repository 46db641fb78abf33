/*
 * Unbinds one bank card from the login number. The constructor builds and signs an XML request.
 * doInBackground sends it and polls static AppState fields for the reply, and onPostExecute then
 * shows a dialog or removes the card on the UI thread. The reply, the current request and the
 * parsed result sit in static AppState and Session fields, so a second request running at the same
 * time would overwrite them. callback must be assigned before execute.
 */
package com.lanvilio.umspay.other;

import android.os.AsyncTask;
import android.view.View;

import com.lanvilio.umspay.util.Utils;

/**
 * 用户解绑银行卡操作异步类
 */
public class BindCardTask extends AsyncTask {
	
	/** 待发送至服务器的XML数据 */
	private String encryptedXml = "";
	
	/** 经处理后待发送至服务器的请求数据 */
	private String encodedRequest = "";
	
	/** 卡列表数据位置 */
	private int position;
	
	/** 卡列表视图 */
	private View itemView;
	
	/** 动作事件回调监听接口 */
	public CardEventListener callback;
	
	/**
	 * 构造函数
	 * @param username 登录号
	 * @param cardNo 银行卡号
	 * @param position 卡列表数据位置
	 * @param view 卡列表视图
	 */
	public BindCardTask(String username, String cardNo, int position, View view) {
		this.position = position;
		this.itemView = view;
		Utils.restartTimer();
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		builder.append("<umspay applicationId=\"").append("004040").append("\" terminalVersion=\"").append(AppState.terminalVersion).append("\" terminalModel=\"").append(AppState.terminalModel);
		builder.append("\" terminalOs=\"").append(AppState.terminalOs).append("\" terminalPhysicalNo=\"").append(AppState.terminalPhysicalNo).append("\" terminalId=\"").append("1.0.0").append("\">");
		builder.append("<loginNum>").append(username).append("</loginNum>");
		builder.append("<pan>").append(cardNo).append("</pan>");
		builder.append("</umspay>");
		encryptedXml = builder.toString();
		try {
			// If signing throws, only the stack trace is printed and encodedRequest keeps its
			// initializer value, which sendRequest still posts.
			encodedRequest = Utils.buildSignedMessage(encryptedXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPreExecute() {
		AppContext.showProgressDialog("请稍候...");
	}
	
	/**
	  * 发送解绑请求
	  * ResponseResult代表返回结果类型
	  */
	protected ResponseResult sendRequest(Integer... ints) {
		// When Utils.timerEnabled is false nothing is sent and null is returned. handleResult then
		// picks a dialog from AppContext.resultCode.
		if (Utils.timerEnabled) {
			// 创建HTTP请求
			HttpPostTask task = Utils.createRequest(AppContext.serverUrl, encodedRequest);
			// 创建一个任务执行器
			AppState.taskExecutor = new TaskExecutor(AppContext.appContext);
			// Set before the task is queued, so the loop below can tell a cancelled request (field
			// cleared to null) from one still running.
			AppState.currentRequest = task;
			// 在放入任务池等待执行
			AppState.taskExecutor.execute(task);
			// 在发送请求的线程中循环等待响应数据
			int count = 0;
			// count is tested before it is incremented, so the loop sleeps 101 times at 400 ms
			// (40.4 s) before it breaks with responseXml still null.
			while (AppState.responseXml == null) {
				// 任务撤销时，代表当前的任务池已经失效
				if (AppState.currentRequest == null) {
					AppState.currentRequest = null;
					return null;
				}
				if (count > 100) {
					break;
				}
				count++;
				// 每次等待400毫秒，超过100次后停止等待
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			String responseXml = AppState.responseXml;
			if (responseXml == null) {
				return null;
			}
			// 校验服务器返回的签名
			if (responseXml != null) {
				boolean result = Utils.parseResponse(responseXml);
				if (!result) {
					AppState.responseXml = null;
					return null;
				}
			}
			// 解析服务器普通XML报文
			XmlParser.currentTag = ElementType.RESPONSE;
			String res = AppState.responseXml;
			
			/** XML解析器ResponseXmlHandler */
			ResponseXmlHandler responseXmlHandler = new ResponseXmlHandler();
			XmlParser.parse(res, responseXmlHandler);
			// The parsed result is also kept in Session.responseData, which ConfirmDialog reads
			// later for the returnmerchant action.
			Session.responseData = responseXmlHandler.getResponseData();
			// Cleared after parsing so the next request's wait loop starts from null and does not
			// return this reply at once.
			AppState.responseXml = null;
			return Session.responseData;
		}
		return null;
	}

	/**
	 * 根据请求获得的返回结果值关闭等待动画；
	 * 弹出不同的提示框并切换不同的动作事件；
	 * 根据返回结果更新相关数据信息；
	 */
	protected void handleResult(ResponseResult result) {
		int layoutId;
		String tipMsg;
		String action = "removedialog";
		AppState.responseXml = null;
		AppContext.dismissDialogs();
		if (result == null) {
			// With no reply, resultCode picks the message. 0000 is a network time-out. 1010 is an
			// inactivity expiry that exits the app when orderId is empty and returns to the
			// merchant otherwise. Any other code is an unknown error. action is what
			// ConfirmDialog's single button then does.
			if (AppContext.resultCode.equals("0000")) {
				layoutId = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
				tipMsg = "网络连接超时，请重试！";
			} else if (AppContext.resultCode.equals("1010")) {
				if (AppContext.orderId.equals("")) {
					layoutId = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
					tipMsg = "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。";
					action = "killapp";
				} else {
					layoutId = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
					tipMsg = "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。";
					action = "returnmerchant";
				}
			} else {
				layoutId = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
				tipMsg = "未知错误！";
			}
			AppContext.showDialog(layoutId, tipMsg, false, action);
		} else {
			if (result.getCode().equals("0000")) {
				// position must still index this card in cardDetails, and callback must be
				// non-null. The list entry and the row view are removed together so they stay
				// aligned.
				ResponseXmlHandler.cardDetails.remove(position);
				callback.removeCardView(itemView);
			} else {
				layoutId = Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn");
				tipMsg = result.getMessage();
				AppContext.showDialog(layoutId, tipMsg, false, action);
			}
		}
	}
	
	/**
	 * 子异步线程方法
	 */
	@Override
	protected Object doInBackground(Object... arg0) {
		return sendRequest((Integer[]) arg0);
	}

	/**
	 * 主异步线程方法
	 */
	@Override
	protected void onPostExecute(Object o) {
		handleResult((ResponseResult) o);
	}
}
