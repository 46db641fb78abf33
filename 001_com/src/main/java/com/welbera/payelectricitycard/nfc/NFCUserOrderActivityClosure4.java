/*
 * Item-click listener for the unfinished-order list. It stores the tapped order in the activity's
 * selectedOrder so the continue dialog's confirm listener can act on it. For an order not yet
 * closed it opens that dialog; otherwise it reports with a toast that the order is already
 * finished.
 */
package com.welbera.payelectricitycard.nfc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welbera.payelectricitycard.entity.UnfinishOrder;

class NFCUserOrderActivityClosure4 implements AdapterView.OnItemClickListener {

    final NFCUserOrderActivity activity;

    NFCUserOrderActivityClosure4(NFCUserOrderActivity consUserAccountActivity) {
        this.activity = consUserAccountActivity;

    }

    /**
     * The adapter position is one more than the index into unfinishOrders, so position 1 selects
     * order 0. The chosen order is written to the shared selectedOrder field before anything is
     * checked.
     */
    @Override
    public void onItemClick(AdapterView<?> paramAdapterView,
                            View paramView, int paramInt, long paramLong) {
        //paramInt点击位置的id -1
        this.activity.selectedOrder = (UnfinishOrder) this.activity.unfinishOrders.get(paramInt - 1);
        // A null entry in the list stops here with a toast, and selectedOrder is left set to null.
        if (this.activity.selectedOrder == null) {
            Toast.makeText(this.activity.mContext, "该订单异常", Toast.LENGTH_SHORT).show();
            return;
        }
        this.activity.selectedOrder.getOrderCardType();
        String isEnd = this.activity.selectedOrder.getIsEnd(); //"0" 表示尚未处理完结
        // Only isEnd "0" counts as still open; any other value is treated as finished.
        if (isEnd.equals("0")) {
            // The dialog is built once, on first use, and reused for later taps.
            if (this.activity.unfinishedDialog == null) {
                this.activity.unfinishedDialog = this.activity.createUnfinishedDialog();
            }
            // This check keeps a second tap from calling show on a dialog that is already visible.
            if (!this.activity.unfinishedDialog.isShowing()) {
                this.activity.unfinishedDialog.show();
            }
            return;
        } else {
            Toast.makeText(this.activity.mContext, "该订单已处理完结", Toast.LENGTH_SHORT).show();
            return;
        }
    }

}
