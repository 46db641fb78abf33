/*
 * When run, reports an order-query failure ("订单查询失败") through the activity's static postError. It
 * then hides layoutPayFlow and shows btnBack so the user can leave the screen.
 */
package com.welbera.payelectricitycard;

import android.view.View;

class UnifyOrderForAmtActivityClosure6 implements Runnable {
    // 最外层
    final UnifyOrderForAmtActivity activity;

    UnifyOrderForAmtActivityClosure6(UnifyOrderForAmtActivity activity) {
        // 最外层
        this.activity = activity;
    }

    public void run() {
        UnifyOrderForAmtActivity.postError(this.activity, "订单查询失败");
        this.activity.layoutPayFlow.setVisibility(View.INVISIBLE);
        this.activity.btnBack.setVisibility(View.VISIBLE);
    }
}
