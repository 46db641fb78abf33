/*
 * Handler whose every message closes the activity through onBackPressed; the web client posts
 * message 0 to it three seconds after the success page finishes.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;

class UnifyPayElecWebActivity$3
  extends Handler
{
  final UnifyPayElecWebActivity activity;

  UnifyPayElecWebActivity$3(UnifyPayElecWebActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    this.activity.onBackPressed();
    super.handleMessage(msg);
  }
}
