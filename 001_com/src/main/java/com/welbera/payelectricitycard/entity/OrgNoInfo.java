/*
 * Holds one org record as four Strings: name, code, parent code and level, each null until set.
 */
package com.welbera.payelectricitycard.entity;

/**
 *Describe:供电公司信息
 */

public class OrgNoInfo {
    private String orgName;//供电公司名称
    private String orgCode;//供电公司编号
    private String parentOrgNo;//供电公司父编号
    /**
     * The level is text, so comparing levels as Strings orders them character by character unless
     * the caller parses them; for example, "10" sorts before "9".
     */
    private String orgLevel;//供电公司层次




    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getParentOrgNo() {
        return parentOrgNo;
    }

    public void setParentOrgNo(String parentOrgNo) {
        this.parentOrgNo = parentOrgNo;
    }

    public String getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(String orgLevel) {
        this.orgLevel = orgLevel;
    }
}
