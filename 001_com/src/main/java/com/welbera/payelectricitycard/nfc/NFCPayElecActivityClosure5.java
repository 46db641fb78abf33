/*
 * Handler for the limits response. On what 0 it closes the progress dialog, parses a JSON envelope
 * with code, msg and data, and on code 0000 reads four fields from data into the activity. A null
 * response, a non-0000 code or any parse failure sets the same fallback amounts and labels. The
 * amounts are then clamped against the activity's address and receiptNo, shown divided by 100 with
 * a 元 suffix, and the result panel is revealed while the pay and cancel buttons are hidden.
 */
package com.welbera.payelectricitycard.nfc;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welbera.payelectricitycard.R;

import org.json.JSONException;
import org.json.JSONObject;

class NFCPayElecActivityClosure5 extends Handler {
    final NFCPayElecActivity activity;

    NFCPayElecActivityClosure5(NFCPayElecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
            }
            String strResult = (String) msg.obj;
            if (strResult != null) {
                try {
                    // A missing code, msg or data field throws JSONException, which sends control
                    // to the outer fallback.
                    JSONObject root = new JSONObject(strResult);
                    String resultCode = root.getString("code");
                    // required field, throws when missing
                    root.getString("msg");
                    String resultData = root.getString("data");
                    if (resultCode.equals("0000")) {
                        try {
                            // Here data must itself be a JSON object string; a failure falls to
                            // the inner catch, which sets the same fallback.
                            JSONObject jo = new JSONObject(resultData);
                            // Double.parseDouble on an empty optString throws
                            // NumberFormatException, which the inner catch block handles.
                            this.activity.pendingAmount = Double.parseDouble(jo
                                    .optString("paytopnum"));
                            this.activity.lastBatchNo = jo.optString("paytop");
                            this.activity.settledAmount = Double.parseDouble(jo
                                    .optString("paybottomnum"));
                            this.activity.lastOrderNo = jo.optString("paybottom");
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            // Fallback amounts are in the same units that are later divided by
                            // 100, so 5000 and 150000 appear on screen as 50.0 and 1500.0.
                            this.activity.settledAmount = 5000.0D;
                            this.activity.pendingAmount = 150000.0D;
                            this.activity.lastBatchNo = "您最多可以购买的金额";
                            this.activity.lastOrderNo = "根据阶梯电价扣除的超阶梯金额";
                        }
                    } else {
                        this.activity.settledAmount = 5000.0D;
                        this.activity.pendingAmount = 150000.0D;
                        this.activity.lastBatchNo = "您最多可以购买的金额";
                        this.activity.lastOrderNo = "根据阶梯电价扣除的超阶梯金额";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.activity.settledAmount = 5000.0D;
                    this.activity.pendingAmount = 150000.0D;
                    this.activity.lastBatchNo = "您最多可以购买的金额";
                    this.activity.lastOrderNo = "根据阶梯电价扣除的超阶梯金额";
                }
            } else {
                this.activity.settledAmount = 5000.0D;
                this.activity.pendingAmount = 150000.0D;
                this.activity.lastBatchNo = "您最多可以购买的金额";
                this.activity.lastOrderNo = "根据阶梯电价扣除的超阶梯金额";
            }
            // Both values are parsed as integers; a non-numeric value throws
            // NumberFormatException, which nothing in this handler catches.
            int minSettlement = Integer.parseInt(this.activity.address);
            int minRecharge = Integer.parseInt(this.activity.receiptNo);
            System.out.println("max:" + (double) minRecharge + ":" + this.activity.settledAmount);
            // The lower limit is the larger of receiptNo and settledAmount; e.g. receiptNo 1000
            // with settledAmount 5000 gives minLimit 5000, shown as 50.0元.
            this.activity.minLimit = Math.max(minRecharge, this.activity.settledAmount);
            System.out.println("min:" + (double) minSettlement + ":" + this.activity.pendingAmount);
            // The upper limit is the smaller of address and pendingAmount; e.g. address 200000
            // with pendingAmount 150000 gives maxLimit 150000, shown as 1500.0元.
            this.activity.maxLimit = Math.min(minSettlement, this.activity.pendingAmount);

            this.activity.detailLabelB.setText(this.activity.minLimit / 100.0 + "元");
            this.activity.detailLabelA.setText(this.activity.maxLimit / 100.0 + "元");
            // The tip joins lastBatchNo and lastOrderNo, which hold either the server's paytop and
            // paybottom texts or the fallback labels.
            this.activity.tipMessage = ("购电上限：" + this.activity.lastBatchNo + "  \n购电下限：" + this.activity.lastOrderNo);

            NFCPayElecActivity.showTip(this.activity, true);

            this.activity.resultPanel.setVisibility(View.VISIBLE);
            this.activity.statusIcon.setImageResource(R.drawable.pic_gx);
            this.activity.infoPanel.setVisibility(View.VISIBLE);
            this.activity.payButton.setVisibility(View.INVISIBLE);
            this.activity.cancelButton.setVisibility(View.INVISIBLE);
        }
        // This runs for every message, including those whose what is not 0.
        super.handleMessage(msg);
    }
}
