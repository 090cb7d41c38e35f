/*
 * Subscription entry for a firm service, with licence, trial and timing values. The available
 * method filters schedules by group and by expiry against the current clock. Equality and hash use
 * the service ID alone, so a set keeps one schedule per service whatever its other fields hold.
 */
package com.inet.xportal.module.web.data;

/**
 * One service a firm subscribes to. Two schedules are equal when their service IDs are.
 */
public class PaymentSchedule {

	private String serviceID;
	private String appname;
	private String type;
	private String status;
	private String attribute;
	private String group;
	private int licenseUnit;
	private int trialTime;
	private long deployedTime;
	private long expired;

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getLicenseUnit() {
		return licenseUnit;
	}

	public void setLicenseUnit(int licenseUnit) {
		this.licenseUnit = licenseUnit;
	}

	public int getTrialTime() {
		return trialTime;
	}

	public void setTrialTime(int trialTime) {
		this.trialTime = trialTime;
	}

	public long getDeployedTime() {
		return deployedTime;
	}

	public void setDeployedTime(long deployedTime) {
		this.deployedTime = deployedTime;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	/**
	 * True when the schedule belongs to the given group (compared ignoring case) and is not
	 * expired; an expired value of 0 or less means no expiry.
	 */
	public boolean available(String group) {
		// With expired at 0, the clock is never read. With expired one hour ahead of now, the
		// schedule stays available until that hour passes. A null argument always gives false, and
		// a null own group never matches.
		return group != null && group.equalsIgnoreCase(this.group)
				&& (expired <= 0 || expired > System.currentTimeMillis());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		PaymentSchedule other = (PaymentSchedule) obj;
		// Objects.equals lets two schedules that both lack a service ID be equal.
		return java.util.Objects.equals(serviceID, other.serviceID);
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only the service ID.
		return java.util.Objects.hash(serviceID);
	}

}
