package com.inet.xportal.framecore.model;

import com.inet.edxml.header.Organization;

/**
 * An organization accepted for exchange through the gateway, usable as a receiver of ed.xml
 * packages; stored in "expway-orgnization", one per organId.
 */
public class ExpwayOrganization extends Organization {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
