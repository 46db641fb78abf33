/*
 * Turns the card transport's progress, result and status callbacks into screen updates on the
 * activity it reaches through the handler. A successful result map goes to ReadCardSuccessTask on
 * the UI thread. A failed result closes the connect dialog and shows the returned reason. onStatus
 * reports the write outcome: it re-enables the read button, posts the success or fail task, and
 * shows the back button (visibility 0 is View.VISIBLE) in both cases.
 */
package com.welbera.payelectricitycard.ble;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.aldano.parentcytransport.WriteProgressListener;

import java.util.LinkedHashMap;

class CardReadListener implements WriteProgressListener {
    final UnifyOrderForBluetoothActivityClosure2 handler;

    CardReadListener(UnifyOrderForBluetoothActivityClosure2 handler) {
        this.handler = handler;
    }

    @Override
    public void onProgress(int progress) {
        UnifyOrderForBluetoothActivity.showPercent(handler.activity, progress);
    }

    @Override
    public void onResult(final LinkedHashMap resultMap, boolean success, String result) {
        if(success)
        {
            handler.activity.runOnUiThread(new ReadCardSuccessTask(this, resultMap));
            return;
        }
        if(handler.activity.connectDialog != null)
            handler.activity.connectDialog.dismiss();
        UnifyOrderForBluetoothActivity.showMessageFor(handler.activity, RegexUtil.concat(result, ""));
    }

    @Override
    public void onStatus(boolean success, final String result) {
        handler.activity.readButton.setEnabled(true);
        if(success) {
            handler.activity.runOnUiThread(new WriteCardSuccessTask(this));
        }
        else {
            handler.activity.runOnUiThread(new WriteCardFailTask(this, result));
        }
        handler.activity.backButton.setVisibility(0);
    }

}
