/*
 * Adds the name and optional keyword of a tracked action to the fields shared through
 * StatiticsBase. It is a plain bean with getters and setters and holds no logic.
 */
package com.inet.xportal.analysis.web.model;

import com.inet.xportal.analysis.web.strategy.StatiticsBase;

/**
 * Statistics record of one tracked action: its name and optional keyword.
 */
public class ActionStatitics extends StatiticsBase {

    private String uuid;

    private String name;

    private String keyword;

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

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
