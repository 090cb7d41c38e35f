/*
 * Service record for one firm, linking it to a template and holding SQL and NoSQL config strings,
 * a weight, an update counter, a resource-assigned time and two lists. One list holds the
 * requested resource types and the other the application plugins. It is registered as model
 * firmservicemodel with json-xstream output.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.ApplicationPlugin;
import com.inet.xportal.module.web.data.ResourceType;
import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.List;

@XPortalModel(name = "firmservicemodel", result = "json-xstream")
public class FirmServiceModel {

	private String uuid;
	
	private String firmRefUUID;
	
	private String firmName;
	
	private String group;
	
	private String templateRefUUID;
	
	private String sqldbcfg;
	
	private String nosqlcfg;
	
	/**
	 * Not set by the constructor, so it keeps Java's default of 0 until setWeight is called.
	 */
	private int weight;
	
	/**
	 * Starts at 0, and nothing in this class increments it; only setUpdateVersion changes it.
	 */
	private long updateVersion;
	
	/**
	 * Starts at 0 and stays so until setResourceAssignedTime is called.
	 */
	private long resourceAssignedTime;
	
	private List<ResourceType> serverRequest;
	
	private List<ApplicationPlugin> applications;
	
	/**
	 * Both lists start empty rather than null, so callers can add to the lists from the getters
	 * directly.
	 */
	public FirmServiceModel() { 
		this.updateVersion = 0l;
		this.resourceAssignedTime = 0l;
		this.serverRequest = new ArrayList<>();
		this.applications = new ArrayList<>();
	}
	
	public String getUuid() { return uuid; }

	public void setUuid(final String uuid) { this.uuid = uuid; }

	public String getFirmRefUUID() { return firmRefUUID; }

	public void setFirmRefUUID(final String firmRefUUID) { this.firmRefUUID = firmRefUUID; }

	public String getFirmName() { return firmName; }

	public void setFirmName(final String firmName) { this.firmName = firmName; }

	public String getGroup() { return group; }

	public void setGroup(final String group) { this.group = group; }

	public String getTemplateRefUUID() { return templateRefUUID; }

	public void setTemplateRefUUID(final String templateRefUUID) { this.templateRefUUID = templateRefUUID; }

	public String getSqldbcfg() { return sqldbcfg; }

	public void setSqldbcfg(final String sqldbcfg) { this.sqldbcfg = sqldbcfg; }

	public String getNosqlcfg() { return nosqlcfg; }

	public void setNosqlcfg(final String nosqlcfg) { this.nosqlcfg = nosqlcfg; }

	public int getWeight() { return weight; }

	public void setWeight(final int weight) { this.weight = weight; }

	public long getResourceAssignedTime() { return resourceAssignedTime; }

	public void setResourceAssignedTime(final long resourceAssignedTime) { this.resourceAssignedTime = resourceAssignedTime; }

	/**
	 * Returns the stored list itself, so changes made through it change this model.
	 */
	public List<ResourceType> getServerRequest() { return serverRequest; }

	public void setServerRequest(final List<ResourceType> serverRequest) { this.serverRequest = serverRequest; }

	public long getUpdateVersion() { return updateVersion; }

	public void setUpdateVersion(final long updateVersion) { this.updateVersion = updateVersion; }

	public List<ApplicationPlugin> getApplications() { return applications; }

	public void setApplications(final List<ApplicationPlugin> applications) { this.applications = applications; }
	

}
