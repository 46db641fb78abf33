/*
 * WebChromeClient for the payment page that only logs received page titles. Window creation and
 * touch icons keep the default behaviour, and progress updates are ignored.
 */
package com.welbera.payelectricitycard;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

  class UnifyPayElecWebActivity$WebChromeClientBase
    extends WebChromeClient
  {
    /**
     * Neither argument is stored; the activity passes null for the second one.
     */
    UnifyPayElecWebActivity$WebChromeClientBase(UnifyPayElecWebActivity activity, UnifyPayElecWebActivity$1 marker) {}
    
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
      return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {}
    
    @Override
    public void onReceivedTitle(WebView view, String title)
    {
      System.out.println("------onReceivedTitle----title:" + title);
      super.onReceivedTitle(view, title);
    }
    
    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed)
    {
      super.onReceivedTouchIconUrl(view, url, precomposed);
    }
  }
