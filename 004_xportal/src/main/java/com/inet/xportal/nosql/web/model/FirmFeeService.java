/*
 * Plain bean recording that a firm, identified by its prefix, bought a named service, with an id
 * and a creation time.
 */
package com.inet.xportal.nosql.web.model;

/**
 * record which firm buy the service
 *
 */
public class FirmFeeService {

    private String uuid;
    private String firmPrefix;
    private String service;
    /**
     * Defaults to the moment the object is constructed, in epoch milliseconds; setCreated replaces
     * it with any value given.
     */
    private long created = System.currentTimeMillis();

    public String getUuid() {
	return uuid;
    }

    public void setUuid(String uuid) {
	this.uuid = uuid;
    }

    public String getFirmPrefix() {
	return firmPrefix;
    }

    public void setFirmPrefix(String firmPrefix) {
	this.firmPrefix = firmPrefix;
    }

    public String getService() {
	return service;
    }

    public void setService(String service) {
	this.service = service;
    }

    public long getCreated() {
	return created;
    }

    public void setCreated(long created) {
	this.created = created;
    }

}
