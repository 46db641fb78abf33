package com.welbera.payelectricitycard.entity;

/**
 * Base Response for all transactions
 */
public class BaseResponse {

    /**
     * Only the response code is stored; the setters for sign data, trade description and message
     * drop their values.
     */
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
}
