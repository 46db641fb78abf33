/*
 * Adds a pay amount and a pay order number, both Strings that are null until set, to the
 * transaction fields inherited from BaseResponse.
 */
package com.welbera.payelectricitycard.entity;

/**
 * Response for 和包支付请求
 */
public class UnifyBuyAmtConfirmResponse extends BaseResponse {

    public String getPayAmount() {
        return this.payAmount;
    }

    public String getPayOrderNo() {
        return this.payOrderNo;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
    }

    private String payAmount;//支付量
    private String payOrderNo;//订单号

}
