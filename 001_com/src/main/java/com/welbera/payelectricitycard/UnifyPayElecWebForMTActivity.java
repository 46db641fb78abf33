/*
 * Web activity that sets up a zoomable, JavaScript-enabled WebView and parses the JSON string from
 * the data extra into a key/value map, URL-encoding the signature field. The clients are created
 * in the constructor and the field initialiser, so they exist when onCreate installs them on the
 * view.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class UnifyPayElecWebForMTActivity
  extends Activity
{
  ProgressDialog progressDialog;
  private UnifyPayElecWebForMTActivity$WebChromeClientBase chromeClient = new UnifyPayElecWebForMTActivity$WebChromeClientBase(this, null);
  private String dataString;
  WebView webView;
  WebViewClient webViewClient;
  
  @Override
  protected @JavascriptInterface void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
    requestWindowFeature(1);
    setContentView(R.layout.test_webview);
    this.dataString = getIntent().getStringExtra("data");
    if (this.dataString != null) {
      System.out.println("data receive:" + this.dataString);
    }
    this.progressDialog = new ProgressDialog(this);
    // 0 is ProgressDialog.STYLE_SPINNER.
    this.progressDialog.setProgressStyle(0);
    this.progressDialog.setMessage("加载中，请稍后...");
    this.webView = ((WebView)findViewById(R.id.wv1));
    this.webView.setWebChromeClient(this.chromeClient);
    this.webView.setWebViewClient(this.webViewClient);
    this.webView.setVerticalScrollbarOverlay(true);
    // 0 is View.SCROLLBARS_INSIDE_OVERLAY, so the scrollbars are drawn over the content.
    this.webView.setScrollBarStyle(0);
    this.webView.requestFocusFromTouch();
    WebSettings settings = this.webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setBuiltInZoomControls(true);
    settings.setSupportZoom(true);
    this.webView.addJavascriptInterface(this, "login");
    String data = this.dataString;
    try
    {
      JSONObject json = new JSONObject(data);
      Iterator<String> keys = json.keys();
      Map<String, String> params = new HashMap<>();
      while (keys.hasNext())
      {
        String key = keys.next();
        // Each value is cast to String, so a non-string JSON value throws and ends the loop in the
        // catch below.
        String value = (String)json.get(key);
        if (key.equals("signature")) {
          // The single-argument URLEncoder.encode uses the platform default charset; for example
          // a+b/c becomes a%2Bb%2Fc.
          value = URLEncoder.encode(value);
        }
        params.put(key, value);
      }
    }
    catch (Exception e)
    {
      // Malformed JSON or a bad value is only logged, and onCreate still completes.
      e.printStackTrace();
    }
  }

  public UnifyPayElecWebForMTActivity()
  {
    // 创建但不保留的 Handler
    new UnifyPayElecWebForMTActivity$1(this);
    this.webViewClient = new UnifyPayElecWebForMTActivity$2(this);
  }
}
