/*
 * Handler that turns the getvalue.do reply into the purchase amount bounds and then switches the
 * screen to the card-read step. A reply with code 0000 and a parseable data object supplies the
 * cap paytopnum, the floor paybottomnum and their texts. A null reply, bad JSON or any other code
 * leaves the defaults 150000 and 5000 with fixed texts. The bounds are then merged with the card's
 * tradeCode and tradeNo and shown in yuan.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Handler;
import android.os.Message;

import com.welbera.payelectricitycard.util.RegexUtil;

import org.json.JSONException;
import org.json.JSONObject;

class UnifyPayElecForBluetoothActivity$13 extends Handler {
    final UnifyPayElecForBluetoothActivity activity;

    UnifyPayElecForBluetoothActivity$13(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity) {
        this.activity = unifyPayElecForBluetoothActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        if (message.what == 0) {
            String str = (String) message.obj;
            // Each successful path breaks out of this labelled block past the default assignments
            // at its end; reaching that end means the reply was null or its top level failed to
            // parse.
            parse:
            {
                if (str != null) {
                    try {
                        JSONObject jSONObject = new JSONObject(str);
                        String optString = jSONObject.getString("code");
                        jSONObject.getString("msg");
                        String optString2 = jSONObject.getString("data");
                        // Only code 0000 counts as success; any other code takes the default
                        // limits.
                        if (optString.equals("0000")) {
                            try {
                                JSONObject jSONObject2 = new JSONObject(optString2);
                                // A missing or non-numeric value makes parseDouble throw
                                // NumberFormatException, which falls back to the defaults below.
                                this.activity.reserveAmount1 = Double.parseDouble(jSONObject2.optString("paytopnum"));
                                this.activity.reserveText1 = jSONObject2.optString("paytop");
                                this.activity.reserveAmount2 = Double.parseDouble(jSONObject2.optString("paybottomnum"));
                                this.activity.reserveText2 = jSONObject2.optString("paybottom");
                                break parse;
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                this.activity.reserveAmount2 = 5000.0d;
                                this.activity.reserveAmount1 = 150000.0d;
                                this.activity.reserveText1 = "您最多可以购买的金额";
                            }
                        } else {
                            this.activity.reserveAmount2 = 5000.0d;
                            this.activity.reserveAmount1 = 150000.0d;
                            this.activity.reserveText1 = "您最多可以购买的金额";
                        }
                        // Reached from the non-success code and from the inner catch; the server's
                        // paybottom text survives only on the full success path, which has already
                        // broken out.
                        this.activity.reserveText2 = "根据阶梯电价扣除的超阶梯金额";
                        break parse;
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                // no usable response: fall back to the default limits
                this.activity.reserveAmount2 = 5000.0d;
                this.activity.reserveAmount1 = 150000.0d;
                this.activity.reserveText1 = "您最多可以购买的金额";
                this.activity.reserveText2 = "根据阶梯电价扣除的超阶梯金额";
            }
            // tradeCode and tradeNo must hold integer strings, or parseInt throws
            // NumberFormatException here.
            int parseInt = Integer.parseInt(this.activity.tradeCode);
            int parseInt2 = Integer.parseInt(this.activity.tradeNo);
            UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity = this.activity;
            double d2 = parseInt2;
            double d3 = this.activity.reserveAmount2;
            System.out.println("max:" + d2 + ":" + d3);
            // The floor is the larger of tradeNo and the server floor: tradeNo 3000 against the
            // default 5000 gives 5000.
            unifyPayElecForBluetoothActivity.minAmountLimit = Math.max(d2, d3);
            UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity2 = this.activity;
            double d4 = parseInt;
            double d5 = this.activity.reserveAmount1;
            System.out.println("min:" + d4 + ":" + d5);
            // The cap is the smaller of tradeCode and the server cap: tradeCode 200000 against the
            // default 150000 gives 150000.
            unifyPayElecForBluetoothActivity2.maxAmountLimit = Math.min(d4, d5);
            // Amounts are in fen, so dividing by 100 shows yuan: a floor of 5000 displays as
            // 50.0元. hintText gets the floor and inputHintText the cap.
            this.activity.hintText.setText((this.activity.minAmountLimit / 100.0d) + "元");
            this.activity.inputHintText.setText((this.activity.maxAmountLimit / 100.0d) + "元");
            // Stores the two-line cap and floor text in payResultMessage before
            // showPayResult(true) is called.
            this.activity.payResultMessage = RegexUtil.builder("购电上限：").append(this.activity.reserveText1).append("  \n").append("购电下限：").append(this.activity.reserveText2).toString();
            this.activity.showPayResult(true);
            // Swaps the input layout for the read layout, hides the back button and removes the
            // read button from the layout (8 is GONE).
            this.activity.inputLayout.setVisibility(4);
            this.activity.readLayout.setVisibility(0);
            this.activity.readLayout.setVisibility(0);
            this.activity.backButton.setVisibility(4);
            this.activity.readButton.setVisibility(8);
        }
        super.handleMessage(message);
    }
}
