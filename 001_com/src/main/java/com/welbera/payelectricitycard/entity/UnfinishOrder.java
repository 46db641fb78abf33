/*
 * Holds one unfinished order as a large set of String fields covering order, payment, merchant and
 * card-write state, and is Serializable. Most fields are null until set, but orderCardType starts
 * as "" and overdue, payTag and paySuccessTag start as "0". Accessors are uneven: many fields have
 * only a setter, and several have neither and appear only in toString. Three extra getters read
 * existing fields under other names: getCardType, getExpiredFlag and getOrderNo.
 */
package com.welbera.payelectricitycard.entity;

import java.io.Serializable;

/**
 *
 * 未完成的订单
 *
 */

public class UnfinishOrder implements Serializable{
    /**
     * transType has no getter, so its value is visible outward only through toString.
     */
    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * isCharge, isEnd and isTimeOut have no default, so their getters return null on a fresh
     * order, unlike overdue, which starts at "0".
     */
    public String getIsCharge() {
        return this.isCharge;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getIsEnd() {
        return this.isEnd;
    }

    public void setBankAcctDate(String bankAcctDate) {
        this.bankAcctDate = bankAcctDate;
    }

    public String getIsTimeOut() {
        return this.isTimeOut;
    }

    public void setCardSerialNo(String cardSerialNo) {
        this.cardSerialNo = cardSerialNo;
    }

    /**
     * orderId and payOrderNo are separate fields. getOrderNo reads payOrderNo, not orderId, so
     * setting orderId alone leaves getOrderNo returning null.
     */
    private String orderId;//订单号
    private String orderCons;//用户户号
    /**
     * orderName, orderCardIdenty, orderStatus, orderUmpayStatus, orderUmpayServerStatus,
     * orderElecStatus, orderPayTime and orderWriteCardStatus have no accessors in this class, so
     * they keep null and appear only in toString.
     */
    private String orderName;//用户名字
    /**
     * Starts as "", so getOrderCardType and getCardType return an empty string rather than null
     * for an order whose type was never set.
     */
    private String orderCardType = "";//发卡类型
    private String orderCardIdenty;//卡身份
    private String orderPayMoney;//支付金额
    private String orderStatus;//订单状态
    private String orderUmpayStatus;
    private String orderUmpayServerStatus;
    private String orderElecStatus;
    private String orderPayTime;
    private String orderLiqDate;
    private String orderWriteCardStatus;
    /**
     * overdue, payTag and paySuccessTag default to "0". Only overdue can be changed, through
     * setOverdue, and it is read back through getExpiredFlag, so a new order reports "0" there.
     * payTag and paySuccessTag have no accessors and stay "0".
     */
    private String overdue = "0";//是否过期
    private String payTag = "0";//支付标志
    private String paySuccessTag = "0";//订单支付成功标志

    public String getOrderCardType() {
        return this.orderCardType;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getOrderDate() {
        return this.orderDate;
    }

    public void setIsCharge(String isCharge) {
        this.isCharge = isCharge;
    }

    public String getOrderLiqDate() {
        return this.orderLiqDate;
    }

    public void setIsEnd(String isEnd) {
        this.isEnd = isEnd;
    }

    public String getOrderPayMoney() {
        return this.orderPayMoney;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setIsTimeOut(String isTimeOut) {
        this.isTimeOut = isTimeOut;
    }

    public String getOrderTime() {
        return this.orderTime;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPayChannel() {
        return this.payChannel;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getPayOrderNo() {
        return this.payOrderNo;
    }

    public void setMerOrderId(String merOrderId) {
        this.merOrderId = merOrderId;
    }

    public String getUserType() {
        return this.userType;
    }

    public void setMerSign(String merSign) {
        this.merSign = merSign;
    }

    public void setMerTermId(String merTermId) {
        this.merTermId = merTermId;
    }

    public void setMerTermType(String merTermType) {
        this.merTermType = merTermType;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public void setOrderCons(String orderCons) {
        this.orderCons = orderCons;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setOrderLiqDate(String orderLiqDate) {
        this.orderLiqDate = orderLiqDate;
    }

    public void setOrderPayMoney(String orderPayMoney) {
        this.orderPayMoney = orderPayMoney;
    }

    /**
     * Concatenates every field into one line. Unset fields print as null and defaulted ones as
     * their default; for example, a fresh order shows overdue=0 and orderCardType= with nothing
     * after the equals sign.
     */
    @Override
    public String toString() {
        return "UnfinishOrder [orderid=" + orderId + ", orderCons=" + orderCons + ", orderName=" + orderName
                + ", orderCardType=" 
                + orderCardType + ", orderCardIdenty=" + orderCardIdenty + ", orderPayMoney=" + orderPayMoney
                + ", orderStatus=" + orderStatus + ", orderUmpayStatus=" + orderUmpayStatus + ", orderUmpayServerStatus="
                + orderUmpayServerStatus + ", orderElecStatus=" + orderElecStatus + ", orderPayTime=" + orderPayTime
                + ", orderLiqDate=" + orderLiqDate + ", orderWriteCardStatus=" + orderWriteCardStatus + ", overdue="
                + overdue + ", payTag=" + payTag 
                + ", paySuccessTag="
                + paySuccessTag
                + ", areaCode=" + areaCode + ", cardSerialNo=" + cardSerialNo + ", chrCode=" + chrCode + ", effectiveTime="
                + effectiveTime + ", isCharge=" + isCharge + ", isEnd=" + isEnd + ", isPay=" + isPay + ", isTimeOut="
                + isTimeOut + ", loginName=" + loginName + ", merId=" + merId + ", merOrderId=" + merOrderId + ", merSign="
                + merSign + ", merTermId=" + merTermId + ", merTermType=" + merTermType + ", meterID=" + meterId
                + ", orderDate=" + orderDate + ", orderDesc=" + orderDesc + ", ordertime=" + orderTime + ", orgNo="
                + orgNo + ", payOrderNo=" + payOrderNo + ", transId=" + transId + ", transType=" + transType
                + ", userName=" + userName + ", userType=" + userType + ", bankAcctDate=" + bankAcctDate + ", payChannel="
                + payChannel + "]";
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    /**
     * Of the fields from here down, only payChannel, isCharge, isEnd, isTimeOut, orderDate,
     * orderTime, payOrderNo and userType have getters. chrCode has no accessor at all, and the
     * rest can be written but are read back only through toString.
     */
    private String bankAcctDate;
    private String payChannel;
    private String areaCode;
    private String cardSerialNo;
    private String chrCode;
    private String effectiveTime; //有效时间
    private String isCharge;
    private String isEnd;
    private String isPay;
    private String isTimeOut;
    private String loginName;
    private String merId;//商户号
    private String merOrderId;
    private String merSign;
    private String merTermId;
    private String merTermType;
    private String meterId;//计量点号
    private String orderDate;
    private String orderDesc;
    private String orderTime;
    private String orgNo;//供电公司
    private String payOrderNo;
    private String transId;
    private String transType;//交易类型
    private String userName;
    private String userType;

    public void setOrderCardType(String orderCardType) {
        this.orderCardType = orderCardType;
    }

    public void setOverdue(String overdue) {
        this.overdue = overdue;
    }

    /**
     * A second reader of orderCardType that returns the same value as getOrderCardType.
     */
    public String getCardType() {
        return orderCardType;
    }

    /**
     * Returns overdue under another name; it stays "0" unless setOverdue stored something else.
     */
    public String getExpiredFlag() {
        return overdue;
    }

    /**
     * Delegates to getPayOrderNo, so anything that changes that getter's result changes this one
     * too.
     */
    public String getOrderNo() {
        return getPayOrderNo();
    }
}
