/*
 * Handler that, on any message, loads about:blank into the activity's web view and then leaves the
 * activity through onBackPressed.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;

class UnifyPayElecWebActivity$1
  extends Handler
{
  final UnifyPayElecWebActivity activity;

  UnifyPayElecWebActivity$1(UnifyPayElecWebActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    this.activity.webView.loadUrl("about:blank");
    this.activity.onBackPressed();
    super.handleMessage(msg);
  }
}
