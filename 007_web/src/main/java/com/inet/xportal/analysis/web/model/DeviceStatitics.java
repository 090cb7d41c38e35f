/*
 * Adds a single device field to the fields shared through StatiticsBase. Both uuid and device stay
 * null until set, and the class holds no logic.
 */
package com.inet.xportal.analysis.web.model;

import com.inet.xportal.analysis.web.strategy.StatiticsBase;

/**
 * Statistics record of the device type of one tracked request.
 */
public class DeviceStatitics extends StatiticsBase {

    private String uuid;

    private String device;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
