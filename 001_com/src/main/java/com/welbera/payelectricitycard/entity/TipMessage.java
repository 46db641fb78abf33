/*
 * Holds a tip's code, text and level as Strings that each default to "".
 */
package com.welbera.payelectricitycard.entity;

/**
 *Describe:首页提示信息
 */

public class TipMessage {
    private String tipCode="";
    private String tipText="";
    private String tipLevel="";//信息级别



    public void setTipIcon(String tipIcon) {
    }

    public String getTipCode() {
        return tipCode;
    }

    public void setTipCode(String tipCode) {
        this.tipCode = tipCode;
    }

    public String getTipText() {
        return tipText;
    }

    /**
     * The only method that writes tipText, even though its name does not match getTipText.
     */
    public void setTipTextValue(String tipText) {
        this.tipText = tipText;
    }

    public String getTipLevel() {
        return tipLevel;
    }

    public void setTipLevel(String tipLevel) {
        this.tipLevel = tipLevel;
    }
}
