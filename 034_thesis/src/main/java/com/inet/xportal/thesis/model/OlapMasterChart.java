/*
 * Holds a chart's uuid and name as a plain bean.
 */
package com.inet.xportal.thesis.model;

/**
 * A chart script registered by name in "olap-master-chart".
 */
public class OlapMasterChart {

    private String uuid;
    private String name;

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

}
