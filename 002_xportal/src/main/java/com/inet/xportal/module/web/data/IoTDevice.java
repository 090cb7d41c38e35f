package com.inet.xportal.module.web.data;

/**
 * A device of an IoT client; status "ENABLED" lets it send.
 */
public class IoTDevice {

    private String deviceId;
    private String status;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
