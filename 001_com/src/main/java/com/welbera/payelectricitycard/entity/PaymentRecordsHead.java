/*
 * Groups payment entries under a head code. The list starts empty, and getRecords returns the live
 * list, so callers that add to it change this holder.
 */
package com.welbera.payelectricitycard.entity;

import java.util.ArrayList;

/**
 *Describe:包含写卡支付记录
 */

public class PaymentRecordsHead {
    private ArrayList<PaymentRecords> records=new ArrayList<PaymentRecords>();
    private String headCode;

    /**
     * Stores the passed list itself; a null argument leaves getRecords returning null.
     */
    public void setRecords(ArrayList<PaymentRecords> records) {
        this.records = records;
    }

    public ArrayList<PaymentRecords> getRecords() {
        return records;
    }

    public void setHeadCode(String headCode) {
        this.headCode = headCode;
    }

    public String getHeadCode() {
        return headCode;
    }

    public void setHeadMsg(String headMsg) {
    }

    public void setHeadDesc(String headDesc) {
    }

}
