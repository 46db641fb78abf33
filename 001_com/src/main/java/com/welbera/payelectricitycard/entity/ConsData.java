/*
 * Holds one bindable consNo record: its holder, address, org, province, area, default flag, type
 * and a pay-only marker, each as a String. Every field starts as an empty string, so getters
 * return "" rather than null unless a setter is given null. mobileNo and bindTime have no
 * accessors and show up only in toString.
 */
package com.welbera.payelectricitycard.entity;

/**
 * 该类中定义的是可以绑定和解绑的户号相关信息
 *
 *
 */

public class ConsData {
    
    /**
     * The empty-string defaults let callers compare or concatenate without null checks; for
     * example, on a fresh instance getConsNo().isEmpty() is true.
     */
    private String consNo      = "";//户号
    private String mobileNo    = "";//手机号
    private String consName    = "";//户名
    private String elecAddr    = "";//用电地址
    private String orgNo       = "";//供电公司代码
    private String provinceNo  = "";//省份代码
    private String areaCode    = "";//地区代码
    private String defaultFlag = "";//默认标志
    private String bindTime    = "";//绑定时间
    private String consType    = "";//户号类型
    private String orgName     = "";//供电公司名称

    public String getAreaCode() {
        return this.areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getConsName() {
        return this.consName;
    }

    public void setConsName(String consName) {
        this.consName = consName;
    }

    public String getConsNo() {
        return this.consNo;
    }

    public void setConsNo(String consNo) {
        this.consNo = consNo;
    }

    public String getConsType() {
        return this.consType;
    }

    public void setConsType(String consType) {
        this.consType = consType;
    }

    public String getDefaultFlag() {
        return this.defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getElecAddr() {
        return this.elecAddr;
    }

    public void setElecAddr(String elecAddr) {
        this.elecAddr = elecAddr;
    }

    public String getOrgName() {
        return this.orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgNo() {
        return this.orgNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getProvinceNo() {
        return this.provinceNo;
    }

    public void setProvinceNo(String provinceNo) {
        this.provinceNo = provinceNo;
    }
    
    /**
     * Dumps every field except onlyPay, which is declared after this method and is not part of the
     * output.
     */
    @Override
    public String toString() {
        return "ConsData [consNo=" + consNo + ", mobileNo=" + mobileNo + ", consName=" + consName + ", elecAddr="
                + elecAddr + ", orgNo=" + orgNo + ", provinceNo=" + provinceNo + ", areaCode=" + areaCode
                + ", defaultFlag=" + defaultFlag + ", bindTime=" + bindTime + ", consType=" + consType + ", orgName="
                + orgName + "]";
    }
    

    /**
     * A second reader of elecAddr that returns the same value as getElecAddr, so setElecAddr
     * changes both.
     */
    public String getAddress() {
        return elecAddr;
    }

    public String getOnlyPay() {
        return onlyPay;
    }

    public void setOnlyPay(String onlyPay) {
        this.onlyPay = onlyPay;
    }

    /**
     * Stored as free text. The class never checks for "Y" itself, so interpreting the flag is left
     * to callers.
     */
    private String onlyPay     = "";//仅缴费(Y)
}
