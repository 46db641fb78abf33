/*
 * Holds one card-write payment entry: when it was paid, the pay order number, the amount and a
 * status. All four are Strings that stay null until set.
 */
package com.welbera.payelectricitycard.entity;

/**
 *Describe:写卡支付记录
 */

public class PaymentRecords {
    private String payTime;
    private String payOrderNo;
    /**
     * The amount is text, not a number, so sums or comparisons need parsing by the caller. Nothing
     * here rejects empty or malformed values.
     */
    private String payAmount;
    private String payStatus;




    public void setRecordNo(String recordNo) {
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
    public String getPayOrderNo() {
        return payOrderNo;
    }

    public void setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setRecordAmount(String recordAmount) {
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setRecordType(String recordType) {
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setRecordRemark(String recordRemark) {
    }
}
