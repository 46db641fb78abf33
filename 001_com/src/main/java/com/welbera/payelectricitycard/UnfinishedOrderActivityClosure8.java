/*
 * Dialog button handler that only closes its dialog; the activity passed to the constructor is not
 * kept.
 */
package com.welbera.payelectricitycard;

import android.content.DialogInterface;

 class UnfinishedOrderActivityClosure8 implements DialogInterface.OnClickListener {
   UnfinishedOrderActivityClosure8(UnfinishedOrderActivity paramUnfinishedOrderActivity) {
  }
  
   @Override
   public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
  }
}
