/*
 * Dismisses the dialog, then retries by type. Type 5 queries the payment again for unfinishedOrder
 * using its order number and date. Type 0 resubmits the card files through submitCardFiles. Any
 * other type only dismisses the dialog.
 */
package com.welbera.payelectricitycard;

import android.content.DialogInterface;

class UnifyOrderForMTActivityClosure4 implements DialogInterface.OnClickListener {
    // 最外层
    final UnifyOrderForMTActivity activity;
    final int type;

    UnifyOrderForMTActivityClosure4(UnifyOrderForMTActivity activity, int type) {
        // 最外层
        this.activity = activity;
        this.type = type;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(this.type == 5) {
            this.activity.queryUmsPayData(this.activity.unfinishedOrder.getOrderNo(), this.activity.unfinishedOrder.getOrderDate());
        } else if(this.type == 0) {
            this.activity.submitCardFiles();
        }

    }
}
