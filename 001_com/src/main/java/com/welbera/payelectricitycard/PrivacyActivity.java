/*
 * Shows the privacy statement: it sets the title and loads HTML from the privacy string resource
 * into a WebView.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 隐私声明
 */
public class PrivacyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.privacytitle);
		setContentView(R.layout.privicy_webview);
		WebView webView = (WebView) findViewById(R.id.privacy_webview);
		// With a null base URL, about:blank is used as the base for the loaded HTML.
		webView.loadDataWithBaseURL(null, getString(R.string.privacy), "text/html", "utf-8", null);
	}
}
