/*
 * Holds one browser statistics row: an identifier plus the browser name and version, set and read
 * through plain accessors, with anything else it carries coming from StatiticsBase.
 */
package com.inet.xportal.analysis.web.model;

import com.inet.xportal.analysis.web.strategy.StatiticsBase;

public class BrowserStatitics extends StatiticsBase {

    private String uuid;

    private String browser;

    private String version;

    public String getUuid() {
        return uuid;
    }

    public String getBrowser() {
        return browser;
    }

    public String getVersion() {
        return version;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
