/*
 * Holds one cluster record as a plain mutable bean: each private field has a getter that returns
 * it as stored and a setter that replaces it, with no checks, so null or empty values pass through
 * unchanged and no call order is needed.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.module.web.data.VMMachine;
import java.util.List;

/**
 * Cluster of application servers stored in "cloudms-datacenter-appserver" and looked up by alias, zone and status.
 */
public class ApplicationCluster {

	private String uuid;
	private String alias;
	private String zone;
	private String status;
	private String homeIndex;
	private String homePath;
	private boolean dnsPrefetch;
	/**
	 * Unlike the list fields of several other model classes here, vmmachines and policies start as
	 * null, so callers must set them or test for null before iterating.
	 */
	private List<VMMachine> vmmachines;
	private List<RestrictValue> policies;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHomeIndex() {
		return homeIndex;
	}

	public void setHomeIndex(String homeIndex) {
		this.homeIndex = homeIndex;
	}

	public String getHomePath() {
		return homePath;
	}

	public void setHomePath(String homePath) {
		this.homePath = homePath;
	}

	public boolean isDnsPrefetch() {
		return dnsPrefetch;
	}

	public void setDnsPrefetch(boolean dnsPrefetch) {
		this.dnsPrefetch = dnsPrefetch;
	}

	/**
	 * The list itself is returned, not a copy, so adding to it changes this cluster.
	 */
	public List<VMMachine> getVmmachines() {
		return vmmachines;
	}

	public void setVmmachines(List<VMMachine> vmmachines) {
		this.vmmachines = vmmachines;
	}

	public List<RestrictValue> getPolicies() {
		return policies;
	}

	public void setPolicies(List<RestrictValue> policies) {
		this.policies = policies;
	}

}
