/*
 * Holds the order number, merchant id and signature used to start a payment, as Strings with plain
 * accessors. Each is null until set, and none is validated or checked against the others.
 */
package com.welbera.payelectricitycard.entity;

/**
 *Describe:初始化支付类
 */

public class Umspay {
    private String umsOrderNo;//订单号
    private String umsMerId;//商户号
    private String umsSign;//签名
    
    public String getUmsOrderNo() {
        return this.umsOrderNo;
    }

    public void setUmsStatus(String umsStatus) {
    }

    public String getUmsMerId() {
        return this.umsMerId;
    }

    public void setUmsTime(String umsTime) {
    }

    public String getUmsSign() {
        return this.umsSign;
    }

    public void setUmsOrderNo(String umsOrderNo) {
        this.umsOrderNo = umsOrderNo;
    }

    public void setUmsMerId(String umsMerId) {
        this.umsMerId = umsMerId;
    }

    public void setUmsSign(String umsSign) {
        this.umsSign = umsSign;
    }

    public void setUmsRemark(String umsRemark) {
    }

}
