/*
 * Mutable bean for one policy: code, zone, type, brief and license strings, four service fields,
 * two int units and a PriceDTO, each read or replaced by its accessor with no checks.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.PriceDTO;

/**
 * Price policy of a service in a zone.
 */
public class PricePolicy {

	private String uuid;
	private String code;
	private String zone;
	private String type;
	private String brief;
	private String license;
	private String serviceID;
	private String serviceName;
	private String serviceRef;
	private String serviceType;
	/**
	 * serviceUnit and unit are primitive ints, so unset values read 0; integer division by either
	 * while it is still 0 throws ArithmeticException.
	 */
	private int serviceUnit;
	private int unit;
	/**
	 * Starts null; getPrice returns the stored PriceDTO itself, so changes made through it affect
	 * this policy.
	 */
	private PriceDTO price;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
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

	public String getServiceRef() {
		return serviceRef;
	}

	public void setServiceRef(String serviceRef) {
		this.serviceRef = serviceRef;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public int getServiceUnit() {
		return serviceUnit;
	}

	public void setServiceUnit(int serviceUnit) {
		this.serviceUnit = serviceUnit;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public PriceDTO getPrice() {
		return price;
	}

	/**
	 * Keeps the reference given, null included, with no copy.
	 */
	public void setPrice(PriceDTO price) {
		this.price = price;
	}

}
