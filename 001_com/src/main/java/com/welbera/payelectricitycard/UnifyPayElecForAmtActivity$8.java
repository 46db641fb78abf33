/*
 * Runnable that hides the processing area and then calls queryAgencyAmtByTrace, so the next lookup
 * starts with that area already hidden.
 */
package com.welbera.payelectricitycard;

class UnifyPayElecForAmtActivity$8
        implements Runnable {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$8(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.processingLayout.setVisibility(4);
        this.activity.queryAgencyAmtByTrace();
    }
}
