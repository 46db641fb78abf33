/*
 * Handles the confirm button of the unfinished-order dialog by opening the card-writing screen
 * that fits the selected order's card type and the stored card reader type. The chosen screen gets
 * the order as the serializable extra named order. Any combination not handled here returns
 * without doing anything.
 */
package com.welbera.payelectricitycard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welbera.payelectricitycard.ble.UnifyOrderForBluetoothActivity;
import com.welbera.payelectricitycard.util.HeadsetPlugInterface;

 class UnfinishedOrderActivityClosure9 implements DialogInterface.OnClickListener {
   final UnfinishedOrderActivity activity;

   UnfinishedOrderActivityClosure9(UnfinishedOrderActivity paramUnfinishedOrderActivity) {
     this.activity = paramUnfinishedOrderActivity;
  }
  
   @Override
   public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    Intent intent;
    Bundle bundle;
    String str = this.activity.selectedOrder.getCardType();
    // An order flagged as expired is refused with a long toast before any screen is chosen.
    if (this.activity.selectedOrder.getExpiredFlag().equals("1")) {
      Toast.makeText(this.activity.mContext, "该订单已经过期无法在手机端办理，请去营业厅办理", Toast.LENGTH_LONG).show();
      return;
    } 
    // Card type 1 chooses by the stored reader setting: 02 opens the MT screen, 03 opens the
    // Bluetooth screen, and any other value returns silently.
    if (str.equals("1")) {
      System.out.println("carddriverstype:" + this.activity.sharedPrefs.getString("carddriverstype", ""));
      if (this.activity.sharedPrefs.getString("carddriverstype", "").equals("02")) {
        intent = new Intent(this.activity.mContext, UnifyOrderForMTActivity.class);
        bundle = new Bundle();
      } else {
        if (!this.activity.sharedPrefs.getString("carddriverstype", "").equals("03"))
          return; 
        // When a headset is plugged in, the activity's options dialog is shown instead of going
        // straight to the Bluetooth screen.
        if (HeadsetPlugInterface.isHeadsetPlugged()) {
          this.activity.showOptionsDialog();
          return;
        } 
        intent = new Intent(this.activity.mContext, UnifyOrderForBluetoothActivity.class);
        bundle = new Bundle();
      } 
    } else {
      // Card type 2 always uses the AMT screen; any other card type is ignored.
      if (!str.equals("2"))
        return; 
      intent = new Intent(this.activity.mContext, UnifyOrderForAmtActivity.class);
      bundle = new Bundle();
    } 
    bundle.putSerializable("order", this.activity.selectedOrder);
    intent.putExtras(bundle);
    this.activity.startActivity(intent);
  }
}
