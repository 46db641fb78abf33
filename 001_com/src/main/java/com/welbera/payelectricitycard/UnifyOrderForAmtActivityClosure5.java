/*
 * When run, hides the activity's layoutPayFlow and shows btnAgencyPay, swapping the payment-flow
 * view back for the agency-pay button.
 */
package com.welbera.payelectricitycard;

import android.view.View;

class UnifyOrderForAmtActivityClosure5 implements Runnable {
    // 最外层
    final UnifyOrderForAmtActivity activity;

    UnifyOrderForAmtActivityClosure5(UnifyOrderForAmtActivity activity) {
        // 最外层
        this.activity = activity;
    }

    public void run() {
        this.activity.layoutPayFlow.setVisibility(View.INVISIBLE);
        this.activity.btnAgencyPay.setVisibility(View.VISIBLE);
    }
}
