/*
 * Carries the result of a card-write request as twelve String fields about a card, its customer, a
 * payment and a write attempt, on top of the inherited transaction fields. Each field is null
 * until its setter runs. Besides each field's own getter, two more getters read every field under
 * other names, so each of the twelve fields is reachable through exactly three getters. Only the
 * plain setters write the fields, so the alias getters change whenever those setters run.
 */
package com.welbera.payelectricitycard.entity;

public class UnifyAddWriteCardResponse extends BaseResponse {

    public String getWriteStatus() {
        return this.writeStatus;
    }

    public String getWriteTime() {
        return this.writeTime;
    }

    public String getCustName() {
        return this.custName;
    }

    public String getCustNo() {
        return this.custNo;
    }

    public void setWriteStatus(String writeStatus) {
        this.writeStatus = writeStatus;
    }

    public String getElecAddr() {
        return this.elecAddr;
    }

    public void setWriteTime(String writeTime) {
        this.writeTime = writeTime;
    }

    public String getOrgNo() {
        return this.orgNo;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getPayAmount() {
        return this.payAmount;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public String getCardNo() {
        return this.cardNo;
    }

    public void setElecAddr(String elecAddr) {
        this.elecAddr = elecAddr;
    }

    public String getCardType() {
        return this.cardType;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getPayTime() {
        return this.payTime;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemarkNote(String remarkNote) {
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setExtraInfo(String extraInfo) {
    }

    private String cardNo;//卡号
    private String cardType;//卡类型
    private String custNo;//用户号
    private String writeStatus;//写入状态
    private String custName;//用户名称
    private String elecAddr;//电力地址
    private String orgNo;//供电公司
    private String payAmount;//支付量
    private String payTime;
    private String remark;//备注
    private String writeTime;
    private String orderNo;

    /**
     * getReturnCode and getResultCode both read cardNo, and getReturnMsg and getResultMsg both
     * read cardType. So for getResultCode to return "00" a caller must call setCardNo("00"), which
     * also changes getCardNo.
     */
    public String getReturnCode() {
        return cardNo;
    }

    public String getReturnMsg() {
        return cardType;
    }

    /**
     * The three getEncryptKey getters read payTime, remark and orderNo in that order.
     * getCardAuthData, getWriteData1 and getWriteData2 read the same three fields.
     */
    public String getEncryptKey1() {
        return payTime;
    }

    public String getEncryptKey2() {
        return remark;
    }

    public String getEncryptKey3() {
        return orderNo;
    }

    /**
     * getFile1 through getFile5 read writeStatus, writeTime, custName and custNo, elecAddr and
     * orgNo, then payAmount. The getWriteFile getters below mirror them field for field.
     */
    public String getFile1() {
        return writeStatus;
    }

    public String getFile2() {
        return writeTime;
    }

    public String getFile3First() {
        return custName;
    }

    public String getFile3Second() {
        return custNo;
    }

    public String getFile4First() {
        return elecAddr;
    }

    public String getFile4Second() {
        return orgNo;
    }

    public String getFile5() {
        return payAmount;
    }

    /**
     * Reads the same field as getReturnCode, so the two always return the same value.
     */
    public String getResultCode() {
        return cardNo;
    }

    public String getResultMsg() {
        return cardType;
    }

    public String getCardAuthData() {
        return payTime;
    }

    public String getWriteData1() {
        return remark;
    }

    public String getWriteData2() {
        return orderNo;
    }

    public String getWriteFile1Data() {
        return writeStatus;
    }

    public String getWriteFile2Data() {
        return writeTime;
    }

    public String getWriteFile3Data1() {
        return custName;
    }

    public String getWriteFile3Data2() {
        return custNo;
    }

    public String getWriteFile4Data1() {
        return elecAddr;
    }

    public String getWriteFile4Data2() {
        return orgNo;
    }

    public String getWriteFile5Data() {
        return payAmount;
    }
}
