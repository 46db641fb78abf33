/*
 * Listens for broadcasts and, only when the action is "CHANGE_UNIFY_AREACODE", asks the owning
 * activity to reload its area name; any other action is ignored.
 */
package com.welbera.payelectricitycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnifyQueryOilCardMoneyActivityClosure
  extends BroadcastReceiver
{
  final UnifyQueryOilCardMoneyActivity activity;
  
  UnifyQueryOilCardMoneyActivityClosure(UnifyQueryOilCardMoneyActivity paramUnifyQueryOilCardMoneyActivity)
  {
    this.activity = paramUnifyQueryOilCardMoneyActivity;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent.getAction().equals("CHANGE_UNIFY_AREACODE")) {
      this.activity.initAreaName();
    }
  }
}
