package com.inet.xportal.analysis.web.model;

/**
 * A traffic source: the name reported for referers matching the Ant path pattern.
 */
public class SourceTracker {

    private String uuid;

    private String name;

    private String pattern;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
