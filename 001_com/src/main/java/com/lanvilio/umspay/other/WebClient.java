/*
 * Keeps link navigation inside the activity's own WebView: it loads the URL there itself and
 * returns true, so the WebView does not also load it on its own.
 */
package com.lanvilio.umspay.other;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvilio.umspay.activity.WebViewActivity;

/**
 * 协议页面内的链接在本WebView中打开
 */
public class WebClient extends WebViewClient {
	final WebViewActivity activity;

	public WebClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		WebViewActivity.getWebView(activity).loadUrl(url);
		return true;
	}
}
