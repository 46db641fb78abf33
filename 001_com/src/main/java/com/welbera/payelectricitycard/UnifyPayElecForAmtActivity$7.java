/*
 * Runnable that reports a query failure caused by empty parameters, then hides the processing area
 * and shows the retry button; since it changes views, it must run on the UI thread.
 */
package com.welbera.payelectricitycard;

class UnifyPayElecForAmtActivity$7
        implements Runnable {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$7(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UnifyPayElecForAmtActivity.access$2400(this.activity, "参数为空，查询失败");
        this.activity.processingLayout.setVisibility(4);
        this.activity.retryButton.setVisibility(0);
    }
}
