/*
 * Wraps the activity's queryWxPayStatus in a Runnable so that status query can be posted or
 * scheduled to run later.
 */
package com.welbera.payelectricitycard;

class UnifyOrderForAmtActivityClosure7 implements Runnable {
    // 最外层
    final UnifyOrderForAmtActivity activity;

    UnifyOrderForAmtActivityClosure7(UnifyOrderForAmtActivity activity) {
        // 最外层
        this.activity = activity;
    }

    public void run() {
        this.activity.queryWxPayStatus();
    }
}
