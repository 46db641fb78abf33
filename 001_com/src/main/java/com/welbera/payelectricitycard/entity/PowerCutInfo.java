/*
 * Describes one power-cut notice by area, start and end time, reason and remark, all as Strings.
 * It is Serializable, and every field is null until its setter runs.
 */
package com.welbera.payelectricitycard.entity;

import java.io.Serializable;

/**
 * 是查停电信息
 */

public class PowerCutInfo implements Serializable{
    private String cutArea;
    /**
     * Start and end are plain text with no parsing, so nothing guarantees that endTime follows
     * startTime or that either is a valid time.
     */
    private String startTime;
    private String endTime;
    private String reason;
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCutArea() {
        return cutArea;
    }

    public void setCutArea(String cutArea) {
        this.cutArea = cutArea;
    }
}
