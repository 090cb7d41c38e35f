/*
 * Mutable bean describing a subscribable package: identity and text fields, user and capacity
 * limits, trial settings, a price and two lists of string IDs. It only holds data. Getters return
 * fields as stored and setters replace them without checks. Both lists start empty, so a fresh
 * package returns null for them only after a setter has been passed null.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.PriceDTO;
import java.util.ArrayList;
import java.util.List;

/**
 * Service package a firm subscribes to.
 */
public class ServicePackage {

	private String uuid;
	private String name;
	private String description;
	private String domain;
	private String license;
	private String serviceID;
	private String serviceName;
	private String serviceType;
	private int maxUser;
	private int maxCapacity;
	/**
	 * Defaults to 0. Nothing here ties it to trialMode, so a caller must check both.
	 */
	private int trialDay;
	private boolean trialMode;
	/**
	 * Null until set; no default price is created.
	 */
	private PriceDTO price;
	/**
	 * These start empty rather than null. getZones and getApplications hand out these same list
	 * objects, so adding to a returned list changes the package.
	 */
	private List<String> zones = new ArrayList<>();
	private List<String> applications = new ArrayList<>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public int getMaxUser() {
		return maxUser;
	}

	public void setMaxUser(int maxUser) {
		this.maxUser = maxUser;
	}

	public int getMaxCapacity() {
		return maxCapacity;
	}

	public void setMaxCapacity(int maxCapacity) {
		this.maxCapacity = maxCapacity;
	}

	public int getTrialDay() {
		return trialDay;
	}

	public void setTrialDay(int trialDay) {
		this.trialDay = trialDay;
	}

	public boolean isTrialMode() {
		return trialMode;
	}

	public void setTrialMode(boolean trialMode) {
		this.trialMode = trialMode;
	}

	public PriceDTO getPrice() {
		return price;
	}

	public void setPrice(PriceDTO price) {
		this.price = price;
	}

	public List<String> getZones() {
		return zones;
	}

	public void setZones(List<String> zones) {
		// Replaces the list reference itself, so the package and the caller then share one list.
		this.zones = zones;
	}

	public List<String> getApplications() {
		return applications;
	}

	public void setApplications(List<String> applications) {
		this.applications = applications;
	}

}
