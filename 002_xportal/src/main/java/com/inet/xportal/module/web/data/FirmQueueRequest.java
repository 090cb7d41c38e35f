/*
 * A serializable request that names a queue, a service and the service's type. These three are
 * fixed when the object is built, while the machine address is filled in later through its setter.
 */
package com.inet.xportal.module.web.data;

import java.io.Serializable;

public class FirmQueueRequest implements Serializable {
	/**
	 * Fixed value, so serialized copies stay compatible while the field layout is unchanged.
	 */
	private final static long serialVersionUID = -4969846902789465935L;
	
	private final String serviceName;
	
	private final String serviceType;
	
	private final String queueUUID;
	
	/**
	 * This is the only mutable field, and it stays null until setMachineTCPIP is called.
	 */
	private String machineTCPIP;
	
	public FirmQueueRequest(final String queueUUID, final String serviceName, final String serviceType) {
		this.queueUUID = queueUUID;
		this.serviceName = serviceName;
		this.serviceType = serviceType;
	}

	public String getQueueUUID() { return queueUUID; }

	public String getServiceName() { return serviceName; }

	public String getServiceType() { return serviceType; }
	
	public String getMachineTCPIP() { return machineTCPIP; }

	public void setMachineTCPIP(final String machineTCPIP) { this.machineTCPIP = machineTCPIP; }
}
