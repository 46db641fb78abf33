/*
 * Main-thread handler for the settings response. On what 0 it sets maxAmt from paybottomnum,
 * falling back to 5000 on any failure. It then derives the minimum payment, fills the amount field
 * and switches to the second panel before loading the area merchant. Other what values go straight
 * to the base handler.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;

import com.welbera.payelectricitycard.util.UnionPayUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UnifyPayElecForAmtActivity$6
        extends Handler {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$6(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            String result = (String) message.obj;
            // Fall back to 5000 whenever the configured value cannot be read
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException if code, msg or data is missing; that
                    // exception is caught below and also gives 5000.
                    String code = json.getString("code");
                    json.getString("msg");
                    String data = json.getString("data");
                    // Only code 0000 counts as success; any other code keeps the 5000 fallback.
                    if (code.equals("0000")) {
                        try {
                            JSONObject dataJson = new JSONObject(data);
                            // A missing "paybottomnum" gives an empty string, and parseDouble then
                            // throws NumberFormatException, which falls back to 5000.
                            this.activity.maxAmt = Double.parseDouble(dataJson.optString("paybottomnum"));
                            // The paybottom text is shown to the user as a toast.
                            UnifyPayElecForAmtActivity.showToastFor(this.activity, dataJson.optString("paybottom"));
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            this.activity.maxAmt = 5000.0D;
                        }
                    } else {
                        this.activity.maxAmt = 5000.0D;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.activity.maxAmt = 5000.0D;
                }
            } else {
                this.activity.maxAmt = 5000.0D;
            }
            // The minimum payment is the larger of the formatted amount from queryResponse and one
            // hundredth of maxAmt; for example, an amount formatting to 35.5 with the 5000
            // fallback gives max(35.5, 50.0) = 50.0.
            double d1 = Double.parseDouble(UnionPayUtils.formatAmount(this.activity.queryResponse.getAmount()));
            double d2 = this.activity.maxAmt / 100.0D;
            System.out.println("max:" + d1 + ":" + d2);
            this.activity.minPayAmt = Math.max(d1, d2);
            // The field's tag keeps the minimum as a Double, separate from the editable text shown
            // to the user.
            this.activity.amountInput.setTag(Double.valueOf(this.activity.minPayAmt));
            this.activity.amountInput.setText("" + this.activity.minPayAmt);
            this.activity.layoutOne.setVisibility(4);
            this.activity.layoutTwo.setVisibility(0);
            this.activity.layoutThree.setVisibility(4);
            this.activity.queryButton.setVisibility(4);
            this.activity.processingLayout.setVisibility(0);
            this.activity.retryButton.setVisibility(4);
            // The success text is shown even when maxAmt came from the fallback, because every
            // branch above reaches this point.
            this.activity.resultText.setText("查询成功");
            UnifyPayElecForAmtActivity.loadAreaMerchantFor(this.activity);
        }
        super.handleMessage(message);
    }
}
