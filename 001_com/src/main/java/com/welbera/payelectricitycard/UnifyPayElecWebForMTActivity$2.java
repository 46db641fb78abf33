/*
 * WebViewClient that keeps every navigation inside the view and shows the activity's progress
 * dialog from page start until the page finishes or fails.
 */
package com.welbera.payelectricitycard;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

 class UnifyPayElecWebForMTActivity$2
   extends WebViewClient
 {
   final UnifyPayElecWebForMTActivity activity;

   UnifyPayElecWebForMTActivity$2(UnifyPayElecWebForMTActivity activity) {
	this.activity = activity;
}

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url)
   {
    view.loadUrl(url);
    // Returning true after loading the URL itself tells WebView not to handle the same navigation
    // again.
    return true;
   }
   
   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon)
   {
     super.onPageStarted(view, url, favicon);
     this.activity.progressDialog.show();
   }
   
   @Override
   public void onPageFinished(WebView view, String url)
   {
     super.onPageFinished(view, url);
     this.activity.progressDialog.dismiss();
   }
   
   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
   {
     // Dismissing here keeps the spinner from staying up after a failed load.
     this.activity.progressDialog.dismiss();
     super.onReceivedError(view, errorCode, description, failingUrl);
   }
   
   @Override
   public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
   {
     // Certificate errors get the default WebViewClient handling.
     super.onReceivedSslError(view, handler, error);
   }
 }
