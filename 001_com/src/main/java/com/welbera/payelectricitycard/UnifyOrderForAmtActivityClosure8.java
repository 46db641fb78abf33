/*
 * Switches the activity's screen to its waiting state on messages 2 and 3, using message.obj as
 * the title text. Any other code only reaches the base Handler. Code 2 just disables the
 * agency-pay button. Code 3 also hides that button and the pay flow, and shows btnBack.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class UnifyOrderForAmtActivityClosure8 extends Handler {
    // 最外层
    final UnifyOrderForAmtActivity activity;

    UnifyOrderForAmtActivityClosure8(UnifyOrderForAmtActivity activity) {
        // 最外层
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        // For both handled codes, message.obj must be a String, since it is cast before being set
        // as the title.
        switch(message.what) {
            case 2:
                this.activity.tvTitle.setText((String)message.obj);
                this.activity.btnAgencyPay.setEnabled(false);
                this.activity.layoutQuery.setVisibility(View.INVISIBLE);
                this.activity.layoutResult.setVisibility(View.INVISIBLE);
                this.activity.layoutWaiting.setVisibility(View.VISIBLE);
                break;
            case 3:
                this.activity.tvTitle.setText((String)message.obj);
                this.activity.btnAgencyPay.setVisibility(View.INVISIBLE);
                this.activity.btnAgencyPay.setEnabled(false);
                this.activity.layoutPayFlow.setVisibility(View.INVISIBLE);
                this.activity.btnBack.setVisibility(View.VISIBLE);
                this.activity.layoutQuery.setVisibility(View.INVISIBLE);
                this.activity.layoutResult.setVisibility(View.INVISIBLE);
                this.activity.layoutWaiting.setVisibility(View.VISIBLE);
        }

        // Every message, whether handled above or not, is then passed on to the base Handler.
        super.handleMessage(message);
    }
}
