/*
 * Logs a user in to the payment server on a background thread. The constructor signs the XML login
 * request. login sends it through a new TaskExecutor and polls the shared AppState.responseXml
 * until a reply arrives, the request is cleared, or about 40 seconds pass. A parsed reply fills
 * Session.responseData and Session.loginData. handleResult then either shows a dialog, or marks
 * the user logged in, saves the credentials and moves on according to the pay mode.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Utils;

public class LoginTask extends AsyncTask
{
	String request = "", encryptedRequest = "";
	private String userName, password;
	boolean rememberPassword;
	public RefreshListener callback;
	
	public LoginTask(String userName, String password, boolean rememberPassword, String encrypted)
	{
		this.rememberPassword = rememberPassword;
		// The field keeps the encrypted argument. The request below is built from the password
		// parameter, which shadows this field inside the constructor.
		this.password = encrypted;
		this.userName = userName;
		
		// Restarts the shared timer, because login returns null at once while Utils.timerEnabled
		// is false.
		Utils.restartTimer();

		//applicationId = 001030
		request = new StringBuilder()
		.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"001030\" ")
		.append("terminalVersion=\"").append(AppState.terminalVersion)
		.append("\" terminalModel=\"").append(AppState.terminalModel)
		.append("\" terminalOs=\"").append(AppState.terminalOs)
		.append("\" terminalPhysicalNo=\"").append(AppState.terminalPhysicalNo)
		.append("\" terminalId=\"").append("1.0.0")
		.append("\">")
		.append("<loginName>").append(userName).append("</loginName>")
		.append("<passWord>").append(password).append("</passWord>")
		.append("<imsi>").append(AppState.imsi).append("</imsi>")
		.append("</umspay>")
		.toString();
		
		try
		{
			// If signing throws, encryptedRequest stays empty and that empty value is posted.
			encryptedRequest = Utils.buildSignedMessage(request);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	protected ResponseResult login(Integer... enables)
	{
		if (!Utils.timerEnabled) return null;
		
        HttpPostTask task = Utils.createRequest(AppContext.serverUrl, encryptedRequest);
        
		AppState.taskExecutor = new TaskExecutor(AppContext.appContext);
		// currentRequest lets other code cancel the wait: once it becomes null again, polling ends
		// with a null result.
		AppState.currentRequest = task;
		
		AppState.taskExecutor.execute(task);
		
		// The loop sleeps at most 101 times for 400 ms, roughly 40.4 seconds, before a missing
		// reply makes login return null.
		int timeout = 0;
		while (AppState.responseXml == null)
		{
	    	if (AppState.currentRequest == null) 
	    	{
	    		AppState.currentRequest = null;
	    		return null;
	    	}
			if (timeout > 100) break;
			timeout++;
			
			try
			{
				Thread.sleep(400L);
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
        String cipher = AppState.responseXml;
        if (cipher == null) 
        {
        	return null;
        }
		else if (cipher != null && !Utils.parseResponse(cipher))
		{
			// A reply that Utils.parseResponse rejects is dropped, so the next request starts with
			// an empty slot.
			AppState.responseXml = null;
			return null;
		}
		
		// Login replies are parsed with the CARD_LOGIN element set, and the same parse also
		// supplies the login data read below.
		XmlParser.currentTag = ElementType.CARD_LOGIN;
        
		String temp = AppState.responseXml;
		
		ResponseXmlHandler rsph = new ResponseXmlHandler();
		XmlParser.parse(temp, rsph);
		
		Session.responseData = rsph.getResponseData();
		Session.loginData = rsph.getLoginData();
		
		AppState.responseXml = null;
		
		return Session.responseData;
	}
	
	protected void handleResult(ResponseResult result) 
	{
		
		// Clears the shared slot so that a reply arriving after login gave up is not taken by the
		// next request.
		AppState.responseXml = null;
		
    	AppContext.dismissDialogs();
    	
		// A null result means there was no usable reply, and AppContext.resultCode picks the
		// message. "0000" gives a retry prompt. "1010" gives an inactivity notice that ends the
		// app when no order is open, or returns to the merchant otherwise. Any other code gives an
		// unknown-error notice.
		if (result == null)
		{
			if (AppContext.resultCode.equals("0000"))
			{
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), 
	        			"网络连接超时，请重试！", false, "removedialog");
			}
			else if (AppContext.resultCode.equals("1010"))
			{
				if (AppContext.orderId.equals(""))
					AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), 
        					"由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
				else
					AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), 
        					"由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
			}
			else
				AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), 
	        			"未知错误！", false, "removedialog");
		}
		else if (result.getCode().equals("0000"))
		{
			AppContext.loggedIn = true;
			
			// Saves to the "uu_and_mm" preferences. The user name is always written. The password
			// field is encrypted to Base64 only when remembering was chosen; otherwise an empty
			// string replaces any earlier saved value.
			SharedPreferences sp = AppContext.appContext.getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("uu", userName);
			editor.putString("mm", rememberPassword ? 
					Utils.encryptToBase64(password, "012345678901234567891234".getBytes()) : "");
			editor.commit();
			
			// In "one" pay mode the user screen opens and this screen closes. Otherwise a set
			// callback refreshes the current screen and keeps it open, and with no callback the
			// screen simply closes.
			if ("one".equals(AppContext.payMode)) 
			{
				Intent intent = new Intent(AppContext.currentActivity, UmsUser.class);
	        	AppContext.currentActivity.startActivity(intent);
			}
			else if (callback != null)
			{
				callback.onRefresh();
				return;
			}
			
			AppContext.currentActivity.finish();
		}
		else
			AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog_yn"), 
        			result.getMessage(), false, "removedialog");
	}

	protected void onPreExecute() 
	{
		AppContext.showProgressDialog("请稍候...");
	}

	/**
	 * Runs on the worker thread, and handleResult receives its return value on the UI thread.
	 */
	protected Object doInBackground(Object... enables) { return login(); }

	protected void onPostExecute(Object result) { handleResult((ResponseResult) result); }
	
}
