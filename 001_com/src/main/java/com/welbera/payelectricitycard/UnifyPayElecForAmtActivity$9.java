/*
 * Runnable that reports an order query failure, hides the processing area and shows the retry
 * button so the user can try again; since it touches views, it belongs on the UI thread.
 */
package com.welbera.payelectricitycard;

class UnifyPayElecForAmtActivity$9
        implements Runnable {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$9(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UnifyPayElecForAmtActivity.access$2400(this.activity, "订单查询失败");
        this.activity.processingLayout.setVisibility(4);
        this.activity.retryButton.setVisibility(0);
    }
}
