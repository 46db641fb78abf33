/*
 * Holds an application's key, id and secret as Strings with no validation; all three start as
 * null.
 */
package com.welbera.payelectricitycard.entity;

/**
 *Describe:系统应用信息
 *
 */

public class AppInfo {
    /**
     * appKey and appId are public, so callers can read or overwrite them without going through the
     * accessors.
     */
    public String appKey;
    public String appId;
    private String appSecret;


    public String getAppSecret() {
        return appSecret;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setAppId(String mAppId) {
        this.appId = mAppId;
    }
}
