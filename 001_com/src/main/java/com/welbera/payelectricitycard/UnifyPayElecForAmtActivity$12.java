/*
 * Main-thread handler that shows a message's String payload in accountText and switches the screen
 * to the third panel, but only when what is 2 or 3; any other what leaves the views unchanged.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;

class UnifyPayElecForAmtActivity$12
        extends Handler {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$12(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what != 2) {
            // For what 3 the query button is also hidden, the processing area is hidden and the
            // retry button is shown (4 is INVISIBLE, 0 is VISIBLE), so the user can start again.
            if (what == 3) {
                this.activity.accountText.setText((String) message.obj);
                this.activity.queryButton.setVisibility(4);
                this.activity.queryButton.setEnabled(false);
                this.activity.processingLayout.setVisibility(4);
                this.activity.retryButton.setVisibility(0);
                this.activity.layoutOne.setVisibility(4);
                this.activity.layoutTwo.setVisibility(4);
                this.activity.layoutThree.setVisibility(0);
            }
        } else {
            // For what 2 the query button is disabled but stays visible, and the processing and
            // retry views keep their current state.
            this.activity.accountText.setText((String) message.obj);
            this.activity.queryButton.setEnabled(false);
            this.activity.layoutOne.setVisibility(4);
            this.activity.layoutTwo.setVisibility(4);
            this.activity.layoutThree.setVisibility(0);
        }
        super.handleMessage(message);
    }
}
