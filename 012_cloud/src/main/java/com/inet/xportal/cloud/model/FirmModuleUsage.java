package com.inet.xportal.cloud.model;

import com.inet.xportal.cloud.data.ModuleUsageDTO;

/**
 * firm module usage use to track usage data
 *
 */
public class FirmModuleUsage extends ModuleUsageDTO {

    /**
     * firm id
     */
    private String firmID;

    /**
     * Firm this usage belongs to; the usage data itself comes from ModuleUsageDTO.
     */
    public String getFirmID() {
        return firmID;
    }

    public void setFirmID(String firmID) {
        this.firmID = firmID;
    }
}
