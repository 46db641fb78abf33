/*
 * Builds and signs an XML request carrying a login number, posts it in the background and waits
 * for the reply, then turns that reply into a ResponseResult of bank card details. The constructor
 * prepares the request. doInBackground hands an HttpPostTask to a new TaskExecutor, polls the
 * shared AppState.responseXml until the reply arrives, then parses it and publishes the result to
 * Session. onPostExecute runs on the UI thread and chooses, from the result and
 * AppContext.resultCode, an error dialog, a toast, the optional listener or the bank list screen.
 */
package com.lanvilio.umspay.other;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;
import com.lanvilio.umspay.util.Utils;

/**
 * 获取银行卡列表Task
 */
public class BankListLoadTask extends AsyncTask<Integer, Void, ResponseResult>{
	
	String requestXml="";//请求xml
	String encryptedXml="";//待发送的请求报文
	String message="";
	/**
	 * Optional callback: when set, a successful load calls it once instead of opening
	 * UmsBankListActivity.
	 */
	public Callback listener;
	
	/**
	 * 构造
	 * @param loginNum 登录号
	 */
	public BankListLoadTask(String loginNum){
		
		
		Utils.restartTimer();	
		Session.loginNum=loginNum;
		// The parse in doInBackground fills this shared static list, so it is emptied first to
		// keep cards from an earlier load out of the new result.
		ResponseXmlHandler.cardDetails.clear();//清除原来的list
		
		//构造请求xml字串
		requestXml="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
		+"<umspay applicationId=\"004030\" terminalVersion=\""+AppState.terminalVersion+"\" terminalModel=\""+AppState.terminalModel+"\" terminalOs=\""+AppState.terminalOs+"\"" +
				" terminalPhysicalNo=\""+AppState.terminalPhysicalNo+"\" terminalId=\"1.0.0\">"
		+"<loginNum>"+loginNum+"</loginNum>"
		+"</umspay>";
		
	    try {
	    	// A signing failure is only printed, so encryptedXml keeps its initial value and is
	    	// still posted by doInBackground.
	    	encryptedXml=Utils.buildSignedMessage(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected ResponseResult doInBackground(Integer ... params) {

		// Returning null here makes onPostExecute pick its message from AppContext.resultCode.
		if(!Utils.timerEnabled){
			return null;
		}
    	HttpPostTask httpPostTask = Utils.createRequest(AppContext.serverUrl, encryptedXml);
    	AppState.taskExecutor=new TaskExecutor(AppContext.appContext);
    	AppState.currentRequest=httpPostTask;
    	AppState.taskExecutor.execute(httpPostTask);
    	
    	//等待响应，最多约 40 秒
    	int count=0;
    	// Each pass sleeps 400 ms, and the loop gives up once count passes 100, after 101 sleeps
    	// or about 40.4 seconds.
    	while(AppState.responseXml==null){
    		
    		// A cleared currentRequest means the request was abandoned, so the wait ends with no
    		// result.
    		if(AppState.currentRequest==null){
    			AppState.currentRequest=null;
    			return null;
    		}else{
    			if(count>100){
    				break;
    			}
    		}
    		
    		//循环等待
    		count++;
    		try {
    			Thread.sleep(400);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		continue;
    	}
    	
    	String response=AppState.responseXml;
    	
    	
    	// Still null only when the wait timed out.
    	if(response==null){    return null; }
    	
    	if(response!=null){
    		boolean suc=Utils.parseResponse(response);
    		if(!suc){	
    			// Clearing the shared reply keeps the next task's wait loop from taking this stale
    			// one.
    			AppState.responseXml=null;
    			return null;
    		}
    	}

    	// currentTag is shared static state, so it is set just before this parse.
    	XmlParser.currentTag=ElementType.CARD_DETAIL;
		String respXml=AppState.responseXml;    
		ResponseXmlHandler xmlReader=new ResponseXmlHandler();//解析
		XmlParser.parse(respXml,xmlReader);
		ResponseResult result=((ResponseXmlHandler) xmlReader).getResponseData();
		Session.responseData=result;
		AppState.responseXml=null;
		return result;
	}
	@Override
	protected void onPreExecute() {
		AppContext.showProgressDialog("请稍候...");
	}
	@Override
	protected void onPostExecute(ResponseResult responseResult) {	
		
		AppState.responseXml=null;
		
		AppContext.dismissDialogs();
		// Null covers a disabled timer, a timeout, an abandoned request and a rejected reply. With
		// code 1010 the dialog action is "killapp" when orderId is empty and "returnmerchant"
		// otherwise. Any code other than 0000 and 1010 gets the unknown-error dialog.
		if(responseResult==null){
			
			if(AppContext.resultCode.equals("0000")){
				
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"),"网络连接超时，请重试！", false, "removedialog");
				return;
			}else
			if(AppContext.resultCode.equals("1010")){
				
				if(AppContext.orderId.equals("")){
					AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"),"由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
				}else{
					AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"),"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
					
				}
				return;
			}
			
			AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"),"未知错误！", false, "removedialog");
			
		}else{
			//消息码判定
			String msgCode=responseResult.getCode();
			if("0000".equals(msgCode)){
				
				if(this.listener!=null){
					this.listener.onDone();
					// Cleared after use so the callback fires only once per task.
					this.listener=null;
				}else{
					
					Intent intent = new Intent(AppContext.currentActivity,UmsBankListActivity.class);	
					AppContext.currentActivity.startActivity(intent);
				}
				
			}else{
				
				Toast.makeText(AppContext.appContext, "获取银行卡列表失败,请重试", Toast.LENGTH_SHORT).show();
				
			}
			return;
		}
	}
	
}
