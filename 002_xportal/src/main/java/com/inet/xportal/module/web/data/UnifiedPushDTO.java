/*
 * Plain holder for four strings, namely cloud domain, firm context, webchat and push server, with
 * getters and setters that perform no checks, so each field stays null until it is set.
 */
package com.inet.xportal.module.web.data;

public class UnifiedPushDTO {
    private String cloudDomain;
    private String firmContext;
    private String webchat;
    private String pushserver;
    public String getCloudDomain() {
        return cloudDomain;
    }
    public void setCloudDomain(String cloudDomain) {
        this.cloudDomain = cloudDomain;
    }
    public String getFirmContext() {
        return firmContext;
    }
    public void setFirmContext(String firmContext) {
        this.firmContext = firmContext;
    }
    public String getWebchat() {
        return webchat;
    }
    public void setWebchat(String webchat) {
        this.webchat = webchat;
    }
    public String getPushserver() {
        return pushserver;
    }
    public void setPushserver(String pushserver) {
        this.pushserver = pushserver;
    }
    
    
}
