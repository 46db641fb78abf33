/*
 * Confirm listener for the continue-unfinished-order dialog. It works on the order that the list's
 * item-click listener stored in selectedOrder, so that field must be set before this dialog is
 * confirmed.
 */
package com.welbera.payelectricitycard.nfc;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/******  继续办理未完结订单的确认监听  ******/
class NFCUserOrderActivityClosure8 implements DialogInterface.OnClickListener {
    final NFCUserOrderActivity activity;

    NFCUserOrderActivityClosure8(NFCUserOrderActivity consUserAccountActivity) {
        this.activity = consUserAccountActivity;
    }

    /*******
     * 未过期的订单重新查询支付数据
     ************/
    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.selectedOrder.getUserType();
        // An isTimeOut of "1" means the order has expired, so it can't be continued here and the
        // user is told to go to a service hall.
        if (this.activity.selectedOrder.getIsTimeOut().equals("1")) {
            Toast.makeText(this.activity.mContext, "该订单已经过期无法在手机端办理，请去营业厅办理", Toast.LENGTH_LONG).show();
            return;
        } else {//未过期
            // Visibility 0 is View.VISIBLE: the result panel replaces the list while the payment
            // data is queried again.
            this.activity.resultLayout.setVisibility(0);
            this.activity.listLayout.setVisibility(View.GONE);
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.show();
            }
            // The query uses the order's pay order number and pay channel; the progress dialog
            // shown just above is left for that query's own handling.
            this.activity.queryUmsPayData(this.activity.selectedOrder.getPayOrderNo(),this.activity.selectedOrder.getPayChannel());
            return;
        }
    }

}
