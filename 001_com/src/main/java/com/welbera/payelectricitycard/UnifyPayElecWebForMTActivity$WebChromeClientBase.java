/*
 * WebChromeClient that forwards page load progress to the hosting activity's window progress.
 * Windows, titles and touch icons keep the default behaviour.
 */
package com.welbera.payelectricitycard;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

 class UnifyPayElecWebForMTActivity$WebChromeClientBase
   extends WebChromeClient
 {
   final UnifyPayElecWebForMTActivity activity;

   UnifyPayElecWebForMTActivity$WebChromeClientBase(UnifyPayElecWebForMTActivity activity,
           UnifyPayElecWebForMTActivity$1 marker) {
	// Only the activity is kept; the second argument is ignored and passed as null.
	this.activity = activity;
}

   @Override
   public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
   {
     return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
   }
   
   @Override
   public void onProgressChanged(WebView view, int newProgress)
   {
     // Scales WebView's 0–100 progress by 1000, so 45 becomes 45000.
     this.activity.setProgress(newProgress * 1000);
   }
   
   @Override
   public void onReceivedTitle(WebView view, String title)
   {
     super.onReceivedTitle(view, title);
   }
   
   @Override
   public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed)
   {
     super.onReceivedTouchIconUrl(view, url, precomposed);
   }
 }
