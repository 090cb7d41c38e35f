/*
 * Mutable holder for a firm's load balancer id, context and status, where the status is kept as a
 * plain string.
 */
package com.inet.xportal.module.web.data;

public class FirmSiteDTO {
	
	private String loadBalancerID;
	
	/**
	 * Defaults to the CREATED name; the setter accepts any string, not only FirmStatus names.
	 */
	private String status = FirmStatus.CREATED.name();
	
	private String firmContext;
	
	public String getLoadBalancerID() { return loadBalancerID; }

	public void setLoadBalancerID(final String loadBalancerID) { this.loadBalancerID = loadBalancerID; }

	public String getStatus() { return status; }

	public void setStatus(final String status) { this.status = status; }

	public String getFirmContext() { return firmContext; }
	
	public void setFirmContext(final String firmContext) { this.firmContext = firmContext; }
}
