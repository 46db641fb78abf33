/*
 * Reports a purchase confirmation as twelve String fields on top of BaseResponse: card, customer,
 * address, org, amount, pay and write status, times, error text and order number. All are null
 * until set except errorMsg, which starts as "". A second set of getters reads the same fields
 * under code, message, encrypt-key and Ef names, so one setter can feed several getters.
 */
package com.welbera.payelectricitycard.entity;

/**
 * Response for 和包支付请求
 */
public class UnifyBuyElecConfirmResponse extends BaseResponse {

    public String getPayAmount() {
        return this.payAmount;
    }
    
    public String getPayStatus() {
        return this.payStatus;
    }
    
    public String getQueryTime() {
        return this.queryTime;
    }
    
    public String getCustName() {
        return this.custName;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getCustNo() {
        return this.custNo;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getElecAddr() {
        return this.elecAddr;
    }

    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    public String getOrgNo() {
        return this.orgNo;
    }
    
    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public void setElecAddr(String elecAddr) {
        this.elecAddr = elecAddr;
    }

    public String getCardNo() {
        return this.cardNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getWriteStatus() {
        return this.writeStatus;
    }

    public void setChannel(String channel) {}

    public String getPayTime() {
        return this.payTime;
    }

    public void setNotice(String notice) {}

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setWriteStatus(String writeStatus) {
        this.writeStatus = writeStatus;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setReserve(String reserve) {}

    private String cardNo;//卡号
    private String custNo;//用户号
    private String writeStatus;//写入状态
    private String custName;//用户名字
    private String elecAddr;//电力地址
    private String orgNo;//供电公司
    private String payAmount;
    private String payStatus;//付款状态
    private String payTime;//支付时间
    /**
     * Because of this default, getErrorMsg, getMsg and getMessage all return "" rather than null
     * when no error was stored.
     */
    private String errorMsg = "";//错误信息
    private String queryTime;//问询时间
    private String orderNo;//订单号

    /**
     * Returns orderNo, so setOrderNo controls what getCode reports.
     */
    public String getCode() {
        return orderNo;
    }

    public String getMsg() {
        return errorMsg;
    }

    public String getMessage() {
        return errorMsg;
    }

    /**
     * getEncryptKey1, getEncryptKey2 and getEncryptKey3 read cardNo, writeStatus and payTime in
     * that order.
     */
    public String getEncryptKey1() {
        return cardNo;
    }

    public String getEncryptKey2() {
        return writeStatus;
    }

    public String getEncryptKey3() {
        return payTime;
    }

    /**
     * getEf1Data to getEf5Data read payAmount, payStatus, queryTime and custName, custNo and
     * elecAddr, then orgNo. For example, setPayStatus("1") makes getEf2Data return "1".
     */
    public String getEf1Data() {
        return payAmount;
    }

    public String getEf2Data() {
        return payStatus;
    }

    public String getEf3Data1() {
        return queryTime;
    }

    public String getEf3Data2() {
        return custName;
    }

    public String getEf4Data1() {
        return custNo;
    }

    public String getEf4Data2() {
        return elecAddr;
    }

    public String getEf5Data() {
        return orgNo;
    }
}
