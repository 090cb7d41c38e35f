/*
 * Deployment settings for one firm: a war file name, a list of plugin names and a database config
 * string, linked to the firm through firmRefUUID.
 */
package com.inet.xportal.module.web.model;

import java.util.ArrayList;
import java.util.List;

public class FirmDeploymentModel {
	
	private String uuid;
	
	private String firmRefUUID;
	
	private String warfile;
	
	private List<String> plugins;
	
	private String dbconfig;
	
	/**
	 * Plugins start as an empty list rather than null, so callers can add to the list from
	 * getPlugins directly.
	 */
	public FirmDeploymentModel() { this.plugins = new ArrayList<>(); }
	
	public String getUuid() { return uuid; }

	public void setUuid(final String uuid) { this.uuid = uuid; }

	public String getFirmRefUUID() { return firmRefUUID; }

	public void setFirmRefUUID(final String firmRefUUID) { this.firmRefUUID = firmRefUUID; }

	public String getWarfile() { return warfile; }

	public void setWarfile(final String warfile) { this.warfile = warfile; }

	public List<String> getPlugins() { return plugins; }

	/**
	 * Stores the given list as is, including null, which replaces the empty default.
	 */
	public void setPlugins(final List<String> plugins) { this.plugins = plugins; }

	public String getDbconfig() { return dbconfig; }

	public void setDbconfig(final String dbconfig) { this.dbconfig = dbconfig; }
	
}
