/*
 * Module usage record that adds the account's user code to the fields inherited from
 * ModuleUsageDTO; ModuleUsageReportService fills and stores it.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.cloud.data.ModuleUsageDTO;

/**
 * record the account module usage behavior
 * 
 *
 */
public class ModuleUsageReport extends ModuleUsageDTO {
    
    private String usercode;

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }
}
