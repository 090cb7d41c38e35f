/*
 * Resource policy for a firm's service: a load-balancer count, an application policy with a list
 * of machines, a database policy with a single machine, a service list and a size limit.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.List;

@XPortalModel(name = "firmservicecfgmodel", result = "json-xstream")
public class FirmServiceConfigModel {

	private String uuid;
	
	private String firmRefUUID;
	
	private int serviceLBS;
	
	private String appPolicy;

	/**
	 * Application machines are a list, while the database side holds one machine reference.
	 */
	private List<String> appMachines;
	
	private String dbPolicy;

	private String dbMachine;

	private List<String> services;

	private int limitedSize;
	
	/**
	 * serviceLBS starts at 1 and limitedSize at 0, both lists start empty, and the policy and
	 * dbMachine fields stay null until set.
	 */
	public FirmServiceConfigModel() {
		this.serviceLBS = 1;
		this.appMachines = new ArrayList<>();
		this.services = new ArrayList<>();
		this.limitedSize = 0;
	}
	
	public String getUuid() { return uuid; }

	public void setUuid(final String uuid) { this.uuid = uuid; }

	public String getFirmRefUUID() { return firmRefUUID; }

	public void setFirmRefUUID(final String firmRefUUID) { this.firmRefUUID = firmRefUUID; }

	public int getServiceLBS() { return serviceLBS; }

	public void setServiceLBS(final int serviceLBS) { this.serviceLBS = serviceLBS; }

	public String getAppPolicy() { return appPolicy; }

	public void setAppPolicy(final String appPolicy) { this.appPolicy = appPolicy; }

	public List<String> getAppMachines() { return appMachines; }

	/**
	 * The list setters store the given list as is, so a null argument replaces the empty default.
	 */
	public void setAppMachines(final List<String> appMachines) { this.appMachines = appMachines; }

	public String getDbPolicy() { return dbPolicy; }

	public void setDbPolicy(final String dbPolicy) { this.dbPolicy = dbPolicy; }

	public String getDbMachine() { return dbMachine; }

	public void setDbMachine(final String dbMachine) { this.dbMachine = dbMachine; }

	public List<String> getServices() { return services; }

	public void setServices(final List<String> services) { this.services = services; }

	public int getLimitedSize() { return limitedSize; }

	public void setLimitedSize(final int limitedSize) { this.limitedSize = limitedSize; }
	
}
