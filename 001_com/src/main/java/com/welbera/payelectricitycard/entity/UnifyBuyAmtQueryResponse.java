/*
 * Reports the result of a purchase query as twelve String fields on top of BaseResponse's
 * transaction fields. They cover the card, customer, address, org, amount, pay and write status,
 * times, error text and order number. Every field is null until set except errorMsg, which starts
 * as "". Three extra getters read existing data under other names.
 */
package com.welbera.payelectricitycard.entity;

public class UnifyBuyAmtQueryResponse extends BaseResponse {

    public String getPayAmount() {
        return this.payAmount;
    }

    public String getQueryTime() {
        return this.queryTime;
    }

    public String getWriteStatus() {
        return this.writeStatus;
    }

    public String getCustNo() {
        return this.custNo;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getOrgNo() {
        return this.orgNo;
    }

    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    public String getElecAddr() {
        return this.elecAddr;
    }

    public void setWriteStatus(String writeStatus) {
        this.writeStatus = writeStatus;
    }

    public String getPayStatus() {
        return this.payStatus;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public String getCardNo() {
        return this.cardNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getPayTime() {
        return this.payTime;
    }

    public void setElecAddr(String elecAddr) {
        this.elecAddr = elecAddr;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCustName() {
        return this.custName;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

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
     * Defaulting to "" lets getErrorMsg be checked with isEmpty() without a null guard when no
     * error was set.
     */
    private String errorMsg = "";//错误信息
    private String queryTime;//问询时间
    private String orderNo;//订单号

    /**
     * Returns orgNo, so setOrgNo, not setPayAmount, controls what getAmount reports.
     */
    public String getAmount() {
        return orgNo;
    }

    /**
     * Returns payTime, the same value as getPayTime.
     */
    public String getRecordInfo() {
        return payTime;
    }

    /**
     * Reads the inherited tranTraceNo through getTranTraceNo, so it reports whatever
     * setTranTraceNo stored on the base class.
     */
    public String getPayOrderSeq() {
        return getTranTraceNo();
    }
}
