/*
 * Pairs a web context and a platform with a visit count. The getters and setters only store and
 * return their values, with no validation and no default other than a zero count.
 */
package com.inet.xportal.analysis.web.model;

/**
 * Visit count of one platform in one web context (a grouped row when read back).
 */
public class PlatformStatiticsModel {

    private String uuid;

    private String webContext;

    private String platform;

    /**
     * Stays 0 until set. As a long, it can hold counts beyond the int range.
     */
    private long count;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getWebContext() {
        return webContext;
    }

    public void setWebContext(String webContext) {
        this.webContext = webContext;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
