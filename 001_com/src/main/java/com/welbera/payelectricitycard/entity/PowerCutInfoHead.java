/*
 * Wraps a power-cut query result: a code, its message, a date-time string and a raw list of
 * entries.
 */
package com.welbera.payelectricitycard.entity;

import java.util.ArrayList;

/**
 *Describe:查停电信息头
 */

public class PowerCutInfoHead {
    public void setCutInfos(ArrayList cutInfos) {
        this.cutInfos = cutInfos;
    }

    public ArrayList getCutInfos() {
        return cutInfos;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getResultMsg() {
        return resultMsg;
    }
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }
    private String resultCode;
    private String resultMsg;
    private String dateTime;
    /**
     * A raw list holding Objects, so readers must cast each element. setCutInfos swaps in the
     * given reference, and a null argument makes getCutInfos return null.
     */
    private ArrayList cutInfos=new ArrayList();
}
