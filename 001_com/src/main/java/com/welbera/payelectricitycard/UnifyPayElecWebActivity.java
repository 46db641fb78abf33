/*
 * Hosts the payment web page. It reads the order string and card type from the launching intent,
 * sets up a WebView with no cache or history, and POSTs the order fields to the server's umspay
 * endpoint. The WebViewClient and Handler are built in the constructor, so both exist before
 * onCreate installs them. The client then drives the progress dialog and, through the handler,
 * closes the activity when the payment flow ends.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbera.payelectricitycard.base.BaseApplication;

import org.apache.http.util.EncodingUtils;

public class UnifyPayElecWebActivity extends Activity {
    ProgressDialog progressDialog;
    WebView webView;
    Context context;
    private String xmlData;
    private SharedPreferences preferences;
    WebViewClient webViewClient;
    /**
     * Target of the web client's delayed message 0; its handleMessage closes the activity.
     */
    Handler handler;

    @Override
    protected @JavascriptInterface
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        context = this;
        setContentView(R.layout.activity_unifypay_web);
        xmlData = getIntent().getStringExtra("xml");
        // With no xml extra, the four-slot array stays all null, so the parameters read
        // merSign=null&chrCode=null&tranId=null.
        String[] data = new String[4];
        if (xmlData != null) {
            // Needs at least three |-separated fields, because data[0] to data[2] are read below;
            // for example "A|B|C" gives merSign=A, chrCode=B, tranId=C.
            data = xmlData.split("\\|");
        }
        String  UMSPAY_TYPE = getIntent().getStringExtra("UMSPAY_TYPE");
        String cardType = "cardType=";
    	// UMSPAY_TYPE must be present: "1" gives cardType=d, "2" gives cardType=c, and any other
    	// value leaves a bare cardType=.
    	if(UMSPAY_TYPE.equals("1")){
    		cardType = "cardType=d";
    	}else if(UMSPAY_TYPE.equals("2")){
    		cardType = "cardType=c";
    	}
    	preferences = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
    	// An unset phone number leaves mchantUserCode empty.
    	String phonenum = preferences.getString("phonenum", "");
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中，请稍后...");
        webView = (WebView)findViewById(R.id.wv1);
        // Together with LOAD_NO_CACHE below, each launch starts with no cached pages and no back
        // history.
        webView.clearCache(true);
        webView.clearHistory();
    	webView.setWebChromeClient(new UnifyPayElecWebActivity$WebChromeClientBase(this, null));
        webView.setWebViewClient(webViewClient);
        WebSettings websetting = webView.getSettings();
        //开启js代码
        websetting.setJavaScriptEnabled(true);
	   	websetting.setDomStorageEnabled(true);	    	
	   	websetting.setJavaScriptCanOpenWindowsAutomatically(true);
	   	websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
	   	websetting.setDatabaseEnabled(true);
	   	websetting.setAppCacheEnabled(false);
	   	//允许访问Android文件系统
	   	websetting.setAllowFileAccess(true);
	   	//自适应屏幕
	   	websetting.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
	   	websetting.setUseWideViewPort(true);
        
        // Page scripts can reach this activity under the name login.
        webView.addJavascriptInterface(this, "login");       
        String path = "";
        String params = "";
        System.out.println("-------------------weburlparams:"+"merSign="+data[0]+"&chrCode="+data[1]+"&tranId="+data[2]+"&mchantUserCode="+phonenum);
        // Both modes build the same path and parameters; the return url points at
        // UnionPayCardv2/test.html, which the web client treats as the signal to close.
        if(BaseApplication.testMode){
    		path = BaseApplication.SERVER_URL + "umsFrontWebQmjf/umspay";
    		params = "merSign="+data[0]+"&chrCode="+data[1]+"&tranId="+data[2]+"&mchantUserCode="+phonenum+"&"+cardType+"&url=" + BaseApplication.SERVER_URL + "UnionPayCardv2/test.html";
    	}else{
    		path = BaseApplication.SERVER_URL + "umsFrontWebQmjf/umspay";
    		params = "merSign="+data[0]+"&chrCode="+data[1]+"&tranId="+data[2]+"&mchantUserCode="+phonenum+"&"+cardType+"&url=" + BaseApplication.SERVER_URL + "UnionPayCardv2/test.html";
    	}
        
        // Sends the parameter string, turned into bytes by EncodingUtils, as the POST body to the
        // umspay endpoint.
        webView.postUrl(path, EncodingUtils.getBytes(params, "base64"));  
    }
    
    public UnifyPayElecWebActivity() {
        // 创建但不保留的 Handler
        new UnifyPayElecWebActivity$1(this);
        // Must run before onCreate, which installs webViewClient; the client and the handler keep
        // this activity so they can reach its dialog, view and handler.
        webViewClient = new UnifyPayElecWebActivity$2(this);
        handler = new UnifyPayElecWebActivity$3(this);
    }
}
