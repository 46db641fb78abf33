/*
 * Wraps a branch-site query result: a result code, its message and a raw list of site entries.
 */
package com.welbera.payelectricitycard.entity;

import java.util.ArrayList;

/**
 * 查营业网点头部信息
 */

public class BranchSiteInfoHead {
    public void setBranchSites(ArrayList branchSites) {
        this.branchSites = branchSites;
    }

    public ArrayList getBranchSites() {
        return branchSites;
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

    private String resultCode;//返回码
    private String resultMsg;//返回码描述
    /**
     * Raw ArrayList, so elements come back as Object and callers must cast them. setBranchSites
     * stores the given reference, so passing null replaces this empty default.
     */
    private ArrayList branchSites=new ArrayList();//返回信息
}
