/*
 * Carries a server status code and message. Both start as "", so the getters return an empty
 * string rather than null until set.
 */
package com.welbera.payelectricitycard.entity;

/**
 *Describe:服务器状态信息
 */

public class ServerStatusMessage {
    private String statusCode="";
    private String statusMessage="";

    public ServerStatusMessage(){
        super();
    }
    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
