/*
 * Click listener that shows the activity's alert explaining the two unfinished-order states: paid
 * but not booked by the power company, and expired past its settlement deadline.
 */
package com.welbera.payelectricitycard.nfc;

import android.view.View;

/**
 * 未办结弹窗监听
 */
class NFCUserOrderActivityClosure3 implements View.OnClickListener {
    final NFCUserOrderActivity activity;

    NFCUserOrderActivityClosure3(NFCUserOrderActivity paramConsUserAccountActivity) {
        this.activity = paramConsUserAccountActivity;
    }

    /************
     * 点击后弹出未办结订单的说明
     ***********/
    @Override
    public void onClick(View paramView) {
        activity.showAlert("未办结 : 缴费或购电支付成功但由于网络故障等原因电力公司未及时记账成功的订单。可以在此尝试继续联系电力记账。\n" + "未办结过期 : 未在电力公司规定清算日期内记账成功的订单，此类订单缴费人可联系电力公司或银联商务办理退款。");
    }
}
