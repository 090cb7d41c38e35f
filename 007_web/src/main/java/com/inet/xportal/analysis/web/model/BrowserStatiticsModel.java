/*
 * Plain bean of four fields with getters and setters and no logic; the strings start null and the
 * count starts at 0 until they are set.
 */
package com.inet.xportal.analysis.web.model;

/**
 * Visit count of one browser in one web context (a grouped row when read back).
 */
public class BrowserStatiticsModel {

    private String uuid;

    private String webContext;

    private String browser;

    /**
     * Held as a long, like the counts of the other visit models, so large totals are not limited
     * to the int range.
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

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
