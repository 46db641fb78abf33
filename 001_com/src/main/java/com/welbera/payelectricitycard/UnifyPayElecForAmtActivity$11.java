/*
 * Background thread that calls the activity's queryWxPayStatus off the UI thread; the trailing
 * Thread.run does nothing, since no Runnable was given.
 */
package com.welbera.payelectricitycard;

class UnifyPayElecForAmtActivity$11
        extends Thread {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$11(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.queryWxPayStatus();
        super.run();
    }
}
