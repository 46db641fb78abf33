/*
 * WebViewClient for the payment page that logs each navigation and shows the activity's progress
 * dialog while a page loads. It closes the activity when the flow returns. That happens at once
 * when navigation reaches a UnionPayCardv2 URL containing BaseApplication.IP. It also happens
 * three seconds after the umsFrontWebQmjf success page finishes, through message 0 posted to the
 * activity's handler.
 */
package com.welbera.payelectricitycard;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welbera.payelectricitycard.base.BaseApplication;

  class UnifyPayElecWebActivity$2 extends WebViewClient
  {
    UnifyPayElecWebActivity$2(UnifyPayElecWebActivity activity) {
		this.activity = activity;
	}
	final UnifyPayElecWebActivity activity;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      System.out.println("------shouldOverrideUrlLoading----url:" + url);
      if ((url.contains(BaseApplication.IP)) && (url.contains("UnionPayCardv2")))
      {
        // Drops any delayed close already queued by onPageFinished, so onBackPressed is not
        // triggered a second time.
        this.activity.handler.removeMessages(0);
        this.activity.onBackPressed();
      }
      else
      {
        view.loadUrl(url);
      }
      return false;
    }
    
    @Override
    public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);
      System.out.println("------onPageFinished----url:" + url);
      if ((url.contains("backSuccessPage")) && (url.contains("umsFrontWebQmjf")))
      {
        Toast toast = Toast.makeText(this.activity.context, "即将开始写卡...", Toast.LENGTH_LONG);
        // 17 is Gravity.CENTER, so the toast sits centred and shifted 100 pixels down.
        toast.setGravity(17, 0, 100);
        toast.show();
        this.activity.handler.sendEmptyMessageDelayed(0, 3000L);
      }
      // Dismissed after every finished page, including the success page.
      this.activity.progressDialog.dismiss();
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);
      System.out.println("------onPageStarted----url:" + url);
      this.activity.progressDialog.show();
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      System.out.println("------onReceivedError----failingUrl:" + failingUrl);
      this.activity.progressDialog.dismiss();
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
      // Any certificate error cancels the load rather than proceeding.
      handler.cancel();
    }
  }
