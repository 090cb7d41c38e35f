/*
 * Mutable bean holding a uuid, a delay value, and host address and agent strings, with only
 * getters and setters.
 */
package com.inet.xportal.module.web.model;

public class CaptchaPolicy {

    private String uuid;
    /**
     * delayTime starts at 2000 and keeps that value unless setDelayTime replaces it. The strings
     * start null.
     */
    private long delayTime = 2000L;
    private String hostAddress;
    private String hostAgent;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getHostAgent() {
        return hostAgent;
    }

    public void setHostAgent(String hostAgent) {
        this.hostAgent = hostAgent;
    }

}
