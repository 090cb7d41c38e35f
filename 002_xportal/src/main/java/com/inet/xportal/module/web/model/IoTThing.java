/*
 * Pairs a device id with a string-to-string map of its elements. The map starts as an empty
 * HashMap and getElements returns that live map, so callers can put entries into it directly,
 * while setElements swaps in whatever map is given, null included.
 */
package com.inet.xportal.module.web.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A device (thing) and the data elements it reports.
 */
public class IoTThing {

    private String uuid;
    private String deviceId;
    private Map<String, String> elements = new HashMap<String, String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Map<String, String> getElements() {
        return elements;
    }

    public void setElements(Map<String, String> elements) {
        this.elements = elements;
    }

}
