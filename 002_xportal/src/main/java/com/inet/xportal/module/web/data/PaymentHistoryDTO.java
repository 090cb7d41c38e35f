/*
 * A firm's payment history record: the firm id, a service fee object and a last-update timestamp.
 */
package com.inet.xportal.module.web.data;

import com.inet.xportal.module.web.model.ServiceFeeDTO;

import java.util.Date;

public class PaymentHistoryDTO {
	
	private String firmID;
	
	private long lastUpdate;
	
	private ServiceFeeDTO services;
	
	/**
	 * The timestamp defaults to the creation time in epoch milliseconds, and setLastUpdate can
	 * overwrite it, for example when a stored record is reloaded.
	 */
	public PaymentHistoryDTO() { this.lastUpdate = new Date().getTime(); }

	public String getFirmID() { return firmID; }

	public void setFirmID(final String firmID) { this.firmID = firmID; }

	public long getLastUpdate() { return lastUpdate; }

	public void setLastUpdate(final long lastUpdate) { this.lastUpdate = lastUpdate; }

	public ServiceFeeDTO getServices() { return services; }

	public void setServices(final ServiceFeeDTO services) { this.services = services; }
}
