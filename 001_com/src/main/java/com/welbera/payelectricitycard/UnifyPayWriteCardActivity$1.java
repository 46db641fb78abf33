/*
 * Broadcast receiver that reloads the write-card activity's area information when it receives the
 * CHANGE_UNIFY_AREACODE action; other actions are ignored.
 */
package com.welbera.payelectricitycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnifyPayWriteCardActivity$1
  extends BroadcastReceiver
{
  final UnifyPayWriteCardActivity activity;

  UnifyPayWriteCardActivity$1(UnifyPayWriteCardActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("CHANGE_UNIFY_AREACODE")) {
      this.activity.loadAreaInfo();
    }
  }
}
