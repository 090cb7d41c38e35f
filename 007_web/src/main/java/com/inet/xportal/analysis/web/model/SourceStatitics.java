/*
 * Holds one traffic-source record: its own id and the source value, plus the trackId from
 * StatiticsBase. The setters accept any value, including null.
 */
package com.inet.xportal.analysis.web.model;

import com.inet.xportal.analysis.web.strategy.StatiticsBase;

/**
 * Statistics record of the traffic source of one tracked request.
 */
public class SourceStatitics extends StatiticsBase {

    private String uuid;

    private String source;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
