/*
 * Links one server of a given service type, held on a machine, to a firm. It also carries a
 * primary flag, a status and an error log, and is registered as model firmservermodel.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

@XPortalModel(name = "firmservermodel", result = "json-xstream")
public class FirmServiceServerModel {

	private String uuid;
	
	private String firmRefUUID;
	
	private String serviceType;
	
	private String machineRefUUID;
	
	/**
	 * Defaults to false, so a server counts as primary only after setPrimary(true).
	 */
	private boolean primary;
	
	/**
	 * Unlike the other models, there is no default status; it is null until set.
	 */
	private String status;
	
	/**
	 * Null until set; the setter stores any text given.
	 */
	private String errorLog;
	
	public String getUuid() { return uuid; }

	public void setUuid(final String uuid) { this.uuid = uuid; }

	public String getFirmRefUUID() { return firmRefUUID; }

	public void setFirmRefUUID(final String firmRefUUID) { this.firmRefUUID = firmRefUUID; }

	public String getServiceType() { return serviceType; }

	public void setServiceType(final String serviceType) { this.serviceType = serviceType; }

	public String getMachineRefUUID() { return machineRefUUID; }

	public void setMachineRefUUID(final String machineRefUUID) { this.machineRefUUID = machineRefUUID; }

	public boolean isPrimary() { return primary; }

	public void setPrimary(final boolean primary) { this.primary = primary; }

	public String getStatus() { return status; }

	public void setStatus(final String status) { this.status = status; }

	public String getErrorLog() { return errorLog; }

	public void setErrorLog(final String errorLog) { this.errorLog = errorLog; }
	
}
