/*
 * Pull-to-refresh listener for the order list: each refresh reruns the activity's default order
 * query, which reloads the unfinished orders.
 */
package com.welbera.payelectricitycard.nfc;

import com.welbera.payelectricitycard.widget.RefreshListView;

class NFCUserOrderActivityClosure5 implements RefreshListView.OnRefreshListener {
    final NFCUserOrderActivity activity;

    NFCUserOrderActivityClosure5(NFCUserOrderActivity consUserAccountActivity) {
        this.activity = consUserAccountActivity;
    }

    /****
     * 刷新
     **/
    @Override
    public void onRefresh() {
        this.activity.queryDefaultUserOrder();

    }

    /****
     * 下一页
     **/
    @Override
    public void onNextPage() {
    }
}
