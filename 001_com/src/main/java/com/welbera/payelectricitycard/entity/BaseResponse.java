/*
 * Supplies the transaction fields that every response subclass inherits: a response code,
 * transaction type, date-time, trace number and a reserve string. Each is a plain String that
 * stays null until set. Subclasses add their own payload fields on top, so code that handles any
 * response can read these through a BaseResponse reference.
 */
package com.welbera.payelectricitycard.entity;

/**
 * Base Response for all transactions
 */
public class BaseResponse {

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
    public String getResponseCode() {
        return responseCode;
    }

    public void setSignData(String signData) {
    }

    public void setTradeDesc(String tradeDesc) {
    }

    public void setRespMsg(String respMsg) {
    }

    private String responseCode;

    private String tranType;
    private String tranDateTime;
    private String tranTraceNo;
    private String frontReserve;

    public String getTranType() {
        return tranType;
    }
    public void setTranType(String tranType) {
        this.tranType = tranType;
    }
    public String getTranDateTime() {
        return tranDateTime;
    }
    public void setTranDateTime(String tranDateTime) {
        this.tranDateTime = tranDateTime;
    }
    public String getTranTraceNo() {
        return tranTraceNo;
    }
    public void setTranTraceNo(String tranTraceNo) {
        this.tranTraceNo = tranTraceNo;
    }
    /**
     * Reads the same field as getTranTraceNo, so setTranTraceNo feeds both getters.
     */
    public String getTraceNo() {
        return tranTraceNo;
    }
    public String getFrontReserve() {
        return frontReserve;
    }
    public void setFrontReserve(String frontReserve) {
        this.frontReserve = frontReserve;
    }
}
