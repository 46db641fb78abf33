/*
 * Holds a payment result as four Strings: umsCode, umsMessage, respCode and liqDate, each null
 * until its setter runs.
 */
package com.welbera.payelectricitycard.entity;

/**
 *Describe:支付相关头部信息
 */

public class UmsResult {
    private String umsCode;
    private String umsMessage;



    public void setUmsCode(String umsCode) {
        this.umsCode = umsCode;
    }

    public String getUmsCode() {
        return umsCode;
    }

    public String getUmsMessage() {
        return umsMessage;
    }

    public void setUmsStatus(String umsStatus) {
    }

    public void setUmsData(String umsData) {
    }

    public void setUmsMessage(String umsMessage) {
        this.umsMessage = umsMessage;
    }

    /**
     * respCode is kept apart from umsCode, so setting one does not change the other, and callers
     * must read whichever one was filled.
     */
    private String respCode;
    private String liqDate;

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setLiqDate(String liqDate) {
        this.liqDate = liqDate;
    }

    public String getLiqDate() {
        return liqDate;
    }

    public void setMerOrderId(String merOrderId) {
    }

    public void setRefId(String refId) {
    }
}
