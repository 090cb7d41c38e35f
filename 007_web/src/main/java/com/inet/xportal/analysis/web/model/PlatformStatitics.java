/*
 * Holds one platform record: its own id and platform name, plus the trackId inherited from
 * StatiticsBase. No setter checks its value, so null passes through.
 */
package com.inet.xportal.analysis.web.model;

import com.inet.xportal.analysis.web.strategy.StatiticsBase;

/**
 * Statistics record of the platform of one tracked request.
 */
public class PlatformStatitics extends StatiticsBase {

    private String uuid;

    private String platform;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
