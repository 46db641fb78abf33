/*
 * Shows the card-payment help page from the app's bundled assets in a WebView, with a back button.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

@SuppressLint("HandlerLeak")
public class HelpCardActivity extends Activity {
	private Button backButton;

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_card);

		this.backButton = (Button) this.findViewById(R.id.pageBackButton);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpCardActivity.this.onBackPressed();
			}
		});

		this.webView = (WebView) this.findViewById(R.id.webView);

		WebSettings settings = webView.getSettings();

		// Together these scale the page to fit the screen width on first load.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		// Colour 0 is fully transparent, so the layout background shows behind the page.
		this.webView.setBackgroundColor(0); 
		this.webView.loadUrl("file:///android_asset/help/help_card.html");
	}

	/**
	 * Adds nothing beyond the default resume behaviour.
	 */
	@Override
	protected
	void onResume() {
		super.onResume();
	}
}
