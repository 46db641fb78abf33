/*
 * Dismisses the dialog, then powers off the IC card if garretiaDevice exists. It reports an error
 * chosen by type: 5 gives "订单查询失败", 0 gives "购电查询失败，请稍后再试", and any other type reports nothing.
 */
package com.welbera.payelectricitycard;

import android.content.DialogInterface;

class UnifyOrderForMTActivityClosure3 implements DialogInterface.OnClickListener {
    // 最外层
    final UnifyOrderForMTActivity activity;
    final int type;

    UnifyOrderForMTActivityClosure3(UnifyOrderForMTActivity activity, int type) {
        // 最外层
        this.activity = activity;
        this.type = type;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(this.activity.garretiaDevice != null) {
            this.activity.garretiaDevice.powerOffIcc();
        }

        if(this.type == 5) {
            UnifyOrderForMTActivity.postError(this.activity, "订单查询失败");
        } else if(this.type == 0) {
            UnifyOrderForMTActivity.postError(this.activity, "购电查询失败，请稍后再试");
        }
    }
}
