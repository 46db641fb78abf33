/*
 * Describes one service branch as fourteen String fields covering its location, contact details,
 * opening hours, coordinates and business scope. It is Serializable, and because every field is a
 * String the whole object serializes without extra handling. Every field has a setter, but only
 * nine have getters. cityCode, channelNo, payType, symbolBuilding and updateTime come back out
 * only through toString.
 */
package com.welbera.payelectricitycard.entity;

import java.io.Serializable;

/**
 * 新发卡方式查营业周边网点信息
 */
public class BranchSiteInfo implements Serializable {
    private String cityCode;//地址编号
    private String channelNo;//渠道号
    private String branchName;//网点名称
    private String branchAddr;//网点地址
    private String branchType;//网点类型
    private String payType;//支付方式
    private String branchTel;//联系电话
    private String officeHours;//营业时间
    /**
     * Longitude is kept as text, so any numeric use needs the caller to parse it and to handle
     * null or non-numeric values. Nothing here checks its range.
     */
    private String posX;//经度
    /**
     * Latitude follows the same rule as posX. The two are set independently, so one can be present
     * while the other is still null.
     */
    private String posY;//纬度
    private String symbolBuilding;//标志性建筑物
    private String updateTime;//更新时间
    private String businessContent;//业务内容
    private String cityName;//城市名称

    public String getBranchType() {
        return branchType;
    }

    public void setBranchType(String branchType) {
        this.branchType = branchType;
    }

    public String getBranchAddr() {
        return branchAddr;
    }

    public void setBranchAddr(String branchAddr) {
        this.branchAddr = branchAddr;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getBranchTel() {
        return branchTel;
    }

    public void setBranchTel(String branchTel) {
        this.branchTel = branchTel;
    }

    public String getBusinessContent() {
        return businessContent;
    }

    public void setBusinessContent(String businessContent) {
        this.businessContent = businessContent;
    }

    public String getCityName() {
        return cityName;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getOfficeHours() {
        return officeHours;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPosX() {
        return posX;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getPosY() {
        return posY;
    }

    public void setOfficeHours(String officeHours) {
        this.officeHours = officeHours;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPosX(String posX) {
        this.posX = posX;
    }

    public void setPosY(String posY) {
        this.posY = posY;
    }

    public void setSymbolBuilding(String symbolBuilding) {
        this.symbolBuilding = symbolBuilding;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Builds a one-line dump of all fourteen fields for logging. String concatenation prints unset
     * fields as the text null, so a branch whose posX was never set shows posX=null.
     */
    @Override
    public String toString() {
        return "BranchSiteInfo [citycode=" + cityCode + ", channelNo=" + channelNo + ", branchName=" + branchName + ", branchAddr=" + branchAddr + ", barnchType=" + branchType + ", payType=" + payType + ", branchTel=" + branchTel + ", officeHours=" + officeHours + ", posX=" + posX + ", posY=" + posY + ", symbolBudiing=" + symbolBuilding + ", updateTime=" + updateTime + ", businessContent=" + businessContent + ", cityName=" + cityName + "]";
    }
}
