/*
 * Carries one area code and area name pair through plain accessors. Both stay null until their
 * setters run, and neither value is checked for format or emptiness.
 */
package com.welbera.payelectricitycard.entity;

import java.util.ArrayList;

/**
 *Describe:供电公司头包含多个网点信息
 */

public class AreaInfoHead {
    public String getAreaCode() {
        return areaCode;
    }

    private String areaCode;
    private String areaName;
    private ArrayList<String> areas=new ArrayList<String>();

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
