/*
 * Shows a server page in a WebView: the URL is BaseApplication.SERVER_URL followed by
 * "Info/1113148", JavaScript is enabled and page loading goes through WebClient. The header back
 * button uses BackClickListener, and the hardware back key steps back through the web history
 * before it closes the screen.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanvilio.umspay.other.BackClickListener;
import com.lanvilio.umspay.other.WebClient;
import com.lanvilio.umspay.util.Utils;
import com.welbera.payelectricitycard.base.BaseApplication;

public class WebViewActivity extends Activity
{
  private WebView webView;
  private Button backButton;

  /**
   * Static accessor that lets helper classes holding this activity reach its private WebView.
   */
  public static WebView getWebView(WebViewActivity activity)
  {
    return activity.webView;
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    requestWindowFeature(1);
    setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_webview"));
    this.webView = ((WebView)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "webview")));
    this.backButton = ((Button)((RelativeLayout)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_main_log"))).findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_back")));
    this.webView.setWebViewClient(new WebClient(this));
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.loadUrl(BaseApplication.SERVER_URL + "Info/1113148");
    this.backButton.setOnClickListener(new BackClickListener(this));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back key navigates the web history first
    if ((keyCode == 4) && (this.webView.canGoBack()))
    {
      this.webView.goBack();
      // Returning true consumes the key, so the activity stays open.
      return true;
    }
    // With no web history left, the default handling closes the activity.
    return super.onKeyDown(keyCode, event);
  }
}
